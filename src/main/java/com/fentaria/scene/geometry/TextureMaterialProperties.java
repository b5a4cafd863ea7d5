package com.fentaria.scene.geometry;

import com.fentaria.stub.JMETexture;
import com.fentaria.tools.CosmicResource;

/**
 * Texture settings of a mesh material: the image it reads, how it wraps on S and T, how it is
 * applied to the fragment colour and, for the Combine apply mode, how alpha is combined. The
 * deprecated JMETexture.TextureStub writes into it; its setters forward here.
 */
public final class
TextureMaterialProperties {

    private final CosmicResource imageLocation;

    private JMETexture.WrapMode wrapS = JMETexture.WrapMode.Repeat;

    private JMETexture.WrapMode wrapT = JMETexture.WrapMode.Repeat;

    private JMETexture.ApplyMode applyMode = JMETexture.ApplyMode.Modulate;

    private JMETexture.CombinerFunctionAlpha alphaCombineMode = JMETexture.CombinerFunctionAlpha.Modulate;




    /**
     * @param aImageLocation the image the texture reads
     */
    public TextureMaterialProperties(CosmicResource aImageLocation) {

        imageLocation = aImageLocation;
    }




    public CosmicResource getImageLocation() {

        return imageLocation;
    }




    public void setWrapS(JMETexture.WrapMode aMode) {

        wrapS = aMode;
    }




    public void setWrapT(JMETexture.WrapMode aMode) {

        wrapT = aMode;
    }




    public void setApplyMode(JMETexture.ApplyMode aMode) {

        applyMode = aMode;
    }




    /**
     * Stored whatever the apply mode is; it only matters while the apply mode is Combine.
     */
    public void setAlphaCombineMode(JMETexture.CombinerFunctionAlpha aMode) {

        alphaCombineMode = aMode;
    }

}
