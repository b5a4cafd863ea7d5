package com.fentaria.stub;

import com.fentaria.scene.geometry.TextureMaterialProperties;

/**
 * Deprecated holder of texture enums and interfaces. TextureStub is the only concrete class and
 * writes every setting into a TextureMaterialProperties.
 */
@Deprecated
public final class JMETexture {

    /**
     * <code>WrapAxis</code> is used to define which axis to assign wrap modes. S represents the x axis, T represents the y
     * and R represents the z axis. Not all axis are used in all given two dimensional textures. Use the axis necessary for
     * your given texture.
     */
    @Deprecated
    public enum WrapAxis {

        /**
         * The x axis.
         */
        S,
        /**
         * The y axis.
         */
        T,
        /**
         * The z axis.
         */
        R;
    }

    /**
     * <code>MinificationFilter</code> is an enumeration of the possible filter options used when minifying a Texture.
     */
    @Deprecated
    public enum MinificationFilter {

        /**
         * Nearest neighbor selection. This means that the texture used is the one that takes up the most area in the pixel
         * evaluations. This approach is efficient, but may create some artifacts.
         */
        NearestNeighborNoMipMaps(false),
        /**
         * Bilinear interpolation. This will find the four pixels that are nearest to a texture coordinate and weight their
         * values as to where the pixel lies in relation to them. This approach is less efficient than NearestNeighbor but
         * will provide better visual results.
         */
        BilinearNoMipMaps(false),
        /**
         * Nearest neighbor selection on the most representative mipmap level.
         * @see MinificationFilter#NearestNeighborNoMipMaps
         */
        NearestNeighborNearestMipMap(true),
        /**
         * Bilinear interpolation on the most representative mipmap level.
         * @see MinificationFilter#BilinearNoMipMaps
         */
        BilinearNearestMipMap(true),
        /**
         * Linear interpolation between the two nearest representative mipmap levels.
         * @see MinificationFilter#NearestNeighborNoMipMaps
         */
        NearestNeighborLinearMipMap(true),
        /**
         * Trilinear interpolation. This will find the two most representative mipmap levels and preform bilinear
         * interpolation on each of them. A linear interpolation is then performed between the two results and used as the
         * texel color. This approach is less efficient BilinearNearestMipMap, but will provide better visual results.
         * @see MinificationFilter#BilinearNearestMipMap
         * @see MinificationFilter#NearestNeighborLinearMipMap
         */
        Trilinear(true);

        /**
         * Fixed per constant: false for the two NoMipMaps filters, true for the four that read
         * mipmap levels.
         */
        private boolean usesMipMapLevels;

        MinificationFilter( final boolean usesMipMapLevels ) {
            this.usesMipMapLevels = usesMipMapLevels;
        }

        public boolean usesMipMapLevels() {
            return usesMipMapLevels;
        }
    }

    /**
     * <code>MagnificationFilter</code> is an enumeration of the possible filter options used when magifying a Texture.
     */
    @Deprecated
    public enum MagnificationFilter {

        /**
         * Nearest neighbor selection. This means that the texture used is the one that takes up the most area in the pixel
         * evaluations. This approach is efficient, but may create some artifacts.
         */
        NearestNeighbor,
        /**
         * Bilinear interpolation. This will find the four pixels that are nearest to a texture coordinate and weight their
         * values as to where the pixel lies in relation to them. This approach is less efficient than NearestNeighbor but
         * will provide better visual results.
         */
        Bilinear;
    }

    /**
     * <code>WrapMode</code> defines how the renderer adjusts a texture when texture coordinates fall outside the normal 0 -1
     * range
     */
    @Deprecated
    public enum WrapMode {

        /**
         * Coordinates outside the 0 - 1 range are wrapped. The texture is repeated to cover the given surface area.
         * Equivelent to GL_REPEAT.
         */
        Repeat,
        /**
         * This is the same as REPEAT, except it mirrors the texture when it repeats. Equivelent to
         * GL_MIRRORED_REPEAT.
         */
        MirroredRepeat,
        /**
         * If the coordinate is outside that acceptable range, the edge colors are repeated infinitely. If a border color has
         * been set and is not the stretch color, then at the outer most level of the repeating edge color is blended with the
         * border color. This is equivelant to GL_CLAMP (deprecated) and GL_CLAMP_TO_EDGE.
         */
        Clamp,
        /**
         * This is the same as CLAMP, except that if the edge is the stretch color, the pixel color is blended with the wrapped
         * color at the outermost edge. This is equivelent to GL_MIRROR_CLAMP_EXT (deprecated) and
         * GL_MIRROR_CLAMP_TO_EDGE_EXT (deprecated).
         */
        MirrorClamp,
        /**
         * If an image coordinate is out of range, a border color or white (if no border is set) is used. The border color is
         * at the outermost layer and the next nearest texel color is blended with it based on weight. Equivelent to
         * GL_CLAMP_TO_BORDER_EXT (deprecated).
         */
        BorderClamp,
        /**
         * This is the mirror opposite of BORDER_CLAMP. Where the given coordinate doesn't fall, the center is mirrored over
         * the edge of the range. The border color, or white if none set, is used over that of the outermost layer and the
         * next nearest texel color. Equivelent to GL_MIRROR_CLAMP_TO_BORDER_EXT (deprecated).
         */
        MirrorBorderClamp,
        /**
         * If the coordinate is outside that acceptable range, the edge colors are repeated infinitely. Equivelent to
         * GL_CLAMP_TO_EDGE_EXT.
         */
        EdgeClamp,
        /**
         * This is the same as EDGE_CLAMP, except it mirrors the texture when it repeats. Equivelent to
         * GL_MIRROR_CLAMP_ATI.
         */
        MirrorEdgeClamp;
    }

