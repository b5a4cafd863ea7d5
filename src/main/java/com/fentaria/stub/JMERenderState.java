package com.fentaria.stub;

import com.fentaria.scene.geometry.MeshInstance;

/**
 * Deprecated holder of render-state types: setter-only interfaces plus the enums they take. Every
 * interface here except AbstractShaderProgram extends RenderState, so each of them can be switched
 * with setEnabled.
 */
@Deprecated
public final class JMERenderState {

	/**
	 * Base of the state interfaces; setEnabled is its only member.
	 */
	@Deprecated
    public interface RenderState {

        /**
         * <code>setEnabled</code> toggles the render state to be active or
         * inactive for drawing.  If the state is enabled, its attributes are applied
         * to the current state on the renderer.
         * @param enabled
         *          if true, it is used in rendering, otherwise it is ignored.
         */
        void setEnabled( final boolean enabled );
    }


    /**
     * Face chooses which triangles are culled, while PolygonWind decides which winding counts as
     * the front, so flipping the wind changes which triangles Front and Back remove.
     */
    @Deprecated
    public interface CullState extends RenderState {

        /**
         * <code>setCullFace</code> sets the sides of triangles to cull,
         * front, back or neither.
         *
         * @param face
         *            the new cull face.
         */
        void setCullFace( final Face face );

        
        @Deprecated
        public enum Face {

            /**
             * No culling is performed.
             */
            None,

            /**
             * Cull triangles facing forward.
             */
            Front,

            /**
             * Cull triangles facing backward.
             */
            Back,

            /**
             * Cull triangles facing forward and backward.
             */
            FrontAndBack;
        }

        /**
         * Determines the polygon winding order that is considered to be
         * the "front" face.
         */
        @Deprecated
        public enum PolygonWind {
            /**
             * A Counter Clock Wise polygon winding order is considered the "front"
             * face.
             */
            CounterClockWise,
            /**
             * A Clock Wise polygon winding order is considered the "front" face.
             */
            ClockWise
        }
    }


    /**
     * Ordinals follow declaration order and match the trailing numbers, Blend 0 through ColorMask
     * 13, then Clip 14. Inserting or reordering a constant renumbers every later one and leaves
     * those trailing numbers out of step.
     */
    @Deprecated
    public enum StateType{
        /**
         * The flag is fixed per constant. Blend, Shade, ZBuffer, Cull, both program types,
         * Stencil, GLSLShaderObjects, ColorMask and Clip report true; Fog, Light, Material,
         * Texture and Wireframe report false.
         */
        Blend(true),   //  0  
        Fog (false),     //  1
        Light(false),      //  2
        Material(false),    //  3
        Shade(true),     //  4
        Texture(false),     //  5
        Wireframe(false),    //  6
        ZBuffer(true),     //  7
        Cull(true),    //  8
        VertexProgram(true), //  9
        FragmentProgram(true), // 10
        Stencil(true), // 11
        GLSLShaderObjects(true), // 12
        ColorMask(true), // 13
        Clip(true);

        /**
         * Written only by the constructor, once per constant.
         */
        private boolean quickCompare = false;

        StateType(boolean quickCompare) {
            this.quickCompare = quickCompare;
        }

        public boolean canQuickCompare() {
            return quickCompare;
        }
    }


    @Deprecated
    public interface ZBufferState extends RenderState {

        /**
         * Defines the test functions available for the depth buffer.
         */
        @Deprecated
        public enum TestFunction {
            /**
             * Always fails.
             */
            Never,
            /**
             * Always passes. Depth buffering is disabled.
             */
            Always,
            /**
             * Passes if source equals destination.
             */
            EqualTo,
            /**
             * Passes if source not equals destination.
             */
            NotEqualTo,
            /**
             * Passes if source less than destination.
             */
            LessThan,
            /**
             * Passes if source less than or equal to destination.
             */
            LessThanOrEqualTo,
            /**
             * Passes if source greater than destination.
             */
            GreaterThan,
            /**
             * Passes if source greater than or equal to destination.
             */
            GreaterThanOrEqualTo;
        }
        
        /**
         * Selects the depth comparison. By the TestFunction documentation, Always disables depth
         * buffering and Never fails every fragment.
         */
        void setFunction(TestFunction zFunc);

