package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.vecmath.Vector3f;

import org.junit.Test;

public class RayTest
{
    private static final float EPS = 1e-5f;

    @Test
    public void intersectWhereStoresTheHitPoint()
    {
        // downward pick ray onto a ground triangle
        Ray ray = new Ray(new Vector3f(0.25f, 10f, 0.25f), new Vector3f(0, -1, 0));
        Vector3f v0 = new Vector3f(0, 2, 0), v1 = new Vector3f(0, 2, 1), v2 = new Vector3f(1, 2, 0);
        Vector3f loc = new Vector3f(-9, -9, -9);
        assertTrue(ray.intersectWhere(v0, v1, v2, loc));
        assertEquals(0.25f, loc.x, EPS);
        assertEquals(2f, loc.y, EPS);
        assertEquals(0.25f, loc.z, EPS);

        // the other winding is hit as well
        assertTrue(ray.intersectWhere(v0, v2, v1, loc));
        assertEquals(2f, loc.y, EPS);

        // a direction that is not unit length still gives the true point
        ray.setDirection(new Vector3f(0, -5, 0));
        assertTrue(ray.intersectWhere(v0, v1, v2, loc));
        assertEquals(0.25f, loc.x, EPS);
        assertEquals(2f, loc.y, EPS);
        assertEquals(0.25f, loc.z, EPS);

        // a slanted ray onto a tilted triangle: plane x + y + z = 3
        Ray slanted = new Ray(new Vector3f(0, 0, 0), new Vector3f(1, 2, 0));
        Vector3f hit = new Vector3f();
        assertTrue(slanted.intersectWhere(new Vector3f(3, 0, 0), new Vector3f(0, 3, 0), new Vector3f(0, 0, 3), hit));
        assertEquals(1f, hit.x, EPS);
        assertEquals(2f, hit.y, EPS);
        assertEquals(0f, hit.z, EPS);
    }

    @Test
    public void intersectWhereMissesOutsideBehindAndParallel()
    {
        Vector3f v0 = new Vector3f(0, 0, 0), v1 = new Vector3f(0, 0, 1), v2 = new Vector3f(1, 0, 0);
        Vector3f loc = new Vector3f(7, 7, 7);

        // beside the triangle (past the hypotenuse)
        Ray outside = new Ray(new Vector3f(0.8f, 5, 0.8f), new Vector3f(0, -1, 0));
        assertFalse(outside.intersectWhere(v0, v1, v2, loc));
        // triangle behind the origin
        Ray behind = new Ray(new Vector3f(0.25f, 5, 0.25f), new Vector3f(0, 1, 0));
        assertFalse(behind.intersectWhere(v0, v1, v2, loc));
        // parallel to the triangle's plane
        Ray parallel = new Ray(new Vector3f(-1, 0, 0.25f), new Vector3f(1, 0, 0));
        assertFalse(parallel.intersectWhere(v0, v1, v2, loc));
        // nothing written on a miss
        assertEquals(7f, loc.x, 0f);
        assertEquals(7f, loc.y, 0f);
        assertEquals(7f, loc.z, 0f);
    }

    @Test
    public void setterCopiesSoAReusedScratchVectorCannotAliasOriginAndDirection()
    {
        // PickingTriangleHandler.setRay reuses one temp vector for origin and then direction
        Ray ray = new Ray();
        Vector3f temp = new Vector3f(0.25f, 10f, 0.25f);
        ray.setOrigin(temp);
        temp.set(0, -1, 0);
        ray.setDirection(temp);
        assertEquals(10f, ray.getOrigin().y, 0f);
        assertEquals(-1f, ray.getDirection().y, 0f);
    }

    @Test
    public void intersectsSphereOnlyAheadOfTheOrigin()
    {
        Ray ray = new Ray(new Vector3f(0, 0, 0), new Vector3f(0, 0, 2));
        assertTrue(ray.intersects(new Vector3f(0, 0, 10), 1f));
        assertTrue(ray.intersects(new Vector3f(0.9f, 0, 10), 1f));
        assertFalse(ray.intersects(new Vector3f(1.1f, 0, 10), 1f));
        // behind the origin
        assertFalse(ray.intersects(new Vector3f(0, 0, -10), 1f));
        // origin inside the sphere
        assertTrue(ray.intersects(new Vector3f(0, 0, -0.5f), 1f));
    }
}
