package com.fentaria.utils.curve;

import com.fentaria.vecmath.Vector3f;

/**
 * Uniform Catmull-Rom spline through all the control points. The parameter t runs over the whole
 * curve: 0 is the first point, 1 the last, and with n points control point i sits at
 * t = i / (n - 1). The end segments get a mirrored point as their outer neighbour.
 * <p>
 * The array and its vectors are kept, not copied, so a control point that moves (for example a
 * particle position used as the end of a speed rail) moves the curve with it.
 */
public class CatmullRomCurve
{
    private final Vector3f[] points;

    /**
     * @param points at least one point
     */
    public CatmullRomCurve(Vector3f[] points)
    {
        this.points = points;
    }

    /**
     * Writes the point at t into out and returns out. t is clamped to 0..1. A curve of one point
     * is that point everywhere.
     */
    public Vector3f getPoint(float t, Vector3f out)
    {
        final int segments = points.length - 1;
        if (segments < 1)
        {
            out.set(points[0]);
            return out;
        }
        if (t <= 0f)
        {
            out.set(points[0]);
            return out;
        }
        if (t >= 1f)
        {
            out.set(points[segments]);
            return out;
        }

        final float scaled = t * segments;
        int segment = (int) scaled;
        if (segment > segments - 1)
        {
            segment = segments - 1;
        }
        final float u = scaled - segment;

        final Vector3f p1 = points[segment];
        final Vector3f p2 = points[segment + 1];

        final float u2 = u * u;
        final float u3 = u2 * u;
        // Catmull-Rom basis (tension 0.5): weights of p0..p3.
        float w0 = 0.5f * (-u3 + 2f * u2 - u);
        float w1 = 0.5f * (3f * u3 - 5f * u2 + 2f);
        float w2 = 0.5f * (-3f * u3 + 4f * u2 + u);
        float w3 = 0.5f * (u3 - u2);

        // Past an end the missing neighbour is the mirror of the inner point, 2 * p1 - p2 before
        // the first point and 2 * p2 - p1 after the last, folded into the weights of p1 and p2.
        // Evenly spaced points on a line are then walked at an even speed.
        Vector3f p0 = null;
        if (segment > 0)
        {
            p0 = points[segment - 1];
        }
        else
        {
            w1 += 2f * w0;
            w2 -= w0;
            w0 = 0f;
        }
        Vector3f p3 = null;
        if (segment + 2 <= segments)
        {
            p3 = points[segment + 2];
        }
        else
        {
            w2 += 2f * w3;
            w1 -= w3;
            w3 = 0f;
        }

        float x = w1 * p1.x + w2 * p2.x;
        float y = w1 * p1.y + w2 * p2.y;
        float z = w1 * p1.z + w2 * p2.z;
        if (p0 != null)
        {
            x += w0 * p0.x;
            y += w0 * p0.y;
            z += w0 * p0.z;
        }
        if (p3 != null)
        {
            x += w3 * p3.x;
            y += w3 * p3.y;
            z += w3 * p3.z;
        }
        out.set(x, y, z);
        return out;
    }
}
