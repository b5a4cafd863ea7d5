/*
 * Gathers, for one sphere query, the triangle caches whose octree triangles overlap the sphere,
 * and turns those hits into world-space vertex lists. setCollectHitTriangles or deserialization
 * allocates the slot array. collectTriangles then fills slots from a list of caches through
 * CollisionUtil.collectOctreeLeafs, getHitTriangleVertices reads them back, and reset rewinds the
 * count. The scratch vectors and the query node are static, so every instance shares them.
 */
package com.fentaria.collision;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the results of a collision test: the triangle caches that were hit and the triangles
 * collected from each of them.
 * 
 * The hit cache fields are public because the collision code accesses them directly.
 */
public final class CollisionTriangleResult implements Serializable
{
    // ************************************************************************************************************
    // ************************************************************************************************************
    // ***
    // *** APPLICATION LEVEL COLLISION TEST / RESULTS
    // ***
    // ************************************************************************************************************
    // ************************************************************************************************************

    private transient boolean collided = false;

    /**
     * Pairs one hit cache with its overlapping triangles; hitTris may be longer than the number of
     * hits, with a null after the last filled entry.
     */
    public static class HitCache
    {
        public CollisionTriangleCache hitCache = null;
        public CollisionTriangle[] hitTris = null;
    }
    /**
     * Slots are reused between queries, so only the first hitCacheArrayCount entries belong to the
     * current results. The array stays null until setCollectHitTriangles or readObject runs.
     */
    public transient HitCache[] hitCacheArray = null;
    public transient int hitCacheArrayCount = 0;

    /**
     * This is the only non-transient instance field, so it is all that defaultWriteObject stores.
     */
    private ArrayList<CollisionTriangle> collectedHitTris = new ArrayList<>();

    /**
     * setCollectHitTriangles must run first, because hits go into its preallocated slots, which grow when full. The
     * count is not cleared here, so hits append to earlier ones until reset().
     */
    public boolean collectTriangles(List hitList, SphereBounds sphereBounds)
    {
        // Cleared on each call, so the return value says whether this call added a slot, even
        // though earlier slots stay counted.
        collided = false;

        int listSize = hitList.size();
        int loopCount = 0;
        for (int listCount = loopCount++; listCount  < listSize; listCount ++)
        {
            // The raw list must hold only CollisionTriangleCache objects, or this cast throws
            // ClassCastException.
            CollisionTriangleCache ctc = (CollisionTriangleCache) hitList.get(listCount);
            CollisionGroup cg = ctc.collisionGroup;
            // The world-space sphere center and the max corner of its bounds are moved into the
            // cache's local space, and their difference gives a local extent, so the query sits in
            // the same frame as the octree bounds.
            sphereCenter.set(sphereBounds.center);
            sphereCorner.set(sphereBounds.getMax());
            ctc.transformInverse.transformPoint(sphereCenter);
            ctc.transformInverse.transformPoint(sphereCorner);
            sphereCorner.sub(sphereCenter);
            
            // The largest absolute component sets the query size; for example, a local corner
            // minus center of (0.5, -2, 1) gives 2.
            collisionNode.setExtents(sphereCenter, sphereCorner.getMaxAbs());

            // collect all of the tris at the leaf node that collide
            collectedOctreeLeafs.clear();
            CollisionUtil.collectOctreeLeafs(collisionNode, cg, collectedOctreeLeafs);
            if (collectedOctreeLeafs.size() > 0)
            {
                // Grow before writing, so a full array of 100 becomes 200 and the slot at index
                // 100 exists.
                if (hitCacheArrayCount == hitCacheArray.length)
                {
                    growHitCacheArray();
                }
                hitCacheArray[hitCacheArrayCount].hitCache = ctc;
                // List.toArray reuses the slot's old array when it is large enough and sets the
                // element after the last hit to null. For example, an old 5-element array with 3
                // new hits gets null at index 3, which is where getHitTriangleVertices stops.
                hitCacheArray[hitCacheArrayCount].hitTris = collectedOctreeLeafs.toArray(hitCacheArray[hitCacheArrayCount].hitTris);
                hitCacheArrayCount++;
                collided = true;
            }
        }

        return collided;
    }
    
