/*
 * Provides collision queries over octree-organized collision nodes: ray and box traversals that
 * gather triangle leaves, and a sphere-versus-triangle test that also computes a push-out
 * correction. It also has 3D and 2D parametric point-in-triangle tests, per-node cache setup, and
 * axis-aligned box and sphere overlap checks. Traversals recurse from a CollisionGroup through
 * childrenArray, treating node type 0 as a group and type 1 as a triangle leaf. Working vectors
 * and the ray box are static fields reused across calls, so each call must finish before the next
 * starts. Optional counters, enabled by Cosmic.masterDebug, record traversal depth, node visits
 * and call counts.
 */
package com.fentaria.collision;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * This class contains collision helpers such as. . 
 * collecting octree leafs hit by a CollisionNode or a Ray
 * Sphere to CollisionTriangle
 * barycentric coordinates of a point in a triangle
 * bounding box tests
 */
public final class CollisionUtil
{
    /**
     * Counters change only when stats is true; resetStats zeroes them and dumpStats prints them to
     * standard output.
     */
    private static int deepestLevelStat = 0;
    /**
     * Counts node visits plus accepted leaves, so a leaf can be counted twice in one traversal.
     */
    private static int nodeCountStat = 0;
    private static int isInTriCountCallCount = 0;
    private static int getProjectedIntersectCallCount = 0;

    public static final void resetStats()
    {
        isInTriCountCallCount = 0;
        getProjectedIntersectCallCount = 0;
        nodeCountStat = 0;
        deepestLevelStat = 0;
    }

    public static final void dumpStats()
    {
        System.out.println("CollisionUtil: STATS: nodeCountStat " + nodeCountStat);
        System.out.println("CollisionUtil: STATS: deepestLevelStat " + deepestLevelStat);
        System.out.println("CollisionUtil: STATS: getProjectedIntersectCallCount " + getProjectedIntersectCallCount);
        System.out.println("CollisionUtil: STATS: isInTriCountCallCount " + isInTriCountCallCount);
    }

    /**
     * Entry point at depth 0; collectedTris receives leaf nodes whose bounds the ray hits, added
     * as CollisionNode without a cast to CollisionTriangle.
     */
    public static final void collectPickingOcttreeLeafs(Ray ray, CollisionGroup cg, List collectedTris)
    {
        collectPickingOcttreeLeafs(0, ray, cg, collectedTris);
    }

    private static final void collectPickingOcttreeLeafs(int level, Ray ray, CollisionGroup cg, List collectedTris)
    {
        if ((stats) && (level > deepestLevelStat))
        {
            deepestLevelStat = level;
        }
        if (stats)
        {
            nodeCountStat++;
        }
        // Children are examined only when the ray hits this group's bounds, which prunes whole
        // subtrees.
        if (isCollide(ray, cg))
        {
            int size = cg.childrenArray.length;
            for (int i = 0; i < size; ++i)
            {
                CollisionNode node = cg.childrenArray[i];
                // type 0 is a group node, type 1 a triangle leaf
                if (node.type == 0)
                {
                    CollisionGroup group = (CollisionGroup) node;
                    collectPickingOcttreeLeafs(level + 1, ray, group, collectedTris);
                }
                else if (node.type == 1)
                {
                    if (stats)
                    {
                        nodeCountStat++;
                    }
                    // The shared box was last loaded by isCollide for this group. Overwriting it
                    // is fine because each load is followed by its intersect test before a
                    // recursion or another leaf loads it again.
                    box.set(node.minX, node.minY, node.minZ, node.maxX, node.maxY, node.maxZ);
                    if (box.intersect(ray.getOrigin(), ray.getDirection(), null))
                    {
                        collectedTris.add(node);
                    }
                }
            }
        } //END: if(isCollide(ray,cg) == true)
    }

    /**
     * Starts the overlap traversal at depth 0 with og as the root. The test is inclusive, so boxes
     * that only touch on a face still count.
     */
    public static final void collectOctreeLeafs(CollisionNode cNode, CollisionGroup og, List<CollisionTriangle> ll)
    {
        collectOcttreeLeafs(0, cNode, og, ll);
    }

