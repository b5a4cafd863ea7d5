package com.fentaria.stub;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Vector3f;

/**
 * Deprecated holder of nested types only, with no fields or methods of its own, so all behavior
 * lives in whatever implements these interfaces. Spatial is the base interface and SharedMesh and
 * TriMesh extend it, while Geometry stands apart from it.
 */
@Deprecated
public final class JMEGeometry {

    /**
     *
     * <code>Spatial</code> defines the base class for scene graph objects. It
     * manages the scene graph transform heirarchy and the spatial's points of
     * interest.
     */
    @Deprecated
    public interface Spatial {

        /**
         *
         * setLocalTranslation sets the local translation of this spatial.
         *
         * @param localTranslation
         *            the local translation of this spatial.
         */
        void setLocalTranslation(final Vector3f localTranslation);

        /**
         *
         * setLocalRotation sets the local rotation of this spatial.
         *
         * @param localRotation
         *            the local rotation of this spatial.
         */
        void setLocalRotation(final Matrix3f localRotation);

        /**
         *
         * setLocalScale sets the local scale factor of this spatial.
         *
         * @param localScale
         *            the local scale factor of this spatial.
         */
        void setLocalScale(final Vector3f localScale);

        /**
         *
         * getLocalTranslation retrieves the relative offset of this spatial
         * that is applied during the rendering prior to transformation.
         *
         * @return the local translation of the spatial.
         */
        Vector3f getLocalTranslation();

        /**
         * <code>updateRenderState</code> recursively updates the render states
         * from its parents if the current one is marked dirty.
         */
        void updateRenderState();

        /**
         * <code>setRenderState</code> registers a render state to this node. This
         * will overwrite any previous states.
         *
         * @param rs
         *          the render state to apply for this node.
         */
        void setRenderState(final JMERenderState.RenderState rs);

        /**
         *
         * <code>getRenderState</code> retrieves the current render state for
         * the provided type.
         *
         * @param type
         *            the type of state to retrieve.
         *
         * @return the render state for the provided type.
         */
        JMERenderState.RenderState getRenderState(final JMERenderState.StateType type);

        /**
         * <code>getModelBound</code> retrieves the model bound at this level.
         *
         * @return the bounding object that contains this Spatial object.
         */
        SphereBounds getModelBound();

        /**
         * <code>lockBounds</code> prevents any bounds of the tree from being
         * updated until a call to <code>unlockBounds</code> is called.
         */
        void lockBounds();

        /**
         * <code>unlockBounds</code> allows this node (and any children) to
         * have their bounds updated again.
         */
        void unlockBounds();

        /**
         * <code>setModelBound</code> sets the bounding object of this node.
         *
         * @param modelBound
         *            the bounding object that contains this Spatial object.
         */
        void setModelBound(final SphereBounds modelBound);

        /**
         * Fetch the rotation that concatenates all the rotation transforms of the
         * parents of this Node. Does NOT include its own rotation.
         *
         * @return the rotation of the world.
         */
        Matrix getWorldRotation();

        /**
         * Fetch the translation that is the concatation of all translation transforms
         * of the parents of this node to the root node.
         *
         * @return the translation of the world.
         */
        Vector3f getWorldTranslation();

        /**
         * @see com.fentaria.stub.JMEGeometry.TriMesh#setLightCombineMode(com.fentaria.stub.JMEGeometry.Spatial.LightCombineMode)
         */
        @Deprecated
        public enum LightCombineMode {
        	/**
             * Lighting is disabled for the spatial an all its children.
             */
            Off,
            /**
             * These three constants are undocumented here. TextureCombineMode declares the same
             * six names in the same order, from Off through Replace, so ordinal 1 is CombineFirst
             * in both. Converting between the two by name or by ordinal keeps working only while
             * both lists stay aligned, and Enum.valueOf throws IllegalArgumentException for a name
             * the target lacks.
             */
            CombineFirst,
            CombineClosest,
            CombineClosestEnabled,
            /**
             * Child Spatials will use the parent Spatial's combine mode.
             */
            Inherit,
            /**
             * Spatial replaces any lightCombineMode that their parents have.
             *
             */
            Replace;
        }

    }

    /**
       * <code>SharedMesh</code> shares an external mesh is some scene graph.
       *
       * <p><code>SharedMesh</code>s greately reduce memory footprint and sending of
       * scene graph to a new location. </p>
       */
    @Deprecated
    public interface SharedMesh extends Spatial {

        /**
         * <code>getTarget</code> gets the target ( mesh ) of this Shared Mesh.
         *
         *
         * @return the mesh this Shared Mesh is sharing.
         */
        Object getTarget();

        /**
         * <code>setRenderState</code> sets the render state that this
         * sharedmesh will match for drawing the target mesh
         *
         * @param rs
         *          The RenderState to set to this shared mesh
         */
        @Override
        void setRenderState (final JMERenderState.RenderState rs);

        /**
         * <code>clearRenderState</code> clears the render state type set for this
         * sharedmesh
         * 
         * @param type
         *          the RenderState type to clear
         */
        void clearRenderState(JMERenderState.StateType type);

        /**
         * <code>setRenderQueueMode</code> sets the render mode used to sort and
         * render this shared mesh
         * @param renderQueueMode
         *          the drawing mode to use for the queue
         */
        void setRenderQueueMode (final JMERenderState.RenderQueueType renderQueueMode);

        /**
         * <code>setCullHint</code> sets the culling mode of the spatial.
         * 
         * @param cullHint
         *            the new cull hint.
         */
        void setCullHint(final JMERenderState.CullHint cullHint);

        /**
         * computes the polygon wind and bounds of the Shared Mesh
         * as well as the Target mesh associated with this shared mesh
         */
        void updateModelBound();
        
        /**
         * updates the world bound of this mesh as well as the world bound of
         * the target mesh
         */
        void updateWorldBound();

    }

    /**
    *
    * <code>TriMesh</code> defines a geometry mesh. This mesh defines a three
    * dimensional object painted on the screen. A mesh is quad based and the
    * properties it can contain are: vertices, normals, color, and texture
    * coordinates. Utility methods are provided to set the properties or
    * individual points within the quad.
    */
    @Deprecated
    public interface TriMesh extends Spatial {

        /**
         * <code>copyTextureCoordinates</code> will copy the texture coordinates
         * given from the sourceUnit unit to the texture set specified in targetUnit.
         * The default texture coordinates are stored in set 0, so if no multitexturing is
         * being used, this method should be used to copy those coordinates to the sets being
         * used, set 1 and up.
         *
         * If scale is != 1.0f uv coordinates will be scale by this factor.
         *
         * @param sourceUnit
         *      the unit to copy from.
         * @param targetUnit
         *      the unit to copy to.
         * @param scale
         *      the factor to scale the uv coordinates by.
         */
        void copyTextureCoordinates(int sourceUnit, int targetUnit, float scale);

        /**
         * Takes its mode from Spatial.LightCombineMode, whose documentation links back here. By
         * that documentation, Off disables lighting for this mesh and all its children, Inherit
         * takes the parent's mode, and Replace overrides whatever the parents set.
         */
        void setLightCombineMode(final com.fentaria.stub.JMEGeometry.Spatial.LightCombineMode lightCombineMode);

        /**
         * <code>clearBuffers</code> clears all the buffers of a geometry
         * instance.
         *
         */
        void clearBuffers();
    }
    
    /**
     * Empty marker with no members and no relation to Spatial. Implementing it imposes nothing, so
     * it only serves for typing and instanceof checks.
     */
    @Deprecated
    public interface Geometry {}
}
