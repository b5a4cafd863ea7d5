/*
 * Tests lists of collision triangles against one ray and records the hits. The caller sets the ray
 * with setRay, which transforms a given ray by a matrix. It then calls reset with the PickResult
 * to fill (or null) and calls processTriangle for each triangle cache. Each hit point and triangle
 * is shifted by the translation of the cache's transform before it is added to the result. Two
 * optional modes, switched on by setCollectHitTriangles and setCollectLeafTriangles, keep paired
 * lists of caches and triangle lists. getHitTriangleVertices and getPotentialTriangleVertices
 * expand these into vertex lists using the full cache transform.
 */
package com.fentaria.collision;

import com.fentaria.scene.Matrix;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is given to the triangle collecter to fill in triangle stuff for
 * the processor. This allows easy changing of what is collected.
 * 
 */
public final class PickingTriangleHandler
{
    /**
     * Stays set across processTriangle calls: reset does not clear it, only setCollided does.
     * processTriangle returns it, so after one hit every later call returns true.
     */
    private boolean collided = false;

    private Ray ray = new Ray ();
    /**
     * Scratch vectors overwritten for each triangle; processTriangle passes copies to the result
     * because these are reused.
     */
    private Vector3f v0 = new Vector3f (), v1 = new Vector3f (), v2 = new Vector3f (), loc = new Vector3f ();
    private Vector3f temp = new Vector3f ();
    private PickResult result = null;
    private List<CollisionTriangle> octreeLeafScratch = new ArrayList<CollisionTriangle> ();

    private boolean collectHitTriangles = false;
    private boolean collectLeafTriangles = false;

    /**
     * Paired with hitTris by index: hitTris.get(i) holds the triangles of hitCache.get(i) that the
     * ray hit. Both stay null until setCollectHitTriangles(true).
     */
    private List<CollisionTriangleCache> hitCache = null;
    private List<List<CollisionTriangle>> hitTris = null;

    /**
     * Same index pairing for leafTris, which holds every triangle handed in with that cache, hit
     * or not.
     */
    private List<CollisionTriangleCache> leafCache = null;
    private List<List<CollisionTriangle>> leafTris = null;

    /**
     * Number of triangle hits since the last reset.
     */
    private int count = 0;

    // tests each collected triangle of the cache against the ray
    boolean processTriangle (CollisionTriangleCache ctc,
            List<CollisionTriangle> collectedTris)
    {

        List<CollisionTriangle> collectedHitTris = null;

        if (collectHitTriangles)
        {
            collectedHitTris = new ArrayList<CollisionTriangle> ();
        }

        int triListSize = collectedTris.size ();
        for (int i = 0; i < triListSize; i++)
        {

            CollisionTriangle triangle = collectedTris.get (i);

            // coordFloatArray stores x, y and z consecutively, and each offset points at the x.
            // Example: offset 6 reads indices 6, 7 and 8.
            v0.set (ctc.coordFloatArray[triangle.vertexArrayOffset0],
                    ctc.coordFloatArray[triangle.vertexArrayOffset0 + 1],
                    ctc.coordFloatArray[triangle.vertexArrayOffset0 + 2]);

            v1.set (ctc.coordFloatArray[triangle.vertexArrayOffset1],
                    ctc.coordFloatArray[triangle.vertexArrayOffset1 + 1],
                    ctc.coordFloatArray[triangle.vertexArrayOffset1 + 2]);

            v2.set (ctc.coordFloatArray[triangle.vertexArrayOffset2],
                    ctc.coordFloatArray[triangle.vertexArrayOffset2 + 1],
                    ctc.coordFloatArray[triangle.vertexArrayOffset2 + 2]);

            if (ray.intersectWhere (v0, v1, v2, loc))
            {
                count++;
                // Only the translation of the cache transform is applied here, while the vertex
                // getters apply the whole transform with transformPoint.
                ctc.transform.getTranslation (temp);
                loc.add (temp);

                if (result != null)
                {
                    // The shift is done in place, which is harmless because v0 to v2 are reloaded
                    // on the next iteration.
                    v0.add (temp);
                    v1.add (temp);
                    v2.add (temp);
                    result.addPickedTriangle (copyOf (v0), copyOf (v1), copyOf (v2), copyOf (loc));
                }
                collided = true;
                if (collectHitTriangles)
                {
                    collectedHitTris.add (triangle);
                }
            }
        }

        // Because collided carries over from earlier calls, a cache with no hits of its own is
        // still added here, with an empty list, once any earlier cache was hit.
        if (collectHitTriangles && collided)
        {
            hitCache.add (ctc);
            hitTris.add (collectedHitTris);
        }

        if (collectLeafTriangles)
        {
            leafCache.add (ctc);
            // The caller's list is copied, so refilling that list later does not change the stored
            // entry.
            leafTris.add (new ArrayList<CollisionTriangle> (collectedTris));
        }
        return collided;
    }

    private static Vector3f copyOf (Vector3f v)
    {
        Vector3f c = new Vector3f ();
        c.set (v);
        return c;
    }

    public void setCollided (boolean collided)
    {
        this.collided = collided;
    }

    /**
     * collided is left untouched, so a fresh pick also needs setCollided(false). The lists exist
     * whenever their flag is true, so the clear calls are reached only when they are non-null.
     */
    public void reset (PickResult result)
    {
        this.result = result;
        if (collectHitTriangles)
        {
            hitCache.clear ();
            hitTris.clear ();
        }

        if (collectLeafTriangles)
        {
            leafCache.clear ();
            leafTris.clear ();
        }

        count = 0;
    }

    /**
     * Returns the ray that processors use to pick on.
     * 
     * @return <code>Ray</code>
     */
    public Ray getRay ()
    {
        return ray;
    }

