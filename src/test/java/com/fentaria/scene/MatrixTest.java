/*
 * Checks the scene Matrix against worked results: local axes after rotation and scale, point
 * versus normal transforms, inversion and multiplication order, removal of scale, the row-major
 * and column-major float exports and their agreement with Util and Matrix4f, and the clerp blend.
 * Several cases start from sample(), which combines translation, rotation and unequal per-axis
 * scale so that an error in any one part shows in the result. Vectors are compared component by
 * component within EPS through assertVec.
 */
package com.fentaria.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class MatrixTest
{
    /**
     * Absolute tolerance for every float comparison; rotations by (float) π/2 leave residues near
     * zero rather than exact zeros, which this absorbs.
     */
    private static final float EPS = 1e-4f;

    /**
     * Compares each component on its own so a failure names the axis and prints the whole vector.
     */
    private static void assertVec(float x, float y, float z, Vector3f v)
    {
        assertEquals("x of " + v, x, v.x, EPS);
        assertEquals("y of " + v, y, v.y, EPS);
        assertEquals("z of " + v, z, v.z, EPS);
    }

    /**
     * Translation (3,-2,7), three Euler angles and scale (2, 0.5, 1.5) per axis; the unequal scale
     * makes inversion and normalization do real work.
     */
    private static Matrix sample()
    {
        Matrix m = new Matrix(new Vector3f(3, -2, 7));
        m.setRotation(new Vector3f(0.4f, -1.1f, 0.6f));
        m.setScale(2f, 0.5f, 1.5f);
        return m;
    }

    @Test
    public void localAxesAgreeWithRotationAndScale()
    {
        Matrix m = new Matrix();
        m.setRotation(new Vector3f(0, (float) Math.PI / 2, 0));
        m.setScale(2f);
        Vector3f axis = new Vector3f();
        // +Z turns to +X about Y; each axis has length 2
        m.getLocalZ(axis);
        assertVec(2, 0, 0, axis);
        m.getLocalX(axis);
        // Local X (1,0,0) turned +90° about Y goes to (0,0,-1), then is doubled by the scale.
        assertVec(0, 0, -2, axis);
        m.getLocalY(axis);
        assertVec(0, 2, 0, axis);
        assertEquals(2f, m.getScale(), EPS);

        // rotating again keeps the scale, scaling again keeps the rotation
        m.setRotation(new Vector3f(0, 0, (float) Math.PI / 2));
        // setRotation replaces the earlier Y turn: X turned 90° about Z is (0,1,0), times the kept
        // scale 2.
        m.getLocalX(axis);
        assertVec(0, 2, 0, axis);
        m.setScale(3f, 1f, 1f);
        m.getLocalX(axis);
        assertVec(0, 3, 0, axis);
        // Y (0,1,0) turned 90° about Z is (-1,0,0), and the Y scale is now 1.
        m.getLocalY(axis);
        assertVec(-1, 0, 0, axis);
        // With per-axis scale (3,1,1) getScale reports 3, the length of local X, which here is
        // also the longest axis.
        assertEquals(3f, m.getScale(), EPS);

        // the quaternion form uses the same Euler order
        Matrix e = new Matrix(), q = new Matrix();
        e.setRotation(new Vector3f(-0.5f, 1.3f, 0.2f));
        q.setRotation(new Quat4f(new float[] { -0.5f, 1.3f, 0.2f }));
        Vector3f a = new Vector3f(), b = new Vector3f();
        // Sends each unit vector through both matrices; matching images of a basis mean the two
        // 3x3 parts are equal.
        for (int i = 0; i < 3; i++)
        {
            a.set(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
            b.set(a);
            e.transformNormal(a);
            q.transformNormal(b);
            assertVec(a.x, a.y, a.z, b);
        }

        // axes written directly are what transformNormal applies; the scale is measured from them
        Matrix s = new Matrix();
        s.setLocalX(new Vector3f(0, 0, 4));
        s.setLocalY(new Vector3f(0, 1, 0));
        s.setLocalZ(new Vector3f(-1, 0, 0));
        Vector3f n = new Vector3f(1, 0, 1);
        // (1,0,1) maps to 1·X + 0·Y + 1·Z = (0,0,4) + (-1,0,0) = (-1,0,4), so the stored axes act
        // as the columns of the linear part.
        s.transformNormal(n);
        assertVec(-1, 0, 4, n);
        // The axis lengths are 4, 1 and 1, and 4 is reported.
        assertEquals(4f, s.getScale(), EPS);
    }

    @Test
    public void composeInvertAndTransformPoint()
    {
        Matrix m = sample();
        Vector3f p = new Vector3f(0.5f, 1.5f, -2f);
        Vector3f out = new Vector3f();
        // The two-argument form writes into out and leaves p as it was, so p can seed the normal
        // below.
        m.transformPoint(p, out);
        // points get the translation, normals don't
        Vector3f n = new Vector3f(p);
        m.transformNormal(n);
        // Adding sample()'s translation (3,-2,7) to the normal image gives the point image:
        // transformPoint is the linear part followed by the translation.
        assertVec(n.x + 3, n.y - 2, n.z + 7, out);

        Matrix inv = new Matrix();
        // invert works in place, so m is copied first and stays usable below.
        inv.set(m);
        inv.invert();
        // The one-argument form transforms in place; getting p back shows the inverse undoes the
        // unequal scale and the rotation as well as the translation.
        inv.transformPoint(out);
        assertVec(0.5f, 1.5f, -2f, out);
        // a uniformly scaled matrix inverts to one over its scale
        Matrix u = new Matrix(new Vector3f(1, 1, 1));
        u.setRotation(new Vector3f(0.3f, 0.2f, 0.1f));
        u.setScale(4f);
        u.invert();
        assertEquals(0.25f, u.getScale(), EPS);

        // mul: this * other, so other acts first
        Matrix parent = new Matrix(new Vector3f(10, 0, 0));
        parent.setRotation(new Vector3f(0, 0, (float) Math.PI / 2));
        Matrix child = new Matrix(new Vector3f(1, 0, 0));
        Matrix world = new Matrix();
        world.set(parent);
        // world = parent × child: the origin first goes to the child's (1,0,0), the parent's Z
        // turn takes that to (0,1,0), then its translation adds (10,0,0); the reverse order would
        // give (11,0,0).
        world.mul(child);
        Vector3f origin = new Vector3f();
        world.transformPoint(origin);
        assertVec(10, 1, 0, origin);

        // m * inverse(m) is the identity
        Matrix id = new Matrix();
        id.set(m);
        id.mul(inv);
        // inv still holds the inverse, since only out was transformed through it; an arbitrary
        // point coming back unchanged means translation and linear part both cancel.
        Vector3f q = new Vector3f(-4, 9, 2);
        id.transformPoint(q);
        assertVec(-4, 9, 2, q);
    }

    @Test
    public void normalizeRemovesScaleAndKeepsDirection()
    {
        Matrix m = sample();
        Matrix r = new Matrix();
        r.set(m);
        // normalize and normalizeCP run on copies of the same input; only r's scale is read, while
        // both X axes are compared.
        r.normalize();
        Matrix c = new Matrix();
        c.set(m);
        c.normalizeCP();
        assertEquals(1f, r.getScale(), EPS);
        Vector3f a = new Vector3f(), b = new Vector3f(), ref = new Vector3f();
        r.getLocalX(a);
        c.getLocalX(b);
        // sample() scales X by 2, so half of m's local X is the unit axis both normalizations
        // should leave; the X translation of 3 survives and X stays perpendicular to Y.
        m.getLocalX(ref);
        ref.scale(0.5f);
        assertVec(ref.x, ref.y, ref.z, a);
        assertVec(ref.x, ref.y, ref.z, b);
        assertEquals(3f, r.getTranslationX(), EPS);
        assertEquals(0f, a.dot(rY(r)), EPS);
    }

    /**
     * Returns a new vector so the local Y can be used inline inside an expression.
     */
    private static Vector3f rY(Matrix m)
    {
        Vector3f v = new Vector3f();
        m.getLocalY(v);
        return v;
    }

    @Test
    public void floatArraysRoundTripAndFeedOpenGL()
    {
        Matrix m = sample();
        float[] rows = new float[16];
        // Row-major layout; the array constructor reads it back, and equal images of one point
        // show the round trip keeps the transform.
        m.getFloatArray(rows);
        Matrix back = new Matrix(rows);
        Vector3f p = new Vector3f(1, 2, 3), q = new Vector3f(1, 2, 3);
        m.transformPoint(p);
        back.transformPoint(q);
        assertVec(p.x, p.y, p.z, q);
        assertEquals(m.getScale(), back.getScale(), EPS);
        // row-major: translation at 3, 7, 11 (as COLLADA writes it)
        assertEquals(3f, rows[3], 0f);
        // Index 11 is the Z translation of the row-major layout.
        assertEquals(7f, rows[11], 0f);

        // the GL array is column-major: axes then translation, as Util reads it
        float[] gl = new float[16];
        m.getFloatArrayJist(gl);
        Vector3f t = new Vector3f(), axis = new Vector3f(), expected = new Vector3f();
        Util.getTranslation(gl, t);
        assertVec(3, -2, 7, t);
        Util.getLocalZ(gl, axis);
        m.getLocalZ(expected);
        assertVec(expected.x, expected.y, expected.z, axis);
        // The homogeneous corner of the GL array is exactly 1.
        assertEquals(1f, gl[15], 0f);

        // a Matrix4f exported by Util matches the same matrix exported by Matrix
        Matrix4f m4 = new Matrix4f();
        m.get(m4);
        float[] gl4 = new float[16];
        Util.Mat4fToOGLfArray(gl4, m4);
        // All sixteen entries must match exactly, so Matrix.get into a Matrix4f followed by Util's
        // export lays values out the same way as getFloatArrayJist.
        for (int i = 0; i < 16; i++)
        {
            assertEquals(gl[i], gl4[i], 0f);
        }

        // animation pose: column-major 3x3 plus translation
        Matrix a = new Matrix();
        a.setAndTransposeFAST(new float[] { 1, 2, 3 }, new float[] { 0, 1, 0, -1, 0, 0, 0, 0, 1 });
        Vector3f x = new Vector3f(1, 0, 0);
        a.transformPoint(x);
        // The 3x3 is read column by column: the X column is (0,1,0), so (1,0,0) maps to (0,1,0) +
        // (1,2,3) = (1,3,3); read as rows it would give (1,1,3).
        assertVec(1, 3, 3, x);
    }

    @Test
    public void clerpBlendsTranslationScaleAndRotation()
    {
        Matrix out = new Matrix(new Vector3f(0, 0, 0));
        Matrix in = new Matrix(new Vector3f(10, 4, -2));
        in.setRotation(new Vector3f(0, 0, (float) Math.PI / 2));
        in.setScale(3f);
        Matrix cur = new Matrix();
        cur.clerp(out, in, 0.5f);
        Vector3f t = new Vector3f(), x = new Vector3f();
        // getTranslation returns the vector it fills; halfway between (0,0,0) and (10,4,-2) is
        // (5,2,-1).
        assertVec(5, 2, -1, cur.getTranslation(t));
        // halfway: 45 degrees about Z, scale 2
        cur.getLocalX(x);
        // Scale blends from 1 to 3, giving 2, and the rotation from 0 to 90° about Z, giving 45°;
        // X is then 2·(cos 45°, sin 45°, 0) = (√2, √2, 0).
        float h = (float) Math.sqrt(2);
        assertVec(h, h, 0, x);
        cur.clerp(out, in, 1f);
        cur.getLocalX(x);
        // At t = 1 the result is in itself: X turned to +Y and scaled by 3.
        assertVec(0, 3, 0, x);
        cur.clerp(out, in, 0f);
        cur.getLocalX(x);
        // At t = 0 the result is out: identity axes, with a scale that reads back as a number.
        assertVec(1, 0, 0, x);
        assertFalse(Float.isNaN(cur.getScale()));
    }
}