    private static final void collectOcttreeLeafsOld(int level, CollisionNode cNode, CollisionGroup og, List<CollisionTriangle> ll)
    {
        if (stats)
        {
            if (level > deepestLevelStat)
            {
                deepestLevelStat = level;
            }
            nodeCountStat++;
        }
        if ((cNode.minX <= og.maxX) && (cNode.minY <= og.maxY) && (cNode.minZ <= og.maxZ) && (cNode.maxX >= og.minX)
                && (cNode.maxY >= og.minY) && (cNode.maxZ >= og.minZ))
        {

            int size = og.childrenArray.length;
            CollisionNode node;
            for (int i = 0; i < size; ++i)
            {
                node = og.childrenArray[i];
                if (node.type == 0)
                {
                    CollisionGroup group = (CollisionGroup) node;
                    // Descends through collectOcttreeLeafs, so deeper levels use that method's
                    // per-node overlap test.
                    collectOcttreeLeafs(level + 1, cNode, group, ll);

                }
                else if (node.type == 1)
                {
                    if (stats)
                    {
                        nodeCountStat++;
                    }
                    if ((cNode.minX <= og.maxX) && (cNode.minY <= og.maxY) && (cNode.minZ <= og.maxZ)
                            && (cNode.maxX >= og.minX) && (cNode.maxY >= og.minY) && (cNode.maxZ >= og.minZ))
                    {
                        ll.add((CollisionTriangle) node);
                    }
                }
            }
        } //END: if(isCollide(cNode,og) == true)
    }

    // recursively collects every triangle leaf whose bounds overlap cNode
    private static final void collectOcttreeLeafs(int level, CollisionNode cNode, CollisionNode og, List<CollisionTriangle> ll)
    {
        if (stats)
        {
            if (level > deepestLevelStat)
            {
                deepestLevelStat = level;
            }
            nodeCountStat++;
        }
        // Overlap with og is tested before its type is looked at. A missing group prunes its
        // subtree, and a leaf is added only when its own bounds overlap; for example, cNode
        // x-range [0,1] and a leaf at [1,2] overlap because touching counts.
        if ((cNode.minX <= og.maxX) && (cNode.minY <= og.maxY) && (cNode.minZ <= og.maxZ) && (cNode.maxX >= og.minX)
                && (cNode.maxY >= og.minY) && (cNode.maxZ >= og.minZ))
        {
            if (og.type == 0)
            {
                CollisionGroup group = (CollisionGroup) og;
                int size = group.childrenArray.length;
                for (int i = 0; i < size; ++i)
                {
                    collectOcttreeLeafs(level + 1, cNode, group.childrenArray[i], ll);
                }
            }
            else if (og.type == 1)
            {
                if (stats)
                {
                    nodeCountStat++;
                }
                // The cast requires type 1 nodes to be CollisionTriangle instances; nodes with any
                // other type value are neither descended into nor added.
                ll.add((CollisionTriangle) og);
            }
        } //END: if(isCollide(cNode,og) == true)
    }