    /**
     * The origin is transformed as a point, including translation, and the direction as a normal.
     * temp is shared with processTriangle, so this must not run during a processTriangle call.
     */
    public void setRay (Ray origRay, Matrix mat)
    {
        temp.set (origRay.getOrigin ());
        mat.transformPoint (temp);
        ray.setOrigin (temp);

        temp.set (origRay.getDirection ());
        mat.transformNormal (temp);
        ray.setDirection (temp);
    }

    public boolean isCollectHitTriangles ()
    {
        return collectHitTriangles;
    }

    public boolean isCollectLeafTriangles ()
    {
        return collectLeafTriangles;
    }

    /**
     * The lists are created on the first enable and kept when the flag is turned off, so their
     * getters still return the last contents.
     */
    public void setCollectHitTriangles (boolean b)
    {
        collectHitTriangles = b;

        if (collectHitTriangles)
        {
            if (hitCache == null)
            {
                hitCache = new ArrayList<CollisionTriangleCache> ();
                hitTris = new ArrayList<List<CollisionTriangle>> ();
            }
        }
    }

    public void setCollectLeafTriangles (boolean b)
    {
        collectLeafTriangles = b;

        if (collectLeafTriangles)
        {
            if (leafCache == null)
            {
                leafCache = new ArrayList<CollisionTriangleCache> ();
                leafTris = new ArrayList<List<CollisionTriangle>> ();
            }
        }
    }

    public List<CollisionTriangleCache> getHitCache ()
    {
        return hitCache;
    }

    public List<List<CollisionTriangle>> getHitTris ()
    {
        return hitTris;
    }

    public List<CollisionTriangleCache> getLeafCache ()
    {
        return leafCache;
    }

    public List<List<CollisionTriangle>> getLeafTris ()
    {
        return leafTris;
    }

    /**
     * Returns null until hit collection has been enabled. Otherwise it returns three new vertices
     * per hit triangle, in the order they were stored, each passed through the cache's full
     * transform.
     */
    public List<Vector3f> getHitTriangleVertices ()
    {
        if (hitTris == null)
        {
            return null;
        }

        List<Vector3f> triangles = new ArrayList<Vector3f> ();

        for (int i = 0; i < hitTris.size (); i++)
        {
            List<CollisionTriangle> tris = hitTris.get (i);

            for (int j = 0; j < tris.size (); j++)
            {
                CollisionTriangle ct = tris.get (j);
                // The triangle list at index i belongs to the cache at the same index.
                CollisionTriangleCache ctc = hitCache.get (i);
                Matrix mat = ctc.transform;

                float x = ctc.coordFloatArray[ct.vertexArrayOffset0];
                float y = ctc.coordFloatArray[ct.vertexArrayOffset0 + 1];
                float z = ctc.coordFloatArray[ct.vertexArrayOffset0 + 2];
                Vector3f vec = new Vector3f (x, y, z);
                mat.transformPoint (vec);
                triangles.add (vec);

                x = ctc.coordFloatArray[ct.vertexArrayOffset1];
                y = ctc.coordFloatArray[ct.vertexArrayOffset1 + 1];
                z = ctc.coordFloatArray[ct.vertexArrayOffset1 + 2];
                Vector3f vec1 = new Vector3f (x, y, z);
                mat.transformPoint (vec1);
                triangles.add (vec1);

                x = ctc.coordFloatArray[ct.vertexArrayOffset2];
                y = ctc.coordFloatArray[ct.vertexArrayOffset2 + 1];
                z = ctc.coordFloatArray[ct.vertexArrayOffset2 + 2];
                Vector3f vec2 = new Vector3f (x, y, z);
                mat.transformPoint (vec2);
                triangles.add (vec2);
            }
        }

        return triangles;
    }

    /**
     * Same expansion as getHitTriangleVertices, applied to every triangle recorded by leaf
     * collection.
     */
    public List<Vector3f> getPotentialTriangleVertices ()
    {
        if (leafTris == null)
        {
            return null;
        }

        List<Vector3f> triangles = new ArrayList<Vector3f> ();

        for (int i = 0; i < leafTris.size (); i++)
        {
            List<CollisionTriangle> tris = leafTris.get (i);

            for (int j = 0; j < tris.size (); j++)
            {
                CollisionTriangle ct = tris.get (j);
                CollisionTriangleCache ctc = leafCache.get (i);
                Matrix mat = ctc.transform;

                float x = ctc.coordFloatArray[ct.vertexArrayOffset0];
                float y = ctc.coordFloatArray[ct.vertexArrayOffset0 + 1];
                float z = ctc.coordFloatArray[ct.vertexArrayOffset0 + 2];
                Vector3f vec = new Vector3f (x, y, z);
                mat.transformPoint (vec);
                triangles.add (vec);

                x = ctc.coordFloatArray[ct.vertexArrayOffset1];
                y = ctc.coordFloatArray[ct.vertexArrayOffset1 + 1];
                z = ctc.coordFloatArray[ct.vertexArrayOffset1 + 2];
                Vector3f vec1 = new Vector3f (x, y, z);
                mat.transformPoint (vec1);
                triangles.add (vec1);

                x = ctc.coordFloatArray[ct.vertexArrayOffset2];
                y = ctc.coordFloatArray[ct.vertexArrayOffset2 + 1];
                z = ctc.coordFloatArray[ct.vertexArrayOffset2 + 2];
                Vector3f vec2 = new Vector3f (x, y, z);
                mat.transformPoint (vec2);
                triangles.add (vec2);
            }
        }

        return triangles;
    }

    /**
     * Returns the same list each time, for a caller to fill before passing it to processTriangle.
     */
    public List<CollisionTriangle> getOctreeLeafScratch ()
    {
        return octreeLeafScratch;
    }
}