    /**
     * <code>ApplyMode</code> is an enumerated type used to described the method use to apply a texture to a given color
     * result.
     */
    @Deprecated
    public enum ApplyMode {

        /**
         * Specifies how texture colors are applied to a fragment. Replace sets the color of the fragment to that of the
         * texture color.
         */
        Replace,
        /**
         * Specifies how texture colors are applied to a fragment. Decal ommits a replace, but will perform alpha blending
         * between the texture and the original color.
         */
        Decal,
        /**
         * Specifies how texture colors are applied to a fragment. Modulate causes the color of a fragment to be multiplied
         * by the texture value.
         */
        Modulate,
        /**
         * Specifies how texture colors are applied to a fragment. Blend causes the color of a fragment to be blended with
         * the texture value based on the color of the texture.
         */
        Blend,
        /**
         * Specifies how texture colors are applied to a fragment. Combine can be more complex combination of texture, primary
         * color, constant color and fragment color.
         */
        Combine,
        /**
         * Specifies how texture colors are applied to a fragment. Combines the texture and the color of the fragment as in
         * blend except uses the color of the texture as the blend factor instead of the texture's alpha.
         */
        Add;
    }

    /**
     * <code>CombinerFunctionAlpha</code> is an enum used to define the combine functions for the alpha channel of textures
     * bound with Combine type ApplyModes.
     */
    @Deprecated
    public enum CombinerFunctionAlpha {

        /**
         * Arg0
         */
        Replace,
        /**
         * Arg0 * Arg1
         */
        Modulate,
        /**
         * Arg0 + Arg1
         */
        Add,
        /**
         * Arg0 + Arg1 - 0.5
         */
        AddSigned,
        /**
         * (1 - Arg2) * Arg0 + Arg2 * Arg1
         */
        Interpolate,
        /**
         * Arg0 - Arg1
         */
        Subtract
    }

    /**
     * Same six names in the same order as JMEGeometry.Spatial.LightCombineMode, Off at ordinal 0
     * through Replace at 5. Conversion between the two by name or ordinal holds only while both
     * lists stay aligned.
     */
    @Deprecated
    public enum TextureCombineMode {
        Off,
        CombineFirst,
        CombineClosest,
        CombineClosestEnabled,
        Inherit,
        Replace
    }

    /**
     * Offers setters for wrap, alpha combine and apply mode plus a read of the image location;
     * none of the settings can be read back through it.
     */
    @Deprecated
    public interface Texture {
        /**
         * <code>setWrap</code> sets the wrap mode of this texture for a particular axis.
         * @param axis
         *            the axis to set.
         * @param mode
         *            mode to the texture with.
         */
        void setWrap( final WrapAxis axis, final WrapMode mode );

        /**
         * <code>setCombineFuncAlpha</code> sets the alpha combine function. This is only valid when the assigned ApplyMode
         * is Combine.
         * @param combineFuncAlpha
         *            the combine function.
         */
        void setCombineFuncAlpha( final CombinerFunctionAlpha combineFuncAlpha );

        /**
         * <code>setApply</code> sets the apply mode of this texture.
         * @param apply
         *            the apply mode of this texture to set.
         */
        void setApply( final ApplyMode apply );

        /**
         * @return The file location where the image that represents this texture lives.
         */
        
        String getImageLocation();
    }

    /**
     * <code>TextureRenderer</code> is an abstraction that allows renderer specifics to be delayed until the time of
     * renderer. Thus allowing for context free loading and later context specific textures states.
     *
     */
    @Deprecated
    public interface TextureRenderer {}

    /**
     * Adapts Texture onto one TextureMaterialProperties. Each setter forwards to it, so the class
     * keeps no state besides that reference.
     */
    @Deprecated
    public static class TextureStub implements Texture{
        /**
         * Stored as given, not copied, so several instances built from one properties object write
         * into the same settings. A null argument is accepted here and throws NullPointerException
         * on the first call that uses it.
         */
        TextureMaterialProperties prop;
        public TextureStub(TextureMaterialProperties textureMaterialProperties) {
            prop = textureMaterialProperties;
        }

        /**
         * Only S and T are forwarded. An R axis, or a null axis, matches neither branch and leaves
         * the properties unchanged.
         */
        public void setWrap(WrapAxis wrapAxis, WrapMode wrapMode) {
            if(wrapAxis==WrapAxis.S){
                prop.setWrapS(wrapMode);
            }else if(wrapAxis==WrapAxis.T){
                prop.setWrapT(wrapMode);
            }
        }

        /**
         * By the Texture documentation this setting applies only when the apply mode is Combine,
         * yet it is stored whatever the current mode is.
         */
        public void setCombineFuncAlpha(CombinerFunctionAlpha combinerFunctionAlpha) {
        	prop.setAlphaCombineMode(combinerFunctionAlpha);
		}

        public void setApply(ApplyMode applyMode) {
            prop.setApplyMode(applyMode);
        }

        /**
         * Returns only the relative path of the stored location; a null location throws
         * NullPointerException here.
         */
        public String getImageLocation() {
            return prop.getImageLocation().getRelativePath();
        }
    }

}