    public void setCollided(boolean collided)
    {
        this.collided = collided;
    }

    public boolean isCollided()
    {
        return this.collided;
    }

    public void reset()
    {
        // Only the count is rewound; the next hits overwrite the slot contents.
        this.hitCacheArrayCount = 0;
    }

    private void growHitCacheArray()
    {
        int oldLength = hitCacheArray.length;
        hitCacheArray = Arrays.copyOf(hitCacheArray, oldLength * 2);
        // New slots get an empty array, so the toArray call in collectTriangles always has a
        // non-null array to fill.
        for (int i = oldLength; i < hitCacheArray.length; i++)
        {
            hitCacheArray[i] = new HitCache();
            hitCacheArray[i].hitTris = new CollisionTriangle[0];
        }
    }
    
    /**
     * The flag is not read. The call only allocates 100 slots the first time and leaves an
     * existing array and count untouched.
     */
    public void setCollectHitTriangles(boolean collectHitTriangles)
    {
        if (hitCacheArray == null)
        {
            hitCacheArray = new HitCache[100];
            for (int i = 0; i < hitCacheArray.length; i++)
            {
                hitCacheArray[i] = new HitCache();
                hitCacheArray[i].hitTris = new CollisionTriangle[0];
            }
        }
    }

    /**
     * Clears triangles and appends three world-space vertices per hit triangle, reading x, y and z
     * at each vertex offset and mapping them through the cache's transform. Returns null, with the
     * list untouched, when no slot array exists.
     */
    public List<Vector3f> getHitTriangleVertices(List<Vector3f> triangles)
    {
        if(hitCacheArray != null)
        {
            triangles.clear();
            for(int i = 0;i<hitCacheArrayCount;i++)
            {
            	CollisionTriangle[] tris = hitCacheArray[i].hitTris;
                // A null array ends the slot loop and a null triangle ends the triangle loop,
                // since a null marks where the filled part stops.
                if(tris != null)
                {
	            	for(int j = 0;j<tris.length;j++)
	            	{
	            		CollisionTriangle ct = tris[j];
	            		if (ct != null)
	            		{
		            		CollisionTriangleCache ctc = hitCacheArray[i].hitCache;
		
		            		Matrix mat = ctc.transform;
		            		float x = ctc.coordFloatArray[ct.vertexArrayOffset0];
		                    float y = ctc.coordFloatArray[ct.vertexArrayOffset0+1];
		                    float z = ctc.coordFloatArray[ct.vertexArrayOffset0+2];
		                    Vector3f vec = new Vector3f(x,y,z);
		                    mat.transformPoint(vec);
		                    triangles.add(vec);
		
		                    x = ctc.coordFloatArray[ct.vertexArrayOffset1];
		                    y = ctc.coordFloatArray[ct.vertexArrayOffset1+1];
		                    z = ctc.coordFloatArray[ct.vertexArrayOffset1+2];
		
		                    vec = new Vector3f(x,y,z);
		                    mat.transformPoint(vec);
		                    triangles.add(vec);
		
		                    x = ctc.coordFloatArray[ct.vertexArrayOffset2];
		                    y = ctc.coordFloatArray[ct.vertexArrayOffset2+1];
		                    z = ctc.coordFloatArray[ct.vertexArrayOffset2+2];

		                    vec = new Vector3f(x,y,z);
		                    mat.transformPoint(vec);
		                    triangles.add(vec);
	            		}
	            		else
	            			break;
	            	}
                }
                else
                	break;
            }
            return triangles;
        }
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The slot array is transient, so it is rebuilt here with 100 fresh slots; the transient
        // count comes back as 0.
        setCollectHitTriangles(true);
    }
    
    private static float sphereRadius;
    /**
     * Scratch values shared by every instance; collectTriangles overwrites them for each cache.
     */
    private static Vector3f sphereCenter = new Vector3f();
    private static Vector3f sphereCorner = new Vector3f();

    private static List<CollisionTriangle> collectedOctreeLeafs = new ArrayList<>();
    private static CollisionNode collisionNode = new CollisionNode();
}
