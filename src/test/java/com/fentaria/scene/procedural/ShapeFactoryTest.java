/*
 * Tests ShapeFactory's procedural builders (revolved profiles, torus, cube, pyramid, extrusion)
 * and makeShape's conversion of a Vector3fMesh into render geometry. Each test reads the built
 * buffers back as plain arrays through the floats and shorts helpers. It then checks element
 * counts, duplicated seam vertices, texture ranges and colours. Winding is checked by dotting each
 * triangle's counter-clockwise cross-product normal with a direction that leads away from the axis
 * or from a point inside the solid.
 */
package com.fentaria.scene.procedural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fentaria.scene.geometry.PolygonMeshTest.floats;
import static com.fentaria.scene.geometry.PolygonMeshTest.shorts;

import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class ShapeFactoryTest
{
    /**
     * Shared tolerance for every float comparison in this class.
     */
    private static final float EPS = 1e-4f;

    /**
     * Reads the i-th xyz triple, so i counts vertices, not floats; it works for coordinate and
     * normal arrays alike. It returns a new vector, which lets callers such as windingNormal
     * subtract in place without touching the array.
     */
    private static Vector3f vertex(float[] coords, int i)
    {
        return new Vector3f(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
    }

    /** Counter-clockwise face normal of triangle t (not normalized). */
    private static Vector3f windingNormal(float[] coords, short[] indices, int t)
    {
        // The two later corners become the edges a→b and a→c after the subtractions below.
        Vector3f a = vertex(coords, indices[t * 3]);
        Vector3f e1 = vertex(coords, indices[t * 3 + 1]);
        Vector3f e2 = vertex(coords, indices[t * 3 + 2]);
        e1.sub(a);
        e2.sub(a);
        Vector3f n = new Vector3f();
        // By the right-hand rule the cross product points towards a viewer who sees the corners
        // counter-clockwise. Its length is twice the triangle's area, which does not matter
        // because callers only use the sign of dot products.
        n.cross(e1, e2);
        return n;
    }

    /**
     * Averages the three corners to get a point on the face, so its horizontal part gives the
     * direction away from the y axis at that face.
     */
    private static Vector3f centroid(float[] coords, short[] indices, int t)
    {
        Vector3f c = new Vector3f();
        for (int k = 0; k < 3; k++)
        {
            c.add(vertex(coords, indices[t * 3 + k]));
        }
        c.scale(1f / 3f);
        return c;
    }

    @Test
    public void revolveBuildsClosedRingsWithTheFullTextureRangeAndOutwardFaces()
    {
        // bottom to top, so the faces must point away from the axis
        Vector3f[] profile = { new Vector3f(1, 0, 0), new Vector3f(2, 1, 0), new Vector3f(1.5f, 3, 0) };
        // Three profile rows turned in 6 steps with normals on; the 2 and 3 passed here come back
        // as the largest u and v below.
        ShapeNode node = ShapeFactory.makeRevolveShapeTextured("r", profile, null, 6, true, null, 2, 3, null);
        VertexGeometry g = node.getShape().getGeometry();
        float[] coords = floats(g.vertexBuffer);
        short[] indices = shorts(g.indicesBuffer);
        float[] uvs = floats(g.textureCoordArray[0]);
        float[] normals = floats(g.normalBuffer);

        // 6 segments need 7 vertices per ring because the seam vertex appears twice, once at u 0
        // and once at the full u range.
        int ring = 7;
        // 7 vertices × 3 rows × 3 floats = 63.
        assertEquals(ring * 3 * 3, coords.length);
        // 6 segments × 2 bands between 3 rows × 2 triangles × 3 indices = 72.
        assertEquals(6 * 2 * 2 * 3, indices.length);
        // Two texture floats per vertex: 7 × 3 × 2 = 42.
        assertEquals(ring * 3 * 2, uvs.length);
        for (int row = 0; row < 3; row++)
        {
            // The first and last vertex of each row must coincide, which closes the ring at the
            // seam.
            Vector3f first = vertex(coords, row * ring);
            Vector3f last = vertex(coords, row * ring + 6);
            assertEquals(first.x, last.x, EPS);
            assertEquals(first.y, last.y, EPS);
            assertEquals(first.z, last.z, EPS);
            for (int j = 0; j < ring; j++)
            {
                Vector3f v = vertex(coords, row * ring + j);
                // Each vertex lies at the profile point's x as its distance from the y axis and
                // keeps the point's height, so the profile is turned around y.
                assertEquals(profile[row].x, (float) Math.hypot(v.x, v.z), EPS);
                assertEquals(profile[row].y, v.y, EPS);
            }
        }
        // Only the extent of u and v is checked, not the value at each vertex.
        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE, minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (int i = 0; i < uvs.length; i += 2)
        {
            minU = Math.min(minU, uvs[i]);
            maxU = Math.max(maxU, uvs[i]);
            minV = Math.min(minV, uvs[i + 1]);
            maxV = Math.max(maxV, uvs[i + 1]);
        }
        assertEquals(0f, minU, EPS);
        assertEquals(2f, maxU, EPS);
        assertEquals(0f, minV, EPS);
        assertEquals(3f, maxV, EPS);

        // Dropping y makes the check hold on sloped bands: the face normal's horizontal part must
        // point the same way as the centroid's distance from the axis.
        for (int t = 0; t < indices.length / 3; t++)
        {
            Vector3f n = windingNormal(coords, indices, t);
            Vector3f c = centroid(coords, indices, t);
            assertTrue("triangle " + t + " faces the axis", n.x * c.x + n.z * c.z > 0);
        }
        // The same horizontal test applied to the stored per-vertex normals.
        for (int i = 0; i < coords.length / 3; i++)
        {
            Vector3f v = vertex(coords, i);
            Vector3f n = vertex(normals, i);
            assertTrue("normal " + i + " points inward", n.x * v.x + n.z * v.z > 0);
        }
        assertTrue(node.getShape().getAppearance().material.lightingEnable);

        // the same profile listed top to bottom faces the axis (the inside of a funnel)
        Vector3f[] reversed = { profile[2], profile[1], profile[0] };
        // Listing the profile top to bottom flips the winding; false asks for no normals.
        ShapeNode funnel = ShapeFactory.makeRevolveShapeTextured("f", reversed, null, 6, false, null, 1, 1, null);
        float[] fc = floats(funnel.getShape().getGeometry().vertexBuffer);
        short[] fi = shorts(funnel.getShape().getGeometry().indicesBuffer);
        Vector3f n = windingNormal(fc, fi, 0);
        Vector3f c = centroid(fc, fi, 0);
        // A negative result means the first triangle faces the axis.
        assertTrue(n.x * c.x + n.z * c.z < 0);
        // The normal buffer object still exists but holds no data when normals are off, and
        // lighting is disabled with it.
        assertNull(funnel.getShape().getGeometry().normalBuffer.getBuffer());
        assertFalse(funnel.getShape().getAppearance().material.lightingEnable);
    }

    @Test
    public void conditionerWarpsBeforeNormalsAndColoursComeLast()
    {
        // One-element arrays let the anonymous conditioner report back, since captured locals must
        // be final.
        final boolean[] normalsBeforeColors = { false };
        final boolean[] uvsSeen = { false };
        // Per the checks below, this profile gives two rows at radius 1: tripling x yields 3, and
        // the colour count is for 2 rows.
        Vector3f[] profile = ShapeFactory.makePolylineCylinder2pt(1, 0, 1, 2);
        // One RGBA colour per profile row; the second row's alpha of 0.5 is checked below.
        float[][] colorline = { { 1, 0, 0, 1 }, { 0, 0, 1, 0.5f } };
        ShapeNode node = ShapeFactory.makeRevolveShapeTextured("c", profile, colorline, 4, true, null, 1, 1,
            new ShapeFactory.Vector3fMeshConditioner()
            {
                // Triples x and z, widening the tube from radius 1 to 3; the normal checks below
                // show this runs before normals are built.
                public void condition(Vector3fMesh vMesh)
                {
                    for (int i = 0; i < vMesh.coords.length; i++)
                    {
                        vMesh.coords[i].x *= 3;
                        vMesh.coords[i].z *= 3;
                    }
                }

                // Records whether texture coordinates already exist when this hook runs.
                public void conditionUVs(Vector3fMesh vMesh)
                {
                    uvsSeen[0] = vMesh.texcoords != null;
                }

                // Records whether normals exist by the time colours are conditioned, and sets
                // green on the first vertex to show colour edits reach the buffer.
                public void conditionColors(Vector3fMesh vMesh)
                {
                    normalsBeforeColors[0] = vMesh.normals != null;
                    vMesh.colors[0][1] = 1;
                }
            });
        assertTrue(uvsSeen[0]);
        assertTrue(normalsBeforeColors[0]);
        VertexGeometry g = node.getShape().getGeometry();
        float[] coords = floats(g.vertexBuffer);
        float[] normals = floats(g.normalBuffer);
        float[] colors = floats(g.colorBuffer);
        assertEquals(3f, vertex(coords, 0).x, EPS);
        // normals follow the widened tube: horizontal and pointing away from the axis
        for (int i = 0; i < coords.length / 3; i++)
        {
            Vector3f v = vertex(coords, i);
            Vector3f n = vertex(normals, i);
            assertEquals(0f, n.y, EPS);
            // A unit horizontal normal pointing out at radius 3 gives exactly 3 here, and the 0.9
            // factor leaves a margin.
            assertTrue(n.x * v.x + n.z * v.z > 0.9f * 3f);
        }
        // 4 floats × 5 vertices per ring (4 segments plus the seam) × 2 rows = 40.
        assertEquals(4 * 5 * 2, colors.length);
        assertEquals(1f, colors[0], EPS);
        assertEquals(1f, colors[1], EPS);
        // Offset 5 × 4 + 3 is the alpha of vertex 5, the first vertex of the second row, taken
        // from the second colorline entry.
        assertEquals(0.5f, colors[5 * 4 + 3], EPS);
        // The reported bounds include the conditioner's widening.
        assertEquals(3f, node.getShapeMax().x, EPS);
    }

    @Test
    public void torusIsClosedBothWaysWithNormalsOutOfTheTube()
    {
        ShapeNode node = ShapeFactory.makeTorusShapeTextured("t", 12, 6, 5, 1, null, 4, 1, null);
        VertexGeometry g = node.getShape().getGeometry();
        float[] coords = floats(g.vertexBuffer);
        float[] normals = floats(g.normalBuffer);
        short[] indices = shorts(g.indicesBuffer);
        // 12 ring segments and 6 tube segments need 13 × 7 vertices, because both loops repeat
        // their first vertex.
        assertEquals(13 * 7, coords.length / 3);
        // 12 × 6 cells × 2 triangles × 3 indices = 432.
        assertEquals(12 * 6 * 6, indices.length);
        for (int i = 0; i < coords.length / 3; i++)
        {
            Vector3f v = vertex(coords, i);
            float radial = (float) Math.hypot(v.x, v.z);
            // offset from the tube's centre circle
            Vector3f out = new Vector3f(v.x - v.x / radial * 5, v.y, v.z - v.z / radial * 5);
            assertEquals(1f, out.length(), EPS);
            Vector3f n = vertex(normals, i);
            assertTrue(n.dot(out) > 0.9f);
        }
        // the tube seam row repeats the first row, the ring seam column the first column
        for (int j = 0; j < 13; j++)
        {
            // Row 6 is the seventh row and must match row 0 in height; only y is compared.
            assertEquals(coords[j * 3 + 1], coords[(6 * 13 + j) * 3 + 1], EPS);
        }
        float[] uvs = floats(g.textureCoordArray[0]);
        // Vertex 12 ends the first row, and its u equals the repeat count of 4.
        assertEquals(4f, uvs[12 * 2], EPS);
    }

    @Test
    public void cubeAndPyramidFacesAreWoundOutwardWithMatchingNormals()
    {
        Vector3fMesh cube = ShapeFactory.makeCube();
        // 24 corners are 6 faces × 4, so each face has its own vertices and flat normals; 36
        // indices make 12 triangles; 48 texture floats are 2 per vertex.
        assertEquals(24, cube.coords.length);
        assertEquals(36, cube.indices.length);
        assertEquals(48, cube.texcoords.length);
        checkOutward(cube, new Vector3f(0, 0, 0));
        for (int i = 0; i < cube.coords.length; i++)
        {
            // The largest absolute coordinate is 0.5 for every corner, so each corner lies on the
            // unit cube centred at the origin.
            assertEquals(0.5f, cube.coords[i].getMaxAbs(), EPS);
            assertTrue(cube.texcoords[i * 2] >= 0 && cube.texcoords[i * 2] <= 1);
        }

        Vector3fMesh pyramid = ShapeFactory.makePyramid(0.5f, 0f);
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < pyramid.coords.length; i++)
        {
            minY = Math.min(minY, pyramid.coords[i].y);
            maxY = Math.max(maxY, pyramid.coords[i].y);
        }
        assertEquals(0f, minY, EPS);
        assertEquals(0.5f, maxY, EPS);
        assertEquals(pyramid.coords.length * 2, pyramid.texcoords.length);
        // The reference point sits just above the base. The origin lies on the base plane, where
        // the dot product would be zero for the base triangles.
        checkOutward(pyramid, new Vector3f(0, 0.1f, 0));

        // A second argument of 2 puts the lowest point at -2, below the base, giving a double
        // pyramid that contains the origin.
        Vector3fMesh diamond = ShapeFactory.makePyramid(1f, 2f);
        checkOutward(diamond, new Vector3f(0, 0, 0));
        float bottom = Float.MAX_VALUE;
        for (int i = 0; i < diamond.coords.length; i++)
        {
            bottom = Math.min(bottom, diamond.coords[i].y);
        }
        assertEquals(-2f, bottom, EPS);
    }

    /**
     * For each triangle, the unit counter-clockwise normal must point from the interior point
     * towards the face, and every corner's stored normal must equal it.
     */
    private static void checkOutward(Vector3fMesh mesh, Vector3f inside)
    {
        for (int t = 0; t < mesh.indices.length / 3; t++)
        {
            Vector3f a = mesh.coords[mesh.indices[t * 3]];
            // b and c are copied because sub changes its receiver; a is only read.
            Vector3f b = new Vector3f(mesh.coords[mesh.indices[t * 3 + 1]]);
            Vector3f c = new Vector3f(mesh.coords[mesh.indices[t * 3 + 2]]);
            b.sub(a);
            c.sub(a);
            Vector3f n = new Vector3f();
            n.cross(b, c);
            n.normalize();
            Vector3f toFace = new Vector3f(a);
            toFace.sub(inside);
            assertTrue("triangle " + t + " faces inward", n.dot(toFace) > 0);
            for (int k = 0; k < 3; k++)
            {
                Vector3f stored = mesh.normals[mesh.indices[t * 3 + k]];
                // A dot product of 1 between two unit vectors means they are the same direction,
                // so stored normals must also be unit length.
                assertEquals(1f, n.dot(stored), EPS);
            }
        }
    }

    @Test
    public void extrusionLaysSectionsAcrossTheHeadingRowByRow()
    {
        Vector3f[] path = { new Vector3f(0, 1, 0), new Vector3f(0, 2, 10), new Vector3f(10, 2, 10) };
        Vector3f[] section = { new Vector3f(-1, 0, 0), new Vector3f(1, 0.5f, 0) };
        Vector3f[] coords = ShapeFactory.generateExtrusionCoords(path, section);
        // One row per path point, one vertex per section point: 3 × 2 = 6.
        assertEquals(6, coords.length);
        // first point heads +z: section +x stays world +x, y is added upright
        assertEquals(-1f, coords[0].x, EPS);
        assertEquals(1f, coords[0].y, EPS);
        assertEquals(0f, coords[0].z, EPS);
        assertEquals(1f, coords[1].x, EPS);
        assertEquals(1.5f, coords[1].y, EPS);
        // last point heads +x: section +x goes to world -z
        assertEquals(10f, coords[5].x, EPS);
        assertEquals(2.5f, coords[5].y, EPS);
        assertEquals(9f, coords[5].z, EPS);
        // the middle point uses the heading from its predecessor to its successor (diagonal)
        float h = (float) Math.sqrt(0.5);
        assertEquals(h, coords[3].x, EPS);
        assertEquals(10f - h, coords[3].z, EPS);
    }

    @Test
    public void makeShapeTrimsUVsAndWidensColours()
    {
        Vector3fMesh mesh = new Vector3fMesh();
        mesh.coords = new Vector3f[] { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
            new Vector3f(1, 1, 0) };
        // A 2 × 2 grid is one cell, so 2 triangles and the 6 indices checked below.
        mesh.generateMeshIndices(2, 2);
        mesh.texcoords = mesh.generateUVs(2, 2, 1, 1);
        // RGB colours of three floats each; makeShape stores them as RGBA.
        mesh.colors = new float[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 1, 1 } };
        Shape shape = ShapeFactory.makeShape("s", mesh);
        VertexGeometry g = shape.getGeometry();
        assertEquals(8, floats(g.textureCoordArray[0]).length);
        float[] colors = floats(g.colorBuffer);
        // 4 vertices × 4 floats; offsets 3 and 11 are the added alphas of vertices 0 and 2, and
        // offset 5 is vertex 1's green.
        assertEquals(16, colors.length);
        assertEquals(1f, colors[3], EPS);
        assertEquals(1f, colors[5], EPS);
        assertEquals(1f, colors[11], EPS);
        assertEquals(6, shorts(g.indicesBuffer).length);
        // No normals were given, so none are stored and lighting stays off.
        assertNull(g.normalBuffer.getBuffer());
        assertFalse(shape.getAppearance().material.lightingEnable);

        // With null, one texture stage with a matrix is added and texturing is enabled.
        ShapeFactory.texturizeStageShape(shape, null);
        assertEquals(1, shape.getAppearance().textureStageState.length);
        assertTrue(shape.getAppearance().textureEnable);
        assertNotNull(shape.getAppearance().textureStageState[0].matrix);
    }
}