    /**
     * Collision test for sphere against Collision Triangle
     * the call sequence is
     * 
     * 1) look first if the sphere reaches the tri plane
     * 2) if yes , test if the sphere center projected on the plane is in the tri
     * 3) if yes, the correction pushes the sphere out along the normal
     * 4) if no ,test if the sphere intersects the edges,
     * 5) if no, test the sphere against the vertices
     * 
     * Returns 1 on collision with correction filled in, 0 otherwise.
     */
    public static final int collideSphereToTriangleAndCorrection(float[] coordFloatArray, CollisionTriangle ct, Vector3f sphereCenter, float radius,
            Vector3f correction, Vector2f texCoord, boolean forceNegativeCollision)
    {
        if (stats)
        {
            getProjectedIntersectCallCount++;
        }
        float distanceFromPoint = 0f;
        boolean collided = false;
        Vector3f normal = ct.normal;
        int ctvertexArrayOffset0 = ct.vertexArrayOffset0;
        int ctvertexArrayOffset1 = ct.vertexArrayOffset1;
        int ctvertexArrayOffset2 = ct.vertexArrayOffset2;

        tmpVertTri0.x = coordFloatArray[ctvertexArrayOffset0];
        tmpVertTri0.y = coordFloatArray[ctvertexArrayOffset0 + 1];
        tmpVertTri0.z = coordFloatArray[ctvertexArrayOffset0 + 2];

        if (collided == false && coordFloatArray != null)
        {
            // Signed distance from the center to the triangle plane along normal, a true distance
            // if normal has unit length, and positive on the side normal points to. For example,
            // normal (0,0,1), vert0 at z=0 and a center at z=0.3 give 0.3.
            distanceFromPoint = normal.x * sphereCenter.x
                    + normal.y * sphereCenter.y
                    + normal.z * sphereCenter.z
                    - (normal.x * tmpVertTri0.x
                    + normal.y * tmpVertTri0.y
                    + normal.z * tmpVertTri0.z);
        }

        // With forceNegativeCollision false, centers more than radius behind the plane are
        // rejected. When it is true, or radius is 0 or less, only the distance > radius test
        // applies, so a center far behind the plane still goes on to the triangle test.
        if ((forceNegativeCollision == false) && (radius > 0) && (distanceFromPoint < -radius))
        {
            collided = false;
        }
        else if (distanceFromPoint > radius)
        {
            collided = false;
        }
        else
        {
            // collision found but we need to check if we are in the correct triangle
            dir.x = normal.x * distanceFromPoint;
            dir.y = normal.y * distanceFromPoint;
            dir.z = normal.z * distanceFromPoint;

            // correction temporarily holds the center projected onto the plane, which isInTri
            // tests; in the example above, center (x, y, 0.3) projects to (x, y, 0).
            correction.x = sphereCenter.x - dir.x;
            correction.y = sphereCenter.y - dir.y;
            correction.z = sphereCenter.z - dir.z;

            tmpVertTri1.x = coordFloatArray[ctvertexArrayOffset1];
            tmpVertTri1.y = coordFloatArray[ctvertexArrayOffset1 + 1];
            tmpVertTri1.z = coordFloatArray[ctvertexArrayOffset1 + 2];

            tmpVertTri2.x = coordFloatArray[ctvertexArrayOffset2];
            tmpVertTri2.y = coordFloatArray[ctvertexArrayOffset2 + 1];
            tmpVertTri2.z = coordFloatArray[ctvertexArrayOffset2 + 2];

            // Only the result type is used here; texCoord is filled when the projected point lies
            // inside.
            int type = isInTri(tmpVertTri0, tmpVertTri1, tmpVertTri2, correction, texCoord);

            if (type == 1)
            {
                // Push along the normal so the sphere just touches the plane: with distance 0.3
                // and radius 0.5, fixMag is 0.2 and correction is (0, 0, 0.2).
                float fixMag = radius - distanceFromPoint;

                correction.x = normal.x * fixMag;
                correction.y = normal.y * fixMag;
                correction.z = normal.z * fixMag;

                collided = true;
                // Not near edge. return found collision
            }
            else
            {
                // outside of triangle edge.
                // if dist to nearest point is less than radius, collision
                // else, no collision

                for (int v = 0; v < 3; v++)
                {

                    Vector3f localVert1 = null;
                    Vector3f localVert2 = null;
                    if (v == 0)
                    {
                        localVert1 = tmpVertTri0;
                        localVert2 = tmpVertTri1;
                    }
                    else if (v == 1)
                    {
                        localVert1 = tmpVertTri1;
                        localVert2 = tmpVertTri2;
                    }
                    else if (v == 2)
                    {
                        localVert1 = tmpVertTri2;
                        localVert2 = tmpVertTri0;
                    }

                    // Edges are taken in the order v0-v1, v1-v2, v2-v0, and the first edge within
                    // radius wins through the break.
                    edge1.x = localVert2.x - localVert1.x;
                    edge1.y = localVert2.y - localVert1.y;
                    edge1.z = localVert2.z - localVert1.z;
                    float edgeMag = (edge1.x * edge1.x + edge1.y * edge1.y + edge1.z * edge1.z);

                    toVec1.x = sphereCenter.x - localVert1.x;
                    toVec1.y = sphereCenter.y - localVert1.y;
                    toVec1.z = sphereCenter.z - localVert1.z;
                    float dot = (edge1.x * toVec1.x + edge1.y * toVec1.y + edge1.z * toVec1.z);
                    // dot becomes the fraction along the edge where the center's foot point falls;
                    // for example, edge (0,0,0)-(2,0,0) and center (0.5,0.4,0) give 1/4 = 0.25.
                    dot = dot / edgeMag;

                    // Only foot points strictly between the two vertices count; the ends are left
                    // to the vertex checks below.
                    if ((dot > 0) && (dot < 1))
                    {
                        edge1.x *= dot;
                        edge1.y *= dot;
                        edge1.z *= dot;
                        projPt.x = localVert1.x + edge1.x;
                        projPt.y = localVert1.y + edge1.y;
                        projPt.z = localVert1.z + edge1.z;
                        toVec1.x = sphereCenter.x - projPt.x;
                        toVec1.y = sphereCenter.y - projPt.y;
                        toVec1.z = sphereCenter.z - projPt.z;
                        float magSquared = toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z;
                        // Compared as squares so the square root is taken only on a hit.
                        if (magSquared <= radius * radius)
                        {
                            float mag = (float) Math.sqrt(magSquared);
                            // The unit direction from the edge point to the center, scaled to the
                            // overlap: distance 0.4 and radius 0.5 give a correction of length 0.1
                            // pointing away from the edge.
                            toVec1.scale(1 / mag);
                            toVec1.scale(radius - mag);
                            correction.x = toVec1.x;
                            correction.y = toVec1.y;
                            correction.z = toVec1.z;
                            collided = true;
                            break;
                        }
                    }
                } // end of for loop

                // Vertices are tried in the order 0, 1, 2, and the first within radius sets the
                // correction, computed as for edges. If none is within radius, 0 is returned and
                // correction still holds the projected point.
                if (collided == false)
                {
                    toVec1.x = sphereCenter.x - tmpVertTri0.x;
                    toVec1.y = sphereCenter.y - tmpVertTri0.y;
                    toVec1.z = sphereCenter.z - tmpVertTri0.z;
                    float magSquared = toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z;
                    if (magSquared <= radius * radius)
                    {
                        float mag = (float) Math.sqrt(magSquared);
                        toVec1.scale(1 / mag);
                        toVec1.scale(radius - mag);
                        correction.set(toVec1);
                        collided = true;
                    }
                    else
                    {
                        toVec1.x = sphereCenter.x - tmpVertTri1.x;
                        toVec1.y = sphereCenter.y - tmpVertTri1.y;
                        toVec1.z = sphereCenter.z - tmpVertTri1.z;
                        magSquared = toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z;
                        if (magSquared <= radius * radius)
                        {
                            float mag = (float) Math.sqrt(magSquared);
                            toVec1.scale(1 / mag);
                            toVec1.scale(radius - mag);
                            correction.set(toVec1);
                            collided = true;
                        }
                        else
                        {
                            toVec1.x = sphereCenter.x - tmpVertTri2.x;
                            toVec1.y = sphereCenter.y - tmpVertTri2.y;
                            toVec1.z = sphereCenter.z - tmpVertTri2.z;
                            magSquared = toVec1.x * toVec1.x + toVec1.y * toVec1.y + toVec1.z * toVec1.z;
                            if (magSquared <= radius * radius)
                            {
                                float mag = (float) Math.sqrt(magSquared);
                                toVec1.scale(1 / mag);
                                toVec1.scale(radius - mag);
                                correction.set(toVec1);
                                collided = true;
                            }
                        }
                    }
                }
            }
        }
        return (collided == true) ? 1 : 0;
    }

