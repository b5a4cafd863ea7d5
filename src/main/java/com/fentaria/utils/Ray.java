package com.fentaria.utils;

import com.fentaria.vecmath.Vector3f;

/**
 * A half-infinite pick ray: origin + t * direction for t >= 0. The direction need not have unit
 * length. The setters and the constructor copy the given vectors, so callers may reuse theirs.
 */
public class Ray
{
    /**
     * Determinants below this count as a ray parallel to the triangle.
     */
    private static final float EPSILON = 1e-7f;

    private final Vector3f origin = new Vector3f();
    private final Vector3f direction = new Vector3f(0, 0, 1);

    /**
     * A ray from the origin along +z.
     */
    public Ray()
    {
    }

    public Ray(Vector3f origin, Vector3f direction)
    {
        this.origin.set(origin);
        this.direction.set(direction);
    }

    /**
     * @return the ray's own origin vector (not a copy)
     */
    public Vector3f getOrigin()
    {
        return origin;
    }

    /**
     * @return the ray's own direction vector (not a copy)
     */
    public Vector3f getDirection()
    {
        return direction;
    }

    public void setOrigin(Vector3f origin)
    {
        this.origin.set(origin);
    }

    public void setDirection(Vector3f direction)
    {
        this.direction.set(direction);
    }

    /**
     * @return true if the ray hits the sphere, including when the origin lies inside it. A sphere
     *         entirely behind the origin is not hit.
     */
    public boolean intersects(Vector3f center, float radius)
    {
        float lx = center.x - origin.x;
        float ly = center.y - origin.y;
        float lz = center.z - origin.z;
        float centerDistSq = lx * lx + ly * ly + lz * lz;
        float radiusSq = radius * radius;
        if (centerDistSq <= radiusSq)
        {
            return true;
        }
        float dirLenSq = direction.x * direction.x + direction.y * direction.y + direction.z * direction.z;
        if (dirLenSq == 0f)
        {
            return false;
        }
        // Projection of the centre offset onto the direction, in units of |direction|.
        float along = lx * direction.x + ly * direction.y + lz * direction.z;
        if (along < 0f)
        {
            // The origin is outside and the sphere lies behind it.
            return false;
        }
        // Squared distance from the centre to the ray line.
        float closestSq = centerDistSq - along * along / dirLenSq;
        return closestSq <= radiusSq;
    }

    /**
     * Intersects the ray with triangle (v0, v1, v2), either winding (Moller-Trumbore).
     *
     * @param store receives the intersection point origin + t * direction when there is a hit;
     *            left unchanged otherwise
     * @return true if the ray hits the triangle (edges included) at t >= 0
     */
    public boolean intersectWhere(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f store)
    {
        float e1x = v1.x - v0.x, e1y = v1.y - v0.y, e1z = v1.z - v0.z;
        float e2x = v2.x - v0.x, e2y = v2.y - v0.y, e2z = v2.z - v0.z;

        // p = direction x e2
        float px = direction.y * e2z - direction.z * e2y;
        float py = direction.z * e2x - direction.x * e2z;
        float pz = direction.x * e2y - direction.y * e2x;

        float det = e1x * px + e1y * py + e1z * pz;
        if (det > -EPSILON && det < EPSILON)
        {
            // Parallel to the triangle plane (or a degenerate triangle).
            return false;
        }
        float invDet = 1f / det;

        float sx = origin.x - v0.x, sy = origin.y - v0.y, sz = origin.z - v0.z;
        float u = (sx * px + sy * py + sz * pz) * invDet;
        if (u < 0f || u > 1f)
        {
            return false;
        }

        // q = s x e1
        float qx = sy * e1z - sz * e1y;
        float qy = sz * e1x - sx * e1z;
        float qz = sx * e1y - sy * e1x;

        float v = (direction.x * qx + direction.y * qy + direction.z * qz) * invDet;
        if (v < 0f || u + v > 1f)
        {
            return false;
        }

        float t = (e2x * qx + e2y * qy + e2z * qz) * invDet;
        if (t < 0f)
        {
            return false;
        }

        store.set(origin.x + direction.x * t, origin.y + direction.y * t, origin.z + direction.z * t);
        return true;
    }
}
