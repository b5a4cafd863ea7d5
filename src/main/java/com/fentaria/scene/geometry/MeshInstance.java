package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;

import java.nio.FloatBuffer;

/**
 * One placement of a shared PolygonMesh. The instance's local matrix is the matrix it was given;
 * its single child is a ShapeNode whose Shape draws the mesh's render geometry (shared with every
 * other instance of the mesh) with this instance's own Appearance. So instances of one mesh
 * differ only in their matrix and material.
 */
public class
MeshInstance
    extends
        Node {

    private static final long serialVersionUID = 1L;

    private PolygonMesh mesh;

    private MeshMaterial material = null;

    private Appearance appearance;

    /**
     * The child drawing the mesh; null while the mesh has no submitted geometry.
     */
    private ShapeNode meshNode = null;




    /**
     * @param aName            node name
     * @param aMesh            the shared mesh; it is drawn once it has been submitted (see
     *                         updateSharedMesh)
     * @param aGlobalTransform copied into this node's local matrix; null leaves identity
     */
    public MeshInstance(
        String aName,
        PolygonMesh aMesh,
        Matrix aGlobalTransform) {

        super(aName, new Transform());

        mesh = aMesh;

        if (aGlobalTransform != null) {

            transform.getLocalMatrix().set(aGlobalTransform);
        }

        transform.dirty = true;

        appearance = new Appearance();

        updateSharedMesh();
    }




    /**
    * Copy Constructor. Places the same mesh with a copy of aRhs's matrix, the same material and
    * its own copy of aRhs's appearance; children are not copied.
    */
    public MeshInstance(MeshInstance aRhs) {

        super(aRhs);

        mesh = aRhs.mesh;

        material = aRhs.material;

        appearance = new Appearance(aRhs.appearance);

        updateSharedMesh();
    }




    /**
     * The shared mesh this instance places.
     */
    public PolygonMesh getGeometry() {

        return mesh;
    }




    /**
     * Takes effect on applyMaterial().
     */
    public void setMaterial(MeshMaterial aMaterial) {

        material = aMaterial;
    }




    /**
     * Writes the material into this instance's appearance; without a material nothing changes.
     */
    public void applyMaterial() {

        if (material != null) {

            material.apply(appearance);
        }
    }




    /**
     * Points the drawing child at the mesh's current render geometry, creating the child on
     * first success, and refreshes its bounds and lighting. Call it after the mesh is submitted
     * for the first time or re-submitted with a different vertex count.
     *
     * @return null when the instance draws the mesh, otherwise a message saying why not (no
     *         mesh, or a mesh that was never submitted)
     */
    public Object updateSharedMesh() {

        if (mesh == null) {

            return "MeshInstance " + getName() + " has no mesh";
        }

        VertexGeometry lGeometry = mesh.getRenderGeometry();

        if (lGeometry == null) {

            return "Mesh " + mesh.getName() + " of MeshInstance " + getName() + " is not submitted";
        }

        if (meshNode == null) {

            meshNode = new ShapeNode(getName(), new Shape(getName(), appearance, lGeometry));

            addChild(meshNode);
        }

        else {

            meshNode.getShape().setGeometry(lGeometry);
        }

        appearance.material.lightingEnable = mesh.isLightingEnabled();

        FloatBuffer lVerts = (FloatBuffer)lGeometry.vertexBuffer.getBuffer();

        if (lVerts.capacity() >= 3) {

            float [] lCoords = new float[lVerts.capacity()];

            lGeometry.vertexBuffer.getBuffer().rewind();

            lVerts.get(lCoords);

            lGeometry.vertexBuffer.getBuffer().rewind();

            meshNode.generateShapeBounds(lCoords);
        }

        meshNode.getTransform().dirty = true;

        return null;
    }

}
