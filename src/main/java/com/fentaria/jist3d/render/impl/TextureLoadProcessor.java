package com.fentaria.jist3d.render.impl;

import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.TextureLoader;

import javax.microedition.khronos.opengles.GL11;

/**
 * Used to load an image and upload it to openGL.
 */
public final class TextureLoadProcessor extends ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate
{
    /**
     * Filled only when renderUpdate runs, not at construction.
     */
    private Texture texture;
    private String filePath;
    
    /**
     * Constructor
     * @param filepath the path of the image in the application
     * @param texture the texture to which we want to add the image
     */
    public TextureLoadProcessor(String filepath, Texture texture)
    {
        super();
        this.texture = texture;
        this.filePath = filepath;
    }
    
    
    /**
     * Runs with the GL handle on the render side. TextureManager is told only after the upload, so
     * listeners never see an unloaded image.
     */
    public void renderUpdate(Object glHandle)
    {
        // add the image to the texture
        TextureLoader.loadTextureImage(filePath, texture, (GL11) glHandle);
        
        TextureManager.imageLoaded(texture);
    }
}
