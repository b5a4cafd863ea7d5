/*
 * Builds PolygonMesh objects from index and coordinate arrays or from an EdgeSet outline, calls
 * submit() to fill the vertex geometry, and reads the buffers back through a MeshInstance's single
 * ShapeNode child. The floats and shorts helpers copy a DataBuffer's contents into arrays, and
 * drawNode insists the instance has exactly one child. Cases cover averaged normals and RGBA
 * colour widening, the fan triangulation of an outline, switching submission off, one geometry
 * shared by instances with separate appearances, and an instance that gets its drawing child only
 * after its mesh is submitted.
 */
package com.fentaria.scene.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class PolygonMeshTest
{
    private static final float EPS = 1e-4f;

    //! The buffer's whole contents (ShapeFactoryTest reads its shapes with these too).
    public static float[] floats(DataBuffer buffer)
    {
        // The cast fails with ClassCastException unless the buffer holds floats; the array is
        // sized by capacity, the whole allocated buffer.
        FloatBuffer fb = (FloatBuffer) buffer.getBuffer();
        float[] out = new float[fb.capacity()];
        // Rewinding puts the position back at 0 so the bulk get starts at the first element even
        // after earlier reads.
        buffer.getBuffer().rewind();
        fb.get(out);
        return out;
    }

    /**
     * Same copy for a ShortBuffer, used for the 16-bit index buffers.
     */
    public static short[] shorts(DataBuffer buffer)
    {
        ShortBuffer sb = (ShortBuffer) buffer.getBuffer();
        short[] out = new short[sb.capacity()];
        buffer.getBuffer().rewind();
        sb.get(out);
        return out;
    }

    /**
     * Fails unless the instance has exactly one child, then hands it back as the ShapeNode that
     * draws the mesh.
     */
    private static ShapeNode drawNode(MeshInstance instance)
    {
        assertEquals(1, instance.children.size());
        return (ShapeNode) instance.children.get(0);
    }

    /** BackgroundPyramid.createFloor's fan of four triangles, coloured per vertex. */
    private static PolygonMesh floor()
    {
        // Vertex 0 is the centre; vertices 1 to 4 lie in the y = 0 plane at x = ±2 and z = ±3.
        float[] coords = { 0, 0, 0, 2, 0, 0, 0, 0, 3, -2, 0, 0, 0, 0, -3 };
        // Every triangle starts at the centre, so vertex 0 is shared by all four.
        int[] indices = { 0, 2, 1, 0, 3, 2, 0, 4, 3, 0, 1, 4 };
        // Five RGB triples with no alpha, one per vertex.
        float[] colors = { 0.8f, 0.8f, 0.75f, 0.5f, 0.45f, 0.45f, 0.5f, 0.5f, 0.45f, 0.45f, 0.5f, 0.45f, 0.45f, 0.45f,
            0.5f };
        PolygonMesh mesh = new PolygonMesh("floor", indices, coords, null, colors, null);
        // submit must run before an instance can draw the mesh, as the last case shows.
        mesh.submit();
        return mesh;
    }

    @Test
    public void submitWritesTheIndexedTrianglesWithAveragedNormalsAndOpaqueColours()
    {
        // An identity placement, so the buffers and bounds below are in mesh space.
        MeshInstance instance = new MeshInstance("i", floor(), new Matrix());
        VertexGeometry g = drawNode(instance).getShape().getGeometry();

        assertArrayEquals(new short[] { 0, 2, 1, 0, 3, 2, 0, 4, 3, 0, 1, 4 }, shorts(g.indicesBuffer));
        float[] coords = floats(g.vertexBuffer);
        assertEquals(15, coords.length);
        // coords[8] is z of vertex 2, copied unchanged.
        assertEquals(3f, coords[8], EPS);

        float[] normals = floats(g.normalBuffer);
        // Triangle 0,2,1 gives (0,0,3)×(2,0,0) = (0,6,0); all four lie in y = 0 with the same
        // winding, so each vertex, the shared centre included, averages to unit +Y.
        for (int i = 0; i < 5; i++)
        {
            assertEquals(0f, normals[i * 3], EPS);
            assertEquals(1f, normals[i * 3 + 1], EPS);
            assertEquals(0f, normals[i * 3 + 2], EPS);
        }

        float[] colors = floats(g.colorBuffer);
        // RGB input is widened to RGBA, four floats for each of the five vertices.
        assertEquals(20, colors.length);
        // A tolerance of 1/255 is one step of an 8-bit channel.
        assertEquals(0.8f, colors[0], 1f / 255f);
        assertEquals(0.75f, colors[2], 1f / 255f);
        // The missing alpha is filled with 1, so the floor draws opaque.
        assertEquals(1f, colors[3], EPS);
        // Index 4·4+1 is the green channel of vertex 4, which was given as 0.45.
        assertEquals(0.45f, colors[4 * 4 + 1], 1f / 255f);
        assertNull(g.textureCoordArray);
        // Bounds come from the coordinates: largest x is 2, smallest z is -3.
        assertEquals(2f, drawNode(instance).getShapeMax().x, EPS);
        assertEquals(-3f, drawNode(instance).getShapeMin().z, EPS);
    }

    @Test
    public void edgeSetOutlineBecomesATriangleFanOfCopiedVertices()
    {
        EdgeSet quad = new EdgeSet();
        // An ARGB int: 0xFF alpha, then red 0x33, green 0x66, blue 0xCC.
        quad.setColor(0xFF3366CC);
        quad.makeQuad(2, 3);
        // Starts empty; populateMesh fills it from the outline.
        PolygonMesh mesh = new PolygonMesh("quad", new int[0], new float[0], null, null, null);
        quad.populateMesh(mesh);
        mesh.submit();
        // moving the edge set afterwards does not move the mesh's copies
        quad.translate(new Vector3f(100, 0, 0));
        // Submitting again after the move still writes the copies taken by populateMesh.
        mesh.submit();

        // A null matrix is accepted for the placement.
        MeshInstance instance = new MeshInstance("i", mesh, null);
        VertexGeometry g = drawNode(instance).getShape().getGeometry();
        // five outline vertices (the last repeats the first) give three fan triangles
        assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3, 0, 3, 4 }, shorts(g.indicesBuffer));
        float[] coords = floats(g.vertexBuffer);
        assertEquals(15, coords.length);
        // Vertex 1 at (2,0) and vertex 2 at (2,3) keep the quad's own coordinates, without the
        // +100 x shift.
        assertEquals(2f, coords[3], EPS);
        assertEquals(2f, coords[6], EPS);
        assertEquals(3f, coords[7], EPS);

        float[] normals = floats(g.normalBuffer);
        // The first normal points along +Z, perpendicular to a quad spanned in x and y.
        assertEquals(1f, normals[2], EPS);
        float[] colors = floats(g.colorBuffer);
        // Each byte divided by 255 gives the float channel; the 0xFF alpha gives 1.
        assertEquals(0x33 / 255f, colors[0], EPS);
        assertEquals(0x66 / 255f, colors[1], EPS);
        assertEquals(0xCC / 255f, colors[2], EPS);
        assertEquals(1f, colors[3], EPS);

        // EdgeSet vertices carry eight UV units; the two the renderer reads are submitted
        assertEquals(2, g.textureCoordArray.length);
        float[] uv0 = floats(g.textureCoordArray[0]);
        // One UV pair per outline vertex, the last repeating the first corner (0,0).
        assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 1, 0, 1, 0, 0 }, uv0, EPS);
    }

    @Test
    public void switchedOffSubmitAndClearedBuffersKeepTheDrawnGeometry()
    {
        PolygonMesh mesh = floor();
        MeshInstance instance = new MeshInstance("i", mesh, null);
        VertexGeometry g = drawNode(instance).getShape().getGeometry();
        // Copies the index data so the later comparison does not read the buffer it compares
        // against.
        short[] before = shorts(g.indicesBuffer);

        // what PolygonMeshAssemblingProcessor does when neither data set is kept
        mesh.clear(true, false);
        mesh.setSubmitGeometry(false);
        mesh.getGeometry().clearBuffers();
        mesh.submit();

        // With submission off, submit leaves the drawn buffers as they were even though the mesh
        // was cleared and its buffers emptied.
        assertArrayEquals(before, shorts(g.indicesBuffer));
        assertEquals(15, floats(g.vertexBuffer).length);
        // The instance still reports nothing to update, as after a normal submit.
        assertNull(instance.updateSharedMesh());

        // with submitting on again the emptied mesh submits no triangles
        mesh.setSubmitGeometry(true);
        mesh.submit();
        // Turning submission back on makes submit write the emptied mesh, leaving zero indices.
        assertEquals(0, shorts(g.indicesBuffer).length);
    }

    @Test
    public void instancesPlaceOneSharedMeshEachWithItsOwnMatrix()
    {
        PolygonMesh mesh = floor();
        Node root = new Node("root");
        MeshInstance a = new MeshInstance("a", mesh, new Matrix(new Vector3f(0, 0, 10)));
        Matrix turned = new Matrix(new Vector3f(5, 0, 0));
        turned.setRotation(new Vector3f(0, (float) Math.toRadians(90), 0));
        MeshInstance b = new MeshInstance("b", mesh, turned);
        root.addChild(a);
        root.addChild(b);
        // The world matrices read below are the ones flattenHierarchy leaves on each drawing
        // child.
        root.flattenHierarchy();

        ShapeNode na = drawNode(a);
        ShapeNode nb = drawNode(b);
        // One submitted geometry is shared, but each instance draws through its own appearance.
        assertSame(na.getShape().getGeometry(), nb.getShape().getGeometry());
        assertNotSame(na.getShape().getAppearance(), nb.getShape().getAppearance());

        // floor vertex 1 sits at (2,0,0) in mesh space
        Vector3f p = new Vector3f(2, 0, 0);
        na.getTransform().getWorldMatrix().transformPoint(p);
        assertEquals(2f, p.x, EPS);
        // Instance a only moves by (0,0,10), so (2,0,0) lands at (2,0,10).
        assertEquals(10f, p.z, EPS);
        p.set(2, 0, 0);
        nb.getTransform().getWorldMatrix().transformPoint(p);
        assertEquals(5f, p.x, EPS);
        // The 90° Y turn takes +X to -Z, as MatrixTest measures, so the point ends at (5,0,-2);
        // only the size of z is checked.
        assertEquals(2f, Math.abs(p.z), EPS);

        // a copy places the same mesh with the same matrix but draws through its own appearance
        BillboardMeshInstance copy = new BillboardMeshInstance(b);
        // The copy's geometry is the PolygonMesh itself, while its drawing child shares the
        // submitted vertex geometry.
        assertSame(mesh, copy.getGeometry());
        assertSame(na.getShape().getGeometry(), drawNode(copy).getShape().getGeometry());
        // The copy keeps b's local translation of 5.
        assertEquals(5f, copy.getTransform().getLocalMatrix().getTranslationX(), EPS);
        assertNotSame(nb.getShape().getAppearance(), drawNode(copy).getShape().getAppearance());
    }

    @Test
    public void instanceDrawsOnlyOnceItsMeshIsSubmittedAndTakesItsMaterial()
    {
        PolygonMesh mesh = new PolygonMesh("late", new int[] { 0, 1, 2 }, new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 },
            null, null, null);
        MeshInstance instance = new MeshInstance("i", mesh, null);
        // Before submit there is no drawing child.
        assertTrue(instance.children.isEmpty());
        // A non-null result marks a mesh that is not ready yet; a missing mesh gives non-null too.
        assertNotNull(instance.updateSharedMesh());
        assertNotNull(new MeshInstance("none", null, null).updateSharedMesh());

        mesh.submit();
        // Once submitted, the update returns null and the drawing child exists.
        assertNull(instance.updateSharedMesh());
        ShapeNode node = drawNode(instance);
        // The default appearance writes depth.
        assertTrue(node.getShape().getAppearance().depthBufferWriteEnable);

        MeshMaterial material = new MeshMaterial("sky");
        material.setTransparencyType(MeshMaterial.TransparencyType.NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP);
        instance.setMaterial(material);
        // setMaterial alone leaves the appearance untouched; applyMaterial carries the
        // transparency setting into it.
        assertTrue(node.getShape().getAppearance().depthBufferWriteEnable);
        instance.applyMaterial();
        assertFalse(node.getShape().getAppearance().depthBufferWriteEnable);
        // This transparency type also leaves alpha off.
        assertFalse(node.getShape().getAppearance().hasAlpha);
        // a second update reuses the drawing child
        assertNull(instance.updateSharedMesh());
        // Same node, so repeated updates do not stack children.
        assertSame(node, drawNode(instance));
    }
}