    // **********************************************************************************
    /**
     * returnValue
     * 0 no collision
     * 1 point inside tri
     */
    public static final int isInTri(Vector3f vert0, Vector3f vert1, Vector3f vert2, Vector3f point, Vector2f texCoord)
    {
        if (stats)
        {
            isInTriCountCallCount++;
        }

        // Solves point - vert0 = s*u + t*v through dot products with u and v, so the point should
        // lie in the triangle plane; s weights vert1 and t weights vert2.
        u.x = vert1.x - vert0.x;
        u.y = vert1.y - vert0.y;
        u.z = vert1.z - vert0.z;


        v.x = vert2.x - vert0.x;
        v.y = vert2.y - vert0.y;
        v.z = vert2.z - vert0.z;

        float uu = (u.x * u.x + u.y * u.y + u.z * u.z);
        float uv = (u.x * v.x + u.y * v.y + u.z * v.z);
        float vv = (v.x * v.x + v.y * v.y + v.z * v.z);

        w.x = point.x - vert0.x;
        w.y = point.y - vert0.y;
        w.z = point.z - vert0.z;
        float wu = (w.x * u.x + w.y * u.y + w.z * u.z);
        float wv = (w.x * v.x + w.y * v.y + w.z * v.z);

        // D is zero when u and v are parallel, which makes the reciprocal below infinite.
        float D = uv * uv - uu * vv;

        // get and test parametric coords
        float inverseD = 1.0f / D;
        float s = (uv * wv - vv * wu) * inverseD;
        // Worked case: vert0 (0,0,0), vert1 (1,0,0), vert2 (0,1,0) and point (0.25,0.25,0) give
        // uu=vv=1, uv=0, wu=wv=0.25, D=-1 and s=t=0.25. Since s+t=0.5, 1 is returned with texCoord
        // (0.25, 0.25); points on an edge also count as inside.
        if ((s < 0.0) || (s > 1.0))
        {
            return 0;
        }
        float t = (uv * wu - uu * wv) * inverseD;
        if ((t < 0.0) || ((s + t) > 1.0))
        {
            return 0;
        }

        // setting texture coordinates.
        if (texCoord != null)
        {
            texCoord.x = s;
            texCoord.y = t;
        }

        return 1;
    }
    //*********************************************************************************

