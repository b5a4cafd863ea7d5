/*
 * Tests CatmullRomCurve.getPoint against hand-worked expectations. It checks that the curve passes
 * through every control point at evenly spaced t and moves smoothly along collinear points. It
 * also covers two-point and end-padded paths, clamps t outside 0..1, and expects the curve to read
 * its control-point vectors live rather than copies taken at construction.
 */
package com.fentaria.utils.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class CatmullRomCurveTest
{
    private static final float EPS = 1e-4f;

    /**
     * Compares each component within EPS and names the failing axis in the message.
     */
    private static void assertVec(Vector3f expected, Vector3f actual)
    {
        assertEquals("x", expected.x, actual.x, EPS);
        assertEquals("y", expected.y, actual.y, EPS);
        assertEquals("z", expected.z, actual.z, EPS);
    }

    @Test
    public void passesThroughEveryControlPointAtEvenlySpacedT()
    {
        Vector3f[] points = {
            new Vector3f(0, 0, 0),
            new Vector3f(4, 1, 0),
            new Vector3f(5, 3, -2),
            new Vector3f(9, 0, 1),
            new Vector3f(10, 5, 7)
        };
        CatmullRomCurve curve = new CatmullRomCurve(points);
        Vector3f out = new Vector3f();
        for (int i = 0; i < points.length; i++)
        {
            // With five points, t runs 0, 0.25, 0.5, 0.75 and 1, so each control point owns an
            // equal share of the parameter range.
            float t = (float) i / (points.length - 1);
            Vector3f returned = curve.getPoint(t, out);
            assertVec(points[i], out);
            // getPoint fills and returns the given vector
            assertSame(out, returned);
        }
    }

    @Test
    public void isContinuousAndStaysNearTheSegment()
    {
        Vector3f[] points = {
            new Vector3f(0, 0, 0),
            new Vector3f(10, 0, 0),
            new Vector3f(20, 0, 0)
        };
        CatmullRomCurve curve = new CatmullRomCurve(points);
        // The sample at t = 0 seeds the previous position, so the first step in the loop is
        // measured from a real curve point.
        Vector3f prev = curve.getPoint(0f, new Vector3f());
        Vector3f cur = new Vector3f();
        for (int i = 1; i <= 100; i++)
        {
            curve.getPoint(i / 100f, cur);
            // collinear, evenly spaced points give a straight line walked forward
            assertEquals(0f, cur.y, EPS);
            assertEquals(0f, cur.z, EPS);
            float step = cur.x - prev.x;
            assertTrue("monotonic at " + i, step >= 0f);
            // A hundred samples over x from 0 to 20 average 0.2 per step, so a bound of 0.5 allows
            // uneven speed but catches any jump.
            assertTrue("no jump at " + i, step < 0.5f);
            prev.set(cur);
        }
        // the midpoint of the middle control points
        assertVec(new Vector3f(5, 0, 0), curve.getPoint(0.25f, new Vector3f()));
    }

    @Test
    public void handlesTwoPointsRepeatedPointsAndClampsT()
    {
        Vector3f a = new Vector3f(1, 2, 3);
        Vector3f b = new Vector3f(3, 2, 1);
        CatmullRomCurve two = new CatmullRomCurve(new Vector3f[] { a, b });
        assertVec(a, two.getPoint(0f, new Vector3f()));
        assertVec(b, two.getPoint(1f, new Vector3f()));
        // Halfway between (1,2,3) and (3,2,1) is (2,2,2).
        assertVec(new Vector3f(2, 2, 2), two.getPoint(0.5f, new Vector3f()));
        // A t of -0.5 or 1.5 is expected to clamp to the first or last point.
        assertVec(a, two.getPoint(-0.5f, new Vector3f()));
        assertVec(b, two.getPoint(1.5f, new Vector3f()));

        // JetPack pads a short path by repeating its last point
        CatmullRomCurve padded = new CatmullRomCurve(new Vector3f[] { a, b, b, b });
        // Four points give three segments, so t = 0.9 maps to 2.7, which is 0.7 into the last
        // segment; every neighbour there is b, so the point must be exactly b.
        Vector3f p = padded.getPoint(0.9f, new Vector3f());
        assertVec(b, p);
        assertVec(b, padded.getPoint(1f, new Vector3f()));
    }

    @Test
    public void followsControlPointsThatMoveAfterConstruction()
    {
        Vector3f end = new Vector3f(10, 0, 0);
        CatmullRomCurve curve = new CatmullRomCurve(new Vector3f[] { new Vector3f(), new Vector3f(5, 0, 0), end });
        // The endpoint vector is changed after the curve is built, and the test expects the curve
        // to follow the change.
        end.set(10, 4, 0);
        assertVec(new Vector3f(10, 4, 0), curve.getPoint(1f, new Vector3f()));
    }
}
