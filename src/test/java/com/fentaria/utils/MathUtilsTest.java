/*
 * Tests MathUtils helpers: the triangle normal, linear interpolation including values of t outside
 * 0 to 1, unit-length random directions, and per-component epsilon comparison.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class MathUtilsTest
{
    private static final float EPS = 1e-5f;

    @Test
    public void triangleNormalIsUnitUpForAGridCellAndNaNWhenDegenerate()
    {
        // first triangle of a Vector3fMesh grid cell: (i,j), (i,j+1), (i+1,j+1) with y up
        Vector3f n = new Vector3f();
        // Edges (0,0,2) and (2,0,2) cross to (0,4,0), which normalises to straight up.
        MathUtils.calculateNormalOfTriangle(n, new Vector3f(0, 0, 0), new Vector3f(0, 0, 2), new Vector3f(2, 0, 2));
        assertEquals(0f, n.x, EPS);
        assertEquals(1f, n.y, EPS);
        assertEquals(0f, n.z, EPS);

        // Collinear points give a zero cross product, and normalising it produces NaN.
        MathUtils.calculateNormalOfTriangle(n, new Vector3f(1, 1, 1), new Vector3f(2, 2, 2), new Vector3f(3, 3, 3));
        assertTrue(Float.isNaN(n.x));
    }

    @Test
    public void interpolationExtrapolatesOutsideZeroToOne()
    {
        float[] out = new float[4];
        // Each component is a + t(b - a) with t = 0.25, e.g. 2 + 0.25 × (0 - 2) = 1.5 and 3 + 0.25
        // × 4 = 4.
        MathUtils.interpolate4f(new float[] { 0, 1, 2, 3 }, new float[] { 4, 1, 0, 7 }, 0.25f, out);
        assertEquals(1f, out[0], EPS);
        assertEquals(1f, out[1], EPS);
        assertEquals(1.5f, out[2], EPS);
        assertEquals(4f, out[3], EPS);

        float[] c = { 1, 1, 1 };
        // With t = -0.5 the result lies opposite b, e.g. 0 - 0.5 × 4 = -2, and c's old values are
        // overwritten.
        MathUtils.interpolate3f(new float[] { 0, 0, 0 }, new float[] { 1, 2, 4 }, -0.5f, c);
        assertEquals(-0.5f, c[0], EPS);
        assertEquals(-1f, c[1], EPS);
        assertEquals(-2f, c[2], EPS);
    }

    @Test
    public void randomDirectionsAreUnitLength()
    {
        for (int i = 0; i < 200; i++)
        {
            Vector3f v = MathUtils.generateRandomNormalizedVector();
            assertEquals(1f, (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z), 1e-4f);
            Vector3f xz = MathUtils.generateRandomNormalizedVectorXZOnly();
            assertEquals(0f, xz.y, 0f);
            assertEquals(1f, (float) Math.sqrt(xz.x * xz.x + xz.z * xz.z), 1e-4f);
        }
        // Each component differs by at most 0.0005, within 0.001; in the next line x differs by
        // 0.002, which fails.
        assertTrue(MathUtils.epsilonEqual(new Vector3f(0, 1, 0), new Vector3f(0.0005f, 0.9995f, 0), 0.001f));
        assertTrue(!MathUtils.epsilonEqual(new Vector3f(0, 1, 0), new Vector3f(0.002f, 1, 0), 0.001f));
    }
}
