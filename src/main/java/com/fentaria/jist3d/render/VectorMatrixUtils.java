package com.fentaria.jist3d.render;

/**
 * Helpers on plain float arrays: 3-vectors and 4x4 matrices in OpenGL column-major order.
 */
public final class VectorMatrixUtils
{
    private VectorMatrixUtils()
    {
    }

    /**
     * Normalizes the first three elements in place; any further elements (such as a w) are left
     * alone. A zero vector becomes NaN.
     */
    public static void normalize3f(float[] v)
    {
        float rmag = 1.0f / (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] *= rmag;
        v[1] *= rmag;
        v[2] *= rmag;
    }

    /**
     * result = a * b for column-major float[16] matrices, so b acts first on a vector (as after
     * glLoadMatrixf(a); glMultMatrixf(b)). result must be a different array from a and b.
     */
    public static void multMatrices(float[] result, float[] a, float[] b)
    {
        for (int col = 0; col < 4; col++)
        {
            final int c = col * 4;
            final float b0 = b[c], b1 = b[c + 1], b2 = b[c + 2], b3 = b[c + 3];
            for (int row = 0; row < 4; row++)
            {
                result[c + row] = a[row] * b0 + a[4 + row] * b1 + a[8 + row] * b2 + a[12 + row] * b3;
            }
        }
    }
}
