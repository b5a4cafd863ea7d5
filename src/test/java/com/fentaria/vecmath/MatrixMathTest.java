package com.fentaria.vecmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixMathTest
{
    private static final float EPS = 1e-5f;

    private static void assertVec(float x, float y, float z, Vector3f v)
    {
        assertEquals("x of " + v, x, v.x, EPS);
        assertEquals("y of " + v, y, v.y, EPS);
        assertEquals("z of " + v, z, v.z, EPS);
    }

    /** rotation about a tilted axis, non-uniform scale and a translation */
    private static Matrix4f skewedTransform()
    {
        Matrix4f rx = new Matrix4f();
        rx.rotX(0.7f);
        Matrix4f m = new Matrix4f();
        m.rotY(-1.2f);
        m.mul(rx);
        Util.setScale(m, 2f, 0.5f, 3f);
        m.setTranslation(4f, -5f, 6f);
        return m;
    }

    @Test
    public void matrix4fInvertAndTransformRoundTrip()
    {
        Matrix4f m = skewedTransform();
        Matrix4f inv = new Matrix4f();
        inv.set(m);
        inv.invert();

        Vector3f p = new Vector3f(1.5f, -2f, 0.25f);
        m.transformPoint(p);
        inv.transformPoint(p);
        assertVec(1.5f, -2f, 0.25f, p);

        // m * inverse(m) is the identity
        Matrix4f id = new Matrix4f();
        id.mul(m, inv);
        Vector3f q = new Vector3f(7f, 8f, 9f);
        id.transformPoint(q);
        assertVec(7f, 8f, 9f, q);

        // vectors ignore the translation
        Vector3f v = new Vector3f(0, 0, 0);
        m.transformVector(v);
        assertVec(0, 0, 0, v);
        m.transformPoint(v);
        assertVec(4f, -5f, 6f, v);
    }

    @Test
    public void rotationsFollowTheRightHandRule()
    {
        Matrix4f m = new Matrix4f();
        Vector3f v = new Vector3f(1, 0, 0);
        m.rotZ((float) Math.PI / 2);
        m.transformPoint(v);
        assertVec(0, 1, 0, v);
        v.set(0, 0, 1);
        m.rotY((float) Math.PI / 2);
        m.transformPoint(v);
        assertVec(1, 0, 0, v);
        v.set(0, 1, 0);
        m.rotX((float) Math.PI / 2);
        m.transformPoint(v);
        assertVec(0, 0, 1, v);

        // a rigid transform inverts by transpose as well as in general
        m.rotY(0.4f);
        m.setTranslation(1, 2, 3);
        Matrix4f a = new Matrix4f();
        a.set(m);
        a.invert();
        m.orthonormalInvert();
        Vector3f p = new Vector3f(-3, 5, 2), r = new Vector3f(-3, 5, 2);
        a.transformPoint(p);
        m.transformPoint(r);
        assertVec(p.x, p.y, p.z, r);
    }

    @Test
    public void quaternionToMatrix3fMatchesEulerAndAxisAngle()
    {
        // single axis: 90 degrees about Y takes +Z to +X
        Matrix3f m = new Matrix3f();
        m.set(new Quat4f(new float[] { 0, (float) Math.PI / 2, 0 }));
        Vector3f v = new Vector3f(0, 0, 1);
        m.transform(v);
        assertVec(1, 0, 0, v);

        // X is applied before Y: (-90, 90, 0) takes +Z to +Y (the sky box's up face)
        m.set(new Quat4f(new float[] { (float) -Math.PI / 2, (float) Math.PI / 2, 0 }));
        v.set(0, 0, 1);
        m.transform(v);
        assertVec(0, 1, 0, v);

        // Euler (x, y, z) equals Rz * Ry * Rx built from Matrix4f rotations
        float ax = 0.3f, ay = -0.8f, az = 1.1f;
        m.set(new Quat4f(new float[] { ax, ay, az }));
        Matrix4f r = new Matrix4f(), t = new Matrix4f();
        r.rotZ(az);
        t.rotY(ay);
        r.mul(t);
        t.rotX(ax);
        r.mul(t);
        Vector3f a = new Vector3f(0.2f, -1.4f, 0.9f), b = new Vector3f(0.2f, -1.4f, 0.9f);
        m.transform(a);
        r.transformVector(b);
        assertVec(b.x, b.y, b.z, a);
    }
}
