/*
 * Holds one texture stage's settings: a texture, an enable flag, optional coordinate generation
 * and a 4x4 matrix that starts as identity. Equality and hashing use the texture, the flag and the
 * generation, but not the matrix.
 */
package com.fentaria.jist3d.render;

import com.fentaria.vecmath.Util;

import java.io.Serializable;

public final class TextureStageState implements Serializable {
 

    public Texture texture;
    /**
     * Sixteen floats, set to identity by the constructor; the array reference is final but its
     * contents can change.
     */
    public final float[] matrix;
    public boolean textureEnable;
    public TexCoordGeneration texCoordGeneration;

    
    public TextureStageState() {
        texture = null;
        textureEnable = true;
        texCoordGeneration = null;
        matrix = new float[16];
        Util.setIdentity(matrix);
    }
    
    
    
    public boolean equals(Object toCompare) {
        if (toCompare != null && getClass() == toCompare.getClass()) {

            TextureStageState stageState = (TextureStageState) toCompare;

            return ((this.texture == stageState.texture || (this.texture != null && this.texture
                .equals(stageState.texture)))
                    && this.textureEnable == stageState.textureEnable

                    && (this.texCoordGeneration == stageState.texCoordGeneration || (this.texCoordGeneration != null && this.texCoordGeneration
                        .equals(stageState.texCoordGeneration))));

        } else
            return false;
    }
    
    
    public int hashCode() {
        // The seed 5 % 10 is 5; with no texture, enabled and no generation the hash is
        // ((5*37+0)*37+1)*37+0 = 253302.
        int result = 5 % 10;
        result = result * 37 + ((this.texture != null) ? this.texture.hashCode() : 0);
        result = result * 37 + (this.textureEnable ? 1 : 0);
        result = result * 37 + ((this.texCoordGeneration != null) ? this.texCoordGeneration.hashCode() : 0);
        return result;
    }
}