    // Returns 1 if point lies in the 2D triangle vert0, vert1, vert2 and
    // fills texCoord with its parametric coords, 0 otherwise.
    public static final int getBarycentricCoords(Vector2f vert0, Vector2f vert1, Vector2f vert2, Vector2f point, Vector2f texCoord)
    {

        // The same solve as isInTri but in 2D, using the static u2d, v2d and w2d scratch vectors.
        u2d.set(vert1);
        u2d.sub(vert0);
        v2d.set(vert2);
        v2d.sub(vert0);

        float uu = u2d.dot(u2d);
        float uv = u2d.dot(v2d);
        float vv = v2d.dot(v2d);

        w2d.set(point);
        w2d.sub(vert0);
        float wu = w2d.dot(u2d);
        float wv = w2d.dot(v2d);

        float D = uv * uv - uu * vv;

        // get and test parametric coords
        float inverseD = 1.0f / D;
        float s = (uv * wv - vv * wu) * inverseD;
        if ((s < 0.0) || (s > 1.0))
        {
            return 0;
        }
        float t = (uv * wu - uu * wv) * inverseD;
        if ((t < 0.0) || ((s + t) > 1.0))
        {
            return 0;
        }

        // setting texture coordinates.
        if (texCoord != null)
        {
            texCoord.x = s;
            texCoord.y = t;
        }
        return 1;
    }

    /**
     * Takes precomputed edges u2d = vert1 - vert0 and v2d = vert2 - vert0, which shadow the static
     * fields of the same names, so only the static w2d is written. This lets many points be tested
     * against one triangle without recomputing edges.
     */
    public static final int getBarycentricCoordsFromEdges(Vector2f vert0, Vector2f u2d, Vector2f v2d, Vector2f point, Vector2f texCoord)
    {
        float u2dx = u2d.x;
        float u2dy = u2d.y;
        float v2dx = v2d.x;
        float v2dy = v2d.y;
        float uu = (u2dx * u2dx + u2dy * u2dy);
        float uv = (u2dx * v2dx + u2dy * v2dy);
        float vv = (v2dx * v2dx + v2dy * v2dy);

        w2d.x = point.x - vert0.x;
        w2d.y = point.y - vert0.y;
        float wu = (w2d.x * u2dx + w2d.y * u2dy);
        float wv = (w2d.x * v2dx + w2d.y * v2dy);

        float D = uv * uv - uu * vv;

        // get and test parametric coords
        float inverseD = 1.0f / D;
        float s = (uv * wv - vv * wu) * inverseD;
        if ((s < 0.0) || (s > 1.0))
        {
            return 0;
        }
        float t = (uv * wu - uu * wv) * inverseD;
        if ((t < 0.0) || ((s + t) > 1.0))
        {
            return 0;
        }

        // setting texture coordinates.
        if (texCoord != null)
        {
            texCoord.x = s;
            texCoord.y = t;
        }
        return 1;
    }

    /**
     * Builds a CollisionTriangleCache from the node's shape the first time and stores it on the
     * node. Every call then refreshes the cache's world matrix and inverse and appends it to
     * ctList, so calling twice for one node adds the same cache twice.
     */
    public static final void getCollisionCache(ShapeNode meshNode, List<CollisionTriangleCache> ctList)
    {
        CollisionTriangleCache triCache = (CollisionTriangleCache) meshNode.getCollisionCache();
        if (triCache == null)
        {
            Shape triMesh = meshNode.getShape();
            triCache = new CollisionTriangleCache(triMesh);
            triCache.hitProcessor = meshNode.hitProcessor;
            meshNode.setCollisionCache(triCache);
        }
        
        Matrix transform = meshNode.getTransform().getWorldMatrix();

        triCache.transform.set(transform);
        triCache.transformInverse.set(transform);
        // collectTriangles uses this inverse to bring a world-space sphere into the mesh's local
        // space.
        triCache.transformInverse.invert();

        ctList.add(triCache);
    }
    
