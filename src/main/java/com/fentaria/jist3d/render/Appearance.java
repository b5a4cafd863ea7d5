package com.fentaria.jist3d.render;

import javax.microedition.khronos.opengles.GL10;

import java.io.Serializable;
import java.util.Arrays;

/**
 * GL ES 1.x render state of a Shape, applied by the renderer whenever the appearance changes from
 * one shape to the next.
 * <p>
 * The defaults draw an untouched shape opaque: no alpha, depth test and depth writes on, back
 * faces culled, smooth shading, fogged, textured from stage 0 when a texture is set, unlit in
 * white. hasAlpha picks the draw list: with depth writes on the shape is alpha-tested
 * (alphaTestFunction/alphaTestValue) and blended among the opaque-transparent shapes; with depth
 * writes off it is only blended (alphaSrc/alphaDest) and drawn back to front with the other
 * transparent shapes, lower alphaPriority first.
 * <p>
 * Two appearances with the same state are equal (stage matrices aside, as TextureStageState
 * defines), which AppearanceManager uses to share one instance between shapes.
 */
public class Appearance implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean hasAlpha = false;
    /** Alpha shapes drawn with VBOs are drawn twice, back faces then front faces. */
    public boolean hasAlphaDoubleSided = false;

    /** Blend factors, 770 = GL_SRC_ALPHA, 771 = GL_ONE_MINUS_SRC_ALPHA, 1 = GL_ONE (additive). */
    public int alphaSrc = GL10.GL_SRC_ALPHA;
    public int alphaDest = GL10.GL_ONE_MINUS_SRC_ALPHA;

    /** Alpha test of alpha shapes that write depth: fragments pass when alpha > 0.5. */
    public int alphaTestFunction = GL10.GL_GREATER;
    public float alphaTestValue = 0.5f;

    /** Order among the transparent shapes: lower values are drawn first (water uses -1). */
    public int alphaPriority = 0;

    public boolean CULL = true;
    /** 1029 = GL_BACK, 1028 = GL_FRONT. */
    public int cullFace = GL10.GL_BACK;

    public boolean depthBufferEnable = true;
    public boolean depthBufferWriteEnable = true;

    public boolean fogEnable = true;

    /** RGBA used when the shape is neither lit nor vertex-coloured. */
    public float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
    /** Draw with color even when the geometry has vertex colours. */
    public boolean ignoreVertexColors = false;

    public Material material = new Material();

    /** Width of GL_LINES geometry in pixels. */
    public float lineWidth = 1.0f;

    /** 7425 = GL_SMOOTH, 7424 = GL_FLAT. */
    public int shadeModel = GL10.GL_SMOOTH;

    public boolean textureEnable = true;
    /**
     * One stage per texture the shape blends: stage 0 holds the main texture, an optional stage 1
     * a second one read through the geometry's second UV set. A new appearance has the single
     * stage 0. The renderer leaves unit 1 on only for a second stage, so the array must not be
     * longer than the textures in use: with an empty stage 1 it switches unit 0 off again when it
     * sets up single-UV geometry.
     */
    public TextureStageState[] textureStageState = { new TextureStageState() };
    /** For each stage, the UV set of the geometry it reads (as the loaders read it); may be null. */
    public int[] uvToTextureMap = null;

    public Appearance()
    {
        super();
    }

    /**
     * Copies the state into arrays, stages and a material of its own, so changing the copy's
     * colour, material, stage textures or stage matrices leaves the original alone. Textures and
     * texture coordinate generations are shared.
     */
    public Appearance(Appearance other)
    {
        hasAlpha = other.hasAlpha;
        hasAlphaDoubleSided = other.hasAlphaDoubleSided;
        alphaSrc = other.alphaSrc;
        alphaDest = other.alphaDest;
        alphaTestFunction = other.alphaTestFunction;
        alphaTestValue = other.alphaTestValue;
        alphaPriority = other.alphaPriority;
        CULL = other.CULL;
        cullFace = other.cullFace;
        depthBufferEnable = other.depthBufferEnable;
        depthBufferWriteEnable = other.depthBufferWriteEnable;
        fogEnable = other.fogEnable;
        color = (other.color != null) ? other.color.clone() : null;
        ignoreVertexColors = other.ignoreVertexColors;
        material = (other.material != null) ? new Material(other.material) : null;
        lineWidth = other.lineWidth;
        shadeModel = other.shadeModel;
        textureEnable = other.textureEnable;
        uvToTextureMap = (other.uvToTextureMap != null) ? other.uvToTextureMap.clone() : null;

        if (other.textureStageState != null)
        {
            textureStageState = new TextureStageState[other.textureStageState.length];
            for (int i = 0; i < textureStageState.length; i++)
            {
                TextureStageState source = other.textureStageState[i];
                if (source != null)
                {
                    TextureStageState stage = new TextureStageState();
                    stage.texture = source.texture;
                    stage.textureEnable = source.textureEnable;
                    stage.texCoordGeneration = source.texCoordGeneration;
                    System.arraycopy(source.matrix, 0, stage.matrix, 0, stage.matrix.length);
                    textureStageState[i] = stage;
                }
            }
        }
        else
        {
            textureStageState = null;
        }
    }

    /**
     * Textures the shape with this texture alone, on stage 0 (a second stage is dropped), and
     * turns texturing on. Alpha settings are left as they are.
     */
    public void initSimpleSingleTexture(Texture texture)
    {
        if (textureStageState.length != 1)
            textureStageState = new TextureStageState[] { new TextureStageState() };
        textureStageState[0].texture = texture;
        textureEnable = true;
    }

    /**
     * @param shadeModel 7425 = GL_SMOOTH or 7424 = GL_FLAT
     */
    public void setShadeModel(int shadeModel)
    {
        this.shadeModel = shadeModel;
    }

    public boolean equals(Object toCompare)
    {
        if (this == toCompare)
            return true;
        if (toCompare == null || getClass() != toCompare.getClass())
            return false;
        Appearance other = (Appearance) toCompare;
        return hasAlpha == other.hasAlpha
                && hasAlphaDoubleSided == other.hasAlphaDoubleSided
                && alphaSrc == other.alphaSrc
                && alphaDest == other.alphaDest
                && alphaTestFunction == other.alphaTestFunction
                && Float.compare(alphaTestValue, other.alphaTestValue) == 0
                && alphaPriority == other.alphaPriority
                && CULL == other.CULL
                && cullFace == other.cullFace
                && depthBufferEnable == other.depthBufferEnable
                && depthBufferWriteEnable == other.depthBufferWriteEnable
                && fogEnable == other.fogEnable
                && Arrays.equals(color, other.color)
                && ignoreVertexColors == other.ignoreVertexColors
                && (material == null ? other.material == null : material.equals(other.material))
                && Float.compare(lineWidth, other.lineWidth) == 0
                && shadeModel == other.shadeModel
                && textureEnable == other.textureEnable
                && Arrays.equals(textureStageState, other.textureStageState)
                && Arrays.equals(uvToTextureMap, other.uvToTextureMap);
    }

    public int hashCode()
    {
        int result = hasAlpha ? 1 : 0;
        result = result * 37 + (depthBufferWriteEnable ? 1 : 0);
        result = result * 37 + alphaSrc;
        result = result * 37 + alphaDest;
        result = result * 37 + Float.floatToIntBits(alphaTestValue);
        result = result * 37 + alphaPriority;
        result = result * 37 + (CULL ? cullFace : 0);
        result = result * 37 + (fogEnable ? 1 : 0);
        result = result * 37 + Arrays.hashCode(color);
        result = result * 37 + ((material != null) ? material.hashCode() : 0);
        result = result * 37 + shadeModel;
        result = result * 37 + (textureEnable ? 1 : 0);
        result = result * 37 + Arrays.hashCode(textureStageState);
        return result;
    }
}
