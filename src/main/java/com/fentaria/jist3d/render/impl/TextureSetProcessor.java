package com.fentaria.jist3d.render.impl;

import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.terrain.ByteImage;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.TextureLoader;

import javax.microedition.khronos.opengles.GL11;

/**
 * Used to set an image on a texture and upload it to openGL.
 */
public final class TextureSetProcessor extends ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate
{
    private Texture texture;
    private ByteImage image;
    
    /**
     * Constructor
     * @param texture the texture to which we want to set
     * @param image the image to add to texture
     */
    public TextureSetProcessor(Texture texture, Object image)
    {
        super();
        this.texture = texture;
        this.image = (ByteImage)image;
    }
    
    
    /**
     * Needs a GL handle that is a GL11. TextureManager is notified only after the image has been
     * uploaded.
     */
    public void renderUpdate(Object glHandle)
    {
        // add the image to the texture
        TextureLoader.setTextureImage(texture, image, (GL11) glHandle);
        
        TextureManager.imageLoaded(texture);
    }
}
