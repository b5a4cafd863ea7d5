package com.fentaria.utils;

import com.fentaria.vecmath.Vector3f;

/**
 * Static math and random helpers. Every random draw here goes through {@link #random}, which
 * level and environment building replace with the environment's own generator, so a seeded
 * environment also repeats the draws made through this class.
 */
public final class MathUtils
{
    /**
     * Shared generator for the random helpers. Swapped by LevelPlan and WayPoints for the
     * environment's FastRandom.
     */
    public static FastRandom random = new FastRandom();

    /**
     * The origin. Shared, so it must not be modified.
     */
    public static final Vector3f zero = new Vector3f(0, 0, 0);

    private MathUtils()
    {
    }

    /**
     * out = a + (b - a) * t for the first 3 entries. t is not clamped, so values outside 0..1
     * extrapolate. out may be a or b.
     */
    public static void interpolate3f(float[] a, float[] b, float t, float[] out)
    {
        out[0] = a[0] + (b[0] - a[0]) * t;
        out[1] = a[1] + (b[1] - a[1]) * t;
        out[2] = a[2] + (b[2] - a[2]) * t;
    }

    /**
     * out = a + (b - a) * t for the first 4 entries (RGBA colours). t is not clamped. out may be a
     * or b.
     */
    public static void interpolate4f(float[] a, float[] b, float t, float[] out)
    {
        out[0] = a[0] + (b[0] - a[0]) * t;
        out[1] = a[1] + (b[1] - a[1]) * t;
        out[2] = a[2] + (b[2] - a[2]) * t;
        out[3] = a[3] + (b[3] - a[3]) * t;
    }

    /**
     * @return a uniform float in [min, max)
     */
    public static float randomFloatInRange(float min, float max)
    {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * @return a uniform int in [min, max], both ends included. For example (0, length - 1) picks
     *         any index of an array.
     */
    public static int randomIntInRange(int min, int max)
    {
        return min + random.nextInt(max - min + 1);
    }

    public static boolean randomBoolean()
    {
        return random.nextBoolean();
    }

    /**
     * @return a new unit vector with a direction uniformly distributed over the sphere
     */
    public static Vector3f generateRandomNormalizedVector()
    {
        // Uniform z and angle give a uniform point on the unit sphere (Archimedes).
        float z = 2f * random.nextFloat() - 1f;
        float angle = (float) (2.0 * Math.PI * random.nextFloat());
        float r = (float) Math.sqrt(1f - z * z);
        return new Vector3f(r * (float) Math.cos(angle), r * (float) Math.sin(angle), z);
    }

    /**
     * @return a new unit vector lying in the XZ plane (y = 0) with a uniformly random heading
     */
    public static Vector3f generateRandomNormalizedVectorXZOnly()
    {
        float angle = (float) (2.0 * Math.PI * random.nextFloat());
        return new Vector3f((float) Math.cos(angle), 0f, (float) Math.sin(angle));
    }

    /**
     * Writes the unit normal of triangle (a, b, c), the normalized (b - a) x (c - a), into out. A
     * counter-clockwise triangle seen from above (y up) gets an upward normal. A degenerate
     * triangle has no normal and gives NaN components, which callers test for.
     */
    public static void calculateNormalOfTriangle(Vector3f out, Vector3f a, Vector3f b, Vector3f c)
    {
        float e1x = b.x - a.x, e1y = b.y - a.y, e1z = b.z - a.z;
        float e2x = c.x - a.x, e2y = c.y - a.y, e2z = c.z - a.z;
        float nx = e1y * e2z - e1z * e2y;
        float ny = e1z * e2x - e1x * e2z;
        float nz = e1x * e2y - e1y * e2x;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // 0 / 0 is NaN for a degenerate triangle.
        out.set(nx / length, ny / length, nz / length);
    }

    /**
     * @return true when every component of a and b differs by at most epsilon
     */
    public static boolean epsilonEqual(Vector3f a, Vector3f b, float epsilon)
    {
        return Math.abs(a.x - b.x) <= epsilon
            && Math.abs(a.y - b.y) <= epsilon
            && Math.abs(a.z - b.z) <= epsilon;
    }
}