    // *************************************************************************
    // **
    // ** BOUNDING BOX COLLISION TESTING
    // **
    // *************************************************************************
    public static boolean isCollide(Vector3f min1, Vector3f max1, Vector3f min2, Vector3f max2)
    {
        // Inclusive overlap on all three axes; touching faces count as a collision.
        return ((min1.x <= max2.x) && (min1.y <= max2.y) && (min1.z <= max2.z) && (max1.x >= min2.x) && (max1.y >= min2.y) && (max1.z >= min2.z));
    }

    public static boolean isCollide(float min1x, float min1y, float min1z, float max1x, float max1y, float max1z, float min2x, float min2y, float min2z, float max2x, float max2y, float max2z)
    {
        return ((min1x <= max2x) && (min1y <= max2y) && (min1z <= max2z) && (max1x >= min2x) && (max1y >= min2y) && (max1z >= min2z));
    }

    public static boolean isCollide(CollisionNode cn1, CollisionNode cn2)
    {
        return ((cn1.minX <= cn2.maxX) && (cn1.minY <= cn2.maxY) && (cn1.minZ <= cn2.maxZ) && (cn1.maxX >= cn2.minX) && (cn1.maxY >= cn2.minY) && (cn1.maxZ >= cn2.minZ));
    }

    // Returns the squared distance between the two sphere centers if the spheres
    // overlap, -1 otherwise.
    public final static float aabbThenDistanceSquaredTest(float x, float y, float z, float radius1, float xx, float yy, float zz,
            float radius2)
    {
        // A box rejection with strict bounds runs first, then an exact squared-distance test. For
        // example, centers (0,0,0) and (1.5,0,0) with radii 1 and 1 give 2.25, below 4, so 2.25 is
        // returned, while centers exactly 2 apart give -1 because both tests are strict.
        float distanceSquared = -1;

        if ((((x - radius1 < xx + radius2) && (z - radius1 < zz + radius2)) && (x + radius1 > xx - radius2)
                && (z + radius1 > zz - radius2)) && (y + radius1 > yy - radius2) && (y - radius1 < yy + radius2))
        {
            // bounds check passed
            float toRadius = radius1 + radius2;
            float dx1 = x - xx;
            float dy1 = y - yy;
            float dz1 = z - zz;
            distanceSquared = dx1 * dx1 + dy1 * dy1 + dz1 * dz1;

            if (distanceSquared < (toRadius) * (toRadius))
            {
                return distanceSquared;
            }
        }
        return -1;
    }

    public static final boolean isCollide(Ray ray, CollisionGroup cg)
    {
        // Loads the shared box with the group's bounds and returns whether the ray intersects it;
        // the picking traversal uses this to prune groups.
        box.set(cg.minX, cg.minY, cg.minZ, cg.maxX, cg.maxY, cg.maxZ);
        return box.intersect(ray.getOrigin(), ray.getDirection(), null);
    }

    // ******** Temp Vector Data Members to Avoid Allocations .. these make the methods not thread safe
    private static final Vector3f edge1 = new Vector3f();
    private static final Vector3f toVec1 = new Vector3f();

    private static final Vector3f projPt = new Vector3f();
    private static final Vector3f dir = new Vector3f();

    /**
     * Edge and offset vectors for isInTri.
     */
    private static final Vector3f u = new Vector3f();
    private static final Vector3f v = new Vector3f();
    private static final Vector3f w = new Vector3f();

    /**
     * Triangle corners copied from coordFloatArray by collideSphereToTriangleAndCorrection.
     */
    private static final Vector3f tmpVertTri0 = new Vector3f();
    private static final Vector3f tmpVertTri1 = new Vector3f();
    private static final Vector3f tmpVertTri2 = new Vector3f();

    // shared scratch bounds for the ray test
    private static final BoxBounds box = new BoxBounds();
    /**
     * Read once when the class loads, so later changes to Cosmic.masterDebug do not switch the
     * counters.
     */
    private static final boolean stats = Cosmic.masterDebug;

    /**
     * 2D scratch for getBarycentricCoords; getBarycentricCoordsFromEdges writes only w2d.
     */
    private static Vector2f u2d = new Vector2f();
    private static Vector2f v2d = new Vector2f();
    private static Vector2f w2d = new Vector2f();

}