        /**
         * Sets whether the depth buffer is writeable once it has been cleared.
         * <p>
         * Usually the depth buffer is designed to be readable and writable,
         * however, some depth effects such as silhouettes require only the test
         * ability and have no need for writing to the depth buffer.
         * <p>
         * Writability is also separate from testability.
         * <p>
         * If writable, any rendered object will be depth tested and objects
         * further away will be written to the depth buffer.
         * 
         * @param writable
         *            true if the depth buffer is writable.
         */
        void setWritable( final boolean writable );
    }

    /**
     * The TestFunction nested here is the alpha test used by setTestEnabled and setTestFunction.
     * It is a separate type from ZBufferState.TestFunction despite identical constant names, so
     * the two are not interchangeable.
     */
    @Deprecated
    public interface BlendState extends RenderState {

        /**
         * Defines the available options for the BlendEquation.
         */
        
        @Deprecated
        public enum BlendEquation {
            Add,
            Subtract,
            ReverseSubtract,
            Min,
            Max
        }

        /**
         * Defines the available test functions for blending state.
         */
        
        @Deprecated
        public enum TestFunction {

            /**
             * Always fails.
             */
            Never,
            /**
             * Always passes. Blending is disabled.
             */
            Always,
            /**
             * Passes if alpha equal given reference alpha.
             */
            EqualTo,
            /**
             * Passes if alpha not equal given reference alpha.
             */
            NotEqualTo,
            /**
             * Passes if alpha less than given reference alpha.
             */
            LessThan,
            /**
             * Passes if alpha less than or equal to given reference alpha.
             */
            LessThanOrEqualTo,
            /**
             * Passes if alpha greater than given reference alpha.
             */
            GreaterThan,
            /**
             * Passes if alpha greater than or equal to given reference alpha.
             */
            GreaterThanOrEqualTo;
        }

        /**
         * Set to true when using the source / destination functions
         * that use the constant color for computation.
         */
        @Deprecated
        public enum SourceFunction {
            /**
             * Only the four constant-color and constant-alpha functions report usesConstantColor
             * as true; all others, SourceAlphaSaturate included, report false.
             */
            Zero(false),
            One(false),
            DestinationColor(false),
            OneMinusDestinationColor(false),
            SourceAlpha(false),
            OneMinusSourceAlpha(false),
            DestinationAlpha(false),
            OneMinusDestinationAlpha(false),
            SourceAlphaSaturate(false),
            ConstantColor(true),
            OneMinusConstantColor(true),
            ConstantAlpha(true),
            OneMinusConstantAlpha(true);

            private boolean usesConstantColor;

            SourceFunction(boolean usesConstantColor) {
                this.usesConstantColor = usesConstantColor;
            }

            public boolean usesConstantColor() {
                return usesConstantColor;
            }
        }

        /**
         * Set to true when using the source / destination functions
         * that use the constant color for computation.
         */
        @Deprecated
        public enum DestinationFunction {
            /**
             * Ordinals differ from SourceFunction: twelve constants here against thirteen there,
             * with SourceColor in place of DestinationColor and no SourceAlphaSaturate.
             * ConstantColor is therefore ordinal 8 here and 9 there.
             */
            Zero(false),
            One(false),
            SourceColor(false),
            OneMinusSourceColor(false),
            SourceAlpha(false),
            OneMinusSourceAlpha(false),
            DestinationAlpha(false),
            OneMinusDestinationAlpha(false),
            ConstantColor(true),
            OneMinusConstantColor(true),
            ConstantAlpha(true),
            OneMinusConstantAlpha(true);

            private boolean usesConstantColor;

            DestinationFunction(boolean usesConstantColor) {
                this.usesConstantColor = usesConstantColor;
            }

            public boolean usesConstantColor() {
                return usesConstantColor;
            }
        }

        /**
         * 
         * <code>setBlendEnabled</code> toggles blending mode if enabled
         * 
         * @param blend if true, blending is enabled, else it is disabled.
         */
        void setBlendEnabled( final boolean blend );
        
        /**
         * <code>setTestEnabled</code> toggles alpha test if enabled
         * 
         * @param enabled if true enable alpha test, otherwise turns it off
         */
        void setTestEnabled( boolean enabled );

        /**
         * <code>setTestFunction</code> sets the alpha test function to
         * use.
         *
         * @param testFunc
         *            the testing function.
         */
        void setTestFunction( final TestFunction testFunc );

        /**
         * <code>setSourceFunction</code> sets the source blending function.
         *
         * @param sourceFunction
         *            the source blending function.
         */
        void setSourceFunction( final SourceFunction sourceFunction );

