package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.stub.JMEGeometry;
import com.fentaria.stub.JMERenderState;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Editable polygon mesh: a list of vertices and the polygons (MeshPolygon) built on them.
 * submit() assembles the polygons into a triangle list (each polygon a fan around its first
 * vertex, winding kept) and writes it into one VertexGeometry. The mesh does not draw itself:
 * every MeshInstance placing it draws that same VertexGeometry with its own matrix, so a
 * re-submit shows up in all of them.
 *
 * getGeometry() is the assembled triangle data (a JMEGeometry.TriMesh); clearing its buffers
 * frees the assembled arrays but leaves the render geometry drawing.
 */
public class
PolygonMesh
    extends
        Node {

    private static final long serialVersionUID = 1L;

    /**
     * The renderer reads two texture coordinate sets at most, so later units are not submitted.
     */
    static final int MAX_SUBMITTED_UV_SETS = 2;

    private transient List<GeometryVertex> vertices = new ArrayList<GeometryVertex>();

    private transient List<MeshPolygon> polygons = new ArrayList<MeshPolygon>();

    private final VertexGeometry renderGeometry = new VertexGeometry();

    private transient MeshData meshData = new MeshData();

    private boolean submitGeometry = true;

    private boolean submitted = false;




    /**
     * Builds an indexed triangle mesh. Every three entries of aIndices make one polygon over the
     * shared vertices, so vertices keep one normal and colour across the triangles using them.
     *
     * @param aName      node name
     * @param aIndices   three vertex indices per triangle, counter-clockwise from the front
     * @param aCoords    x,y,z per vertex
     * @param aNormals   x,y,z per vertex, or null to average the normals of the adjacent
     *                   triangles
     * @param aColors    r,g,b (or r,g,b,a when it holds four floats per vertex) in 0..1, or null
     *                   for opaque white; vertices past the end of a short array are white too
     * @param aTexCoords u,v per vertex for texture unit 0, or null for no texture coordinates
     */
    public PolygonMesh(
        String aName,
        int [] aIndices,
        float [] aCoords,
        float [] aNormals,
        float [] aColors,
        float [] aTexCoords) {

        super(aName);

        int lVertexCount = aCoords.length / 3;

        int lColorStride = (aColors != null && aColors.length >= lVertexCount * 4) ? 4 : 3;

        for (int i=0; i < lVertexCount; ++i) {

            Vector3f lPosition = new Vector3f(aCoords[i*3], aCoords[i*3+1], aCoords[i*3+2]);

            Vector3f lNormal = (aNormals == null) ? new Vector3f() : new Vector3f(aNormals[i*3], aNormals[i*3+1], aNormals[i*3+2]);

            int lColor = 0xFFFFFFFF;

            if (aColors != null && (i+1) * lColorStride <= aColors.length) {

                float lAlpha = (lColorStride == 4) ? aColors[i*4+3] : 1f;

                lColor = packColor(aColors[i*lColorStride], aColors[i*lColorStride+1], aColors[i*lColorStride+2], lAlpha);
            }

            Vector2f [] lTexCoords = (aTexCoords == null) ? new Vector2f[0] : new Vector2f[] { new Vector2f(aTexCoords[i*2], aTexCoords[i*2+1]) };

            vertices.add(new GeometryVertex(lPosition, lNormal, lColor, lTexCoords));
        }

        for (int i=0; i+2 < aIndices.length; i += 3) {

            MeshPolygon lPoly = new MeshPolygon(this);

            lPoly.addVertex(vertices.get(aIndices[i]));

            lPoly.addVertex(vertices.get(aIndices[i+1]));

            lPoly.addVertex(vertices.get(aIndices[i+2]));

            lPoly.calculateNormal();

            lPoly.calculateMiddle();

            polygons.add(lPoly);
        }

        if (aNormals == null) {

            // Each vertex gets the normalized sum of the normals of the triangles that use it.
            for (int i=0; i < polygons.size(); ++i) {

                MeshPolygon lPoly = polygons.get(i);

                for (int j=0; j < lPoly.getVertices().size(); ++j) {

                    lPoly.getVertices().get(j).getNormal().add(lPoly.getNormal());
                }
            }

            for (int i=0; i < vertices.size(); ++i) {

                Vector3f lNormal = vertices.get(i).getNormal();

                if (lNormal.lengthSquared() > 0f) {

                    lNormal.normalize();
                }
            }
        }
    }




    public void addPolygon(MeshPolygon aPolygon) {

        polygons.add(aPolygon);
    }




    /**
     * Called by GeometryVertex.populateMesh.
     */
    void addVertex(GeometryVertex aVertex) {

        vertices.add(aVertex);
    }




    /**
     * Assembles the polygons into triangles and writes them into the render geometry shared by
     * every MeshInstance of this mesh. Does nothing while submitting is switched off
     * (setSubmitGeometry(false)), so the last submitted geometry stays.
     */
    public void submit() {

        if (!submitGeometry) {

            return;
        }

        // Vertex order is the mesh's list order; a polygon vertex missing from the list is
        // appended so the indices always resolve.
        List<GeometryVertex> lOrder = new ArrayList<GeometryVertex>(vertices);

        Map<GeometryVertex, Integer> lIndexOf = new IdentityHashMap<GeometryVertex, Integer>();

        for (int i=0; i < lOrder.size(); ++i) {

            lIndexOf.put(lOrder.get(i), i);
        }

        int lTriangleCount = 0;

        for (int i=0; i < polygons.size(); ++i) {

            lTriangleCount += Math.max(0, polygons.get(i).getVertices().size() - 2);
        }

        short [] lIndices = new short[lTriangleCount * 3];

        int lOffset = 0;

        for (int i=0; i < polygons.size(); ++i) {

            List<GeometryVertex> lPolyVerts = polygons.get(i).getVertices();

            for (int k=1; k+1 < lPolyVerts.size(); ++k) {

                lIndices[lOffset++] = (short)indexOf(lPolyVerts.get(0), lOrder, lIndexOf);

                lIndices[lOffset++] = (short)indexOf(lPolyVerts.get(k), lOrder, lIndexOf);

                lIndices[lOffset++] = (short)indexOf(lPolyVerts.get(k+1), lOrder, lIndexOf);
            }
        }

        int lVertexCount = lOrder.size();

        int lUvSets = (lVertexCount == 0) ? 0 : MAX_SUBMITTED_UV_SETS;

        float [] lCoords = new float[lVertexCount * 3];

        float [] lNormals = new float[lVertexCount * 3];

        float [] lColors = new float[lVertexCount * 4];

        for (int i=0; i < lVertexCount; ++i) {

            GeometryVertex lVert = lOrder.get(i);

            lCoords[i*3]   = lVert.getPosition().x;
            lCoords[i*3+1] = lVert.getPosition().y;
            lCoords[i*3+2] = lVert.getPosition().z;

            lNormals[i*3]   = lVert.getNormal().x;
            lNormals[i*3+1] = lVert.getNormal().y;
            lNormals[i*3+2] = lVert.getNormal().z;

            int lColor = lVert.getColor();

            lColors[i*4]   = ((lColor >>> 16) & 0xFF) / 255f;
            lColors[i*4+1] = ((lColor >>> 8) & 0xFF) / 255f;
            lColors[i*4+2] = (lColor & 0xFF) / 255f;
            lColors[i*4+3] = ((lColor >>> 24) & 0xFF) / 255f;

            // Only units every vertex has are submitted.
            lUvSets = Math.min(lUvSets, lVert.getTexCoordCount());
        }

        float [][] lUvs = new float[lUvSets][lVertexCount * 2];

        for (int u=0; u < lUvSets; ++u) {

            for (int i=0; i < lVertexCount; ++i) {

                lUvs[u][i*2]   = lOrder.get(i).getTexCoord(u).x;
                lUvs[u][i*2+1] = lOrder.get(i).getTexCoord(u).y;
            }
        }

        meshData.set(lIndices, lCoords, lNormals, lColors, lUvs);

        renderGeometry.indicesBuffer.allocateBuffer(lIndices);

        renderGeometry.vertexBuffer.allocateBuffer(lCoords);

        renderGeometry.normalBuffer.allocateBuffer(lNormals);

        renderGeometry.colorBuffer.allocateBuffer(lColors);

        writeTexCoords(lUvs);

        // Editable geometry: drawn from the client arrays, never baked into static buffers.
        renderGeometry.staticHint = false;

        renderGeometry.setBuffersLive(false);

        submitted = true;
    }




    /**
     * @param aClearPolygons drop the editable data (polygons and vertices); submit then draws
     *                       nothing new, so it is usually combined with setSubmitGeometry(false)
     * @param aClearMeshData drop the assembled triangle arrays, as getGeometry().clearBuffers()
     *                       does
     * Neither flag touches the submitted render geometry, so instances keep drawing.
     */
    public void clear(boolean aClearPolygons, boolean aClearMeshData) {

        if (aClearPolygons) {

            polygons.clear();

            vertices.clear();
        }

        if (aClearMeshData) {

            meshData.clearBuffers();
        }
    }




    /**
     * The assembled triangle data of the last submit.
     */
    public JMEGeometry.TriMesh getGeometry() {

        return meshData;
    }




    public void setSubmitGeometry(boolean bSubmitGeometry) {

        submitGeometry = bSubmitGeometry;
    }




    /**
     * The geometry instances draw, or null before the first submit.
     */
    VertexGeometry getRenderGeometry() {

        return submitted ? renderGeometry : null;
    }




    /**
     * Lighting follows the light combine mode set on getGeometry(): Off and the default Inherit
     * draw unlit (vertex colours only), every other mode lit.
     */
    boolean isLightingEnabled() {

        JMEGeometry.Spatial.LightCombineMode lMode = meshData.lightCombineMode;

        return lMode != JMEGeometry.Spatial.LightCombineMode.Off && lMode != JMEGeometry.Spatial.LightCombineMode.Inherit;
    }




    private static int indexOf(GeometryVertex aVertex, List<GeometryVertex> aOrder, Map<GeometryVertex, Integer> aIndexOf) {

        Integer lIndex = aIndexOf.get(aVertex);

        if (lIndex == null) {

            lIndex = aOrder.size();

            aOrder.add(aVertex);

            aIndexOf.put(aVertex, lIndex);
        }

        return lIndex;
    }




    private void writeTexCoords(float [][] aUvs) {

        if (aUvs.length == 0) {

            renderGeometry.textureCoordArray = null;

            return;
        }

        renderGeometry.textureCoordArray = new DataBuffer[aUvs.length];

        for (int u=0; u < aUvs.length; ++u) {

            renderGeometry.textureCoordArray[u] = new DataBuffer();

            renderGeometry.textureCoordArray[u].allocateBuffer(aUvs[u]);
        }
    }




    /**
     * Packs 0..1 channels into 0xAARRGGBB, clamping each channel.
     */
    static int packColor(float aRed, float aGreen, float aBlue, float aAlpha) {

        return (toByte(aAlpha) << 24) | (toByte(aRed) << 16) | (toByte(aGreen) << 8) | toByte(aBlue);
    }




    private static int toByte(float aChannel) {

        float lClamped = Math.max(0f, Math.min(1f, aChannel));

        return (int)(lClamped * 255f + 0.5f);
    }




    /**
     * The assembled triangle list of the last submit, seen through the JME TriMesh interface.
     * Its spatial methods act on the owning PolygonMesh node; bounds, render states and the light
     * combine mode are kept here.
     */
    final class
    MeshData
        implements
            JMEGeometry.TriMesh {

        short [] indices = null;

        float [] coords = null;

        float [] normals = null;

        float [] colors = null;

        float [][] texCoords = null;

        final SphereBounds modelBound = new SphereBounds();

        boolean boundsLocked = false;

        JMEGeometry.Spatial.LightCombineMode lightCombineMode = JMEGeometry.Spatial.LightCombineMode.Inherit;

        final Map<JMERenderState.StateType, JMERenderState.RenderState> renderStates =
            new EnumMap<JMERenderState.StateType, JMERenderState.RenderState>(JMERenderState.StateType.class);




        void set(short [] aIndices, float [] aCoords, float [] aNormals, float [] aColors, float [][] aTexCoords) {

            indices = aIndices;

            coords = aCoords;

            normals = aNormals;

            colors = aColors;

            texCoords = aTexCoords;

            if (!boundsLocked && aCoords.length >= 3) {

                Vector3f lMin = new Vector3f(aCoords[0], aCoords[1], aCoords[2]);

                Vector3f lMax = new Vector3f(lMin);

                for (int i=3; i+2 < aCoords.length; i += 3) {

                    lMin.set(Math.min(lMin.x, aCoords[i]), Math.min(lMin.y, aCoords[i+1]), Math.min(lMin.z, aCoords[i+2]));

                    lMax.set(Math.max(lMax.x, aCoords[i]), Math.max(lMax.y, aCoords[i+1]), Math.max(lMax.z, aCoords[i+2]));
                }

                modelBound.set(lMin, lMax);
            }
        }




        /**
         * Drops the assembled arrays. The render geometry has its own buffers and keeps drawing.
         */
        @Override
        public void clearBuffers() {

            indices = null;

            coords = null;

            normals = null;

            colors = null;

            texCoords = null;
        }




        /**
         * Copies UV set aSourceUnit into aTargetUnit, scaled by aScale, in the assembled data and,
         * for units the renderer reads, in the render geometry. Without assembled data (before submit or after clearBuffers)
         * there is nothing to copy and nothing changes.
         */
        @Override
        public void copyTextureCoordinates(int aSourceUnit, int aTargetUnit, float aScale) {

            if (texCoords == null || aSourceUnit >= texCoords.length) {

                return;
            }

            float [] lCopy = texCoords[aSourceUnit].clone();

            for (int i=0; i < lCopy.length; ++i) {

                lCopy[i] *= aScale;
            }

            if (aTargetUnit >= texCoords.length) {

                float [][] lGrown = new float[aTargetUnit + 1][];

                System.arraycopy(texCoords, 0, lGrown, 0, texCoords.length);

                // Units between the old count and the target start at (0,0).
                for (int u=texCoords.length; u < aTargetUnit; ++u) {

                    lGrown[u] = new float[lCopy.length];
                }

                texCoords = lGrown;
            }

            texCoords[aTargetUnit] = lCopy;

            writeTexCoords(Arrays.copyOf(texCoords, Math.min(texCoords.length, MAX_SUBMITTED_UV_SETS)));
        }




        @Override
        public void setLightCombineMode(JMEGeometry.Spatial.LightCombineMode aMode) {

            lightCombineMode = aMode;
        }




        @Override
        public void setLocalTranslation(Vector3f aTranslation) {

            transform.getLocalMatrix().setTranslation(aTranslation);

            transform.dirty = true;
        }




        /**
         * Replaces the rotation of the local matrix and keeps each axis' length (its scale) and
         * the translation.
         */
        @Override
        public void setLocalRotation(Matrix3f aRotation) {

            Matrix lLocal = transform.getLocalMatrix();

            Vector3f lAxis = new Vector3f();

            Vector3f lOld = new Vector3f();

            lLocal.getLocalX(lOld);
            lAxis.set(1f, 0f, 0f);
            aRotation.transform(lAxis);
            lAxis.scale(lOld.length());
            lLocal.setLocalX(lAxis);

            lLocal.getLocalY(lOld);
            lAxis.set(0f, 1f, 0f);
            aRotation.transform(lAxis);
            lAxis.scale(lOld.length());
            lLocal.setLocalY(lAxis);

            lLocal.getLocalZ(lOld);
            lAxis.set(0f, 0f, 1f);
            aRotation.transform(lAxis);
            lAxis.scale(lOld.length());
            lLocal.setLocalZ(lAxis);

            transform.dirty = true;
        }




        @Override
        public void setLocalScale(Vector3f aScale) {

            transform.getLocalMatrix().setScale(aScale);

            transform.dirty = true;
        }




        @Override
        public Vector3f getLocalTranslation() {

            return transform.getLocalMatrix().getTranslation(new Vector3f());
        }




        /**
         * Render states are stored per mesh and not inherited from parent nodes (plain Nodes
         * carry none), so there is nothing to pull in.
         */
        @Override
        public void updateRenderState() {
        }




        /**
         * Replaces the stored state of the same kind.
         */
        @Override
        public void setRenderState(JMERenderState.RenderState aState) {

            renderStates.put(stateTypeOf(aState), aState);
        }




        @Override
        public JMERenderState.RenderState getRenderState(JMERenderState.StateType aType) {

            return renderStates.get(aType);
        }




        /**
         * Bounds of the last submitted vertices, in mesh space.
         */
        @Override
        public SphereBounds getModelBound() {

            return modelBound;
        }




        @Override
        public void lockBounds() {

            boundsLocked = true;
        }




        @Override
        public void unlockBounds() {

            boundsLocked = false;
        }




        @Override
        public void setModelBound(SphereBounds aModelBound) {

            modelBound.set(aModelBound);
        }




        /**
         * Rotation of the parents' world matrix (this node's own rotation excluded); identity
         * without a parent.
         */
        @Override
        public Matrix getWorldRotation() {

            Matrix lRotation = new Matrix();

            Node lParent = getParent();

            if (lParent != null) {

                Matrix lParentWorld = lParent.getTransform().getWorldMatrix();

                Vector3f lAxis = new Vector3f();

                lParentWorld.getLocalX(lAxis);
                lAxis.normalize();
                lRotation.setLocalX(lAxis);

                lParentWorld.getLocalY(lAxis);
                lAxis.normalize();
                lRotation.setLocalY(lAxis);

                lParentWorld.getLocalZ(lAxis);
                lAxis.normalize();
                lRotation.setLocalZ(lAxis);
            }

            return lRotation;
        }




        /**
         * Translation of the parents' world matrix; zero without a parent.
         */
        @Override
        public Vector3f getWorldTranslation() {

            Node lParent = getParent();

            return (lParent == null) ? new Vector3f() : lParent.getTransform().getWorldMatrix().getTranslation(new Vector3f());
        }




        private JMERenderState.StateType stateTypeOf(JMERenderState.RenderState aState) {

            if (aState instanceof JMERenderState.BlendState) {

                return JMERenderState.StateType.Blend;
            }

            if (aState instanceof JMERenderState.CullState) {

                return JMERenderState.StateType.Cull;
            }

            if (aState instanceof JMERenderState.ZBufferState) {

                return JMERenderState.StateType.ZBuffer;
            }

            if (aState instanceof JMERenderState.WireframeState) {

                return JMERenderState.StateType.Wireframe;
            }

            if (aState instanceof JMERenderState.MaterialState) {

                return JMERenderState.StateType.Material;
            }

            if (aState instanceof JMERenderState.LightState) {

                return JMERenderState.StateType.Light;
            }

            if (aState instanceof JMERenderState.GLSLShaderObjectsState) {

                return JMERenderState.StateType.GLSLShaderObjects;
            }

            throw new IllegalArgumentException("Unknown render state kind: " + aState);
        }
    }

}
