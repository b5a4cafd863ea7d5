package com.fentaria.utils;

import com.fentaria.vecmath.Vector3f;

/**
 * A plane n . p = constant, as used for the view frustum. For a point p, p . getNormal() -
 * getConstant() is its signed distance to the plane when the normal has unit length: positive on
 * the side the normal points to (the inside of the frustum), negative behind the plane.
 */
public class Plane
{
    /**
     * Unit normal, pointing to the inside half space. Defaults to +y.
     */
    private final Vector3f normal = new Vector3f(0, 1, 0);
    /**
     * Distance of the plane from the origin along the normal.
     */
    private float constant = 0f;

    public Vector3f getNormal()
    {
        return normal;
    }

    public float getConstant()
    {
        return constant;
    }
}