        /**
         * <code>setSourceFunctionRGB</code> sets the source blending function
         * for RGB data.
         *
         * @param sourceFunction
         *            the source blending function.
         */
        void setSourceFunctionRGB( final SourceFunction sourceFunction );

        /**
         * <code>setDestinationFunction</code> sets the destination blending
         * function
         *
         * @param destinationFunction
         *            the destination blending function.
         */
        void setDestinationFunction( final DestinationFunction destinationFunction );

        /**
         * <code>setDestinationFunctionRGB</code> sets the destination blending
         * function for RGB data.
         *
         * @param destinationFunction
         *            the destination blending function.
         */
        void setDestinationFunctionRGB( final DestinationFunction destinationFunction );
    }

    /**
     * Unlike CullState.Face this Face has no None constant, so at least one side is always filled.
     */
    @Deprecated
    public interface WireframeState extends RenderState {

        /**
         * Determines which faces of the model should be shown.
         */
        @Deprecated
        public enum Face {

            /**
             * Fill front faces only.
             */
            Front,

            /**
             * Fill back faces only.
             */
            Back,
            /**
             * Fill both front and back faces.
             */
            FrontAndBack
        }

        /**
         * Sets the width of the drawn lines.
         * 
         * @param lineWidth float
         */
        void setLineWidth( final float lineWidth );

        /**
         * Sets if antialiasing should be enabled.
         * 
         * @param antialiased
         *                boolean
         */
        void setAntialiased( final boolean antialiased );

        /**
         * @param side Determines which side of the polygon to draw
         */
        void setFace( final Face side );

    }

    /**
     * Taken by MaterialState.setMaterialFace.
     */
    @Deprecated
    public enum MaterialFace {
        Front,
        Back,
        FrontAndBack
    }

    @Deprecated
    public enum ColorMaterial {
        None,
        Ambient,
        Diffuse,
        AmbientAndDiffuse,
        Specular,
        Emissive
    }

    /**
     * Each color arrives as a single int rather than as separate channels, and shininess is an int
     * as well.
     */
    @Deprecated
    public interface MaterialState extends RenderState {

        void setMaterialFace( final MaterialFace materialFace );

        void setColorMaterial( final ColorMaterial state );

        void setDiffuse( final int color );

        void setAmbient( final int color );

        void setSpecular( final int color );

        void setEmissive( final int color );

        void setShininess( final int mat );
    }

    /**
     * The only interface here that does not extend RenderState, so it has no setEnabled; it acts
     * on a MeshInstance rather than on a spatial.
     */
    @Deprecated
    public interface AbstractShaderProgram {
    	void applyToRenderStates(final MeshInstance pGeom);
    }
    

    @Deprecated
    public interface LightState extends RenderState {
        /**
         * If two-sided lighting is enabled two-sided lighting will occur for
         * children attached to this light state when the light state is
         * enabled.
         * 
         * @param twoSidedLighting
         *            true if we want two-sided lighting enabled.
         */
        
        void setTwoSidedLighting( final boolean twoSidedLighting );
    }

    /**
     * Dynamic follows the parents' culling, while Always and Never override it for this node.
     */
    @Deprecated
    public enum CullHint {

        /**
         * Determine which parts to cull based on whether their
         * parents were culled or not.
         */
        Dynamic,

        /**
         * Always cull this node.
         */
        Always,

        /**
         * Never cull this node.
         */
        Never;
    }

    /**
     * By its documentation QUEUE_SKIP keeps a shared mesh from rendering; the other three
     * constants are undocumented.
     */
    @Deprecated
    public enum RenderQueueType {

        /**
         * The shared mesh will not be rendered
         */
        QUEUE_SKIP,
        QUEUE_OPAQUE,
        QUEUE_TRANSPARENT,
        QUEUE_ORTHO;

        ;
    }

    /**
     * The matrices are passed as one flat float array at sixteen floats per 4x4 matrix, so an
     * array of 32 floats holds two matrices.
     */
    @Deprecated
    public interface GLSLShaderObjectsState extends RenderState {

        /**
         * setUniformMatrix4
         * @param name The name of the uniform matrix to assign
         * @param matrix The values to the assign to the named matrix
         * @param transpose Specifies whether a tranpose command should be issued
         */
        
        void setUniformMatrix4Array( final String name, final float[] matrix, final boolean transpose );
    }

}
