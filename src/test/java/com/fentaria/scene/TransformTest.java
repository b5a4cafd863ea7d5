package com.fentaria.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class TransformTest
{
    private static final float EPS = 1e-4f;

    @Test
    public void worldMatrixIsParentWorldTimesLocal()
    {
        Transform parent = new Transform(new Matrix(new Vector3f(0, 5, 0)));
        parent.getLocalMatrix().setRotation(new Vector3f(0, (float) Math.PI / 2, 0));
        parent.getLocalMatrix().setScale(2f);
        parent.buildWorldMatrix(new Matrix());

        Matrix local = new Matrix(new Vector3f(0, 0, 1));
        Transform child = new Transform(local);
        // the constructor copies, so the caller's scratch matrix can be reused
        local.setTranslation(100, 100, 100);
        child.buildWorldMatrix(parent.getWorldMatrix());

        // child origin: (0,0,1) turned to (1,0,0), scaled by 2, moved up 5
        Vector3f p = new Vector3f();
        child.getWorldMatrix().transformPoint(p);
        assertEquals(2f, p.x, EPS);
        assertEquals(5f, p.y, EPS);
        assertEquals(0f, p.z, EPS);
        assertEquals(2f, child.getWorldMatrix().getScale(), EPS);

        // editing the local matrix in place needs a rebuild; setLocalMatrix copies and marks dirty
        child.dirty = false;
        child.setLocalMatrix(new Matrix(new Vector3f(0, 1, 0)));
        assertTrue(child.dirty);
        child.buildWorldMatrix(parent.getWorldMatrix());
        child.getWorldMatrix().getTranslation(p);
        assertEquals(0f, p.x, EPS);
        assertEquals(7f, p.y, EPS);

        // set copies both matrices and the flag; the copy is independent
        Transform copy = new Transform();
        child.dirty = false;
        copy.set(child);
        assertFalse(copy.dirty);
        copy.getLocalMatrix().setTranslation(9, 9, 9);
        assertEquals(1f, child.getLocalMatrix().getTranslationY(), EPS);
        assertEquals(7f, copy.getWorldMatrix().getTranslationY(), EPS);
        assertTrue(new Transform(child).dirty);
    }
}
