package com.fentaria.collision;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * The hits of one pick ray on one {@link CollisionComponent}: the triangles,
 * bounding spheres and joints it crossed, and the hit closest to the ray
 * origin. See {@link PickResultImpl}.
 */
public interface PickResult
{
    /**
     * Add a hit triangle and the point where the ray crossed it.
     * 
     * @param v0 First vertex of the triangle.
     * @param v1 Second vertex of the triangle.
     * @param v2 Third vertex of the triangle.
     * @param loc Point where the ray hit the triangle.
     */
    public void addPickedTriangle (Vector3f v0, Vector3f v1, Vector3f v2,
            Vector3f loc);

    /**
     * Add a bounding sphere hit by the ray. Its center counts as the hit point.
     * 
     * @param sphere The sphere that was hit.
     */
    public void addPickedSphere (SphereBounds sphere);

    /**
     * @return The first sphere added, or null if no sphere was hit.
     */
    public SphereBounds getPickedSphere ();

    /**
     * Copy center and radius of the first sphere added into the given sphere.
     * Nothing is copied when no sphere was hit.
     * 
     * @param sphere Receives the sphere data.
     */
    public void getPickedSphere (SphereBounds sphere);

    /**
     * @return All spheres hit, in the order they were added.
     */
    public List<SphereBounds> getPickedSpheres ();

    /**
     * @return The vertices of the hit triangles, three entries per triangle.
     */
    public List<Vector3f> getPickedTriangles ();

    /**
     * @return The hit point of each triangle, one entry per triangle.
     */
    public List<Vector3f> getPickedTriangleLocations ();

    /**
     * Add a joint hit by the ray. Its world translation counts as the hit point.
     * 
     * @param joint The joint that was hit.
     */
    public void addPickedJoint (JointNode joint);

    /**
     * @return All joints hit, in the order they were added.
     */
    public List<JointNode> getPickedJoints ();

    /**
     * @return Distance from the ray origin to the closest hit, or -1 when
     *         nothing was added.
     */
    public float getDistance ();

    /**
     * @return The closest hit point.
     */
    public Vector3f getPosition ();

    /**
     * @return The collision component that was picked.
     */
    public CollisionComponent getCollisionComponent ();

    /**
     * The results of one pick, one {@link PickResult} per picked collision
     * component. See {@link PickCollectionImpl}.
     */
    public static interface PickResultCollection
    {
        public void addPickResult (PickResult pd);

        /**
         * Insert a result at index i, shifting later results up by one.
         */
        public void addPickResult (int i, PickResult pd);

        public void removePickResult (PickResult pd);

        public int size ();

        public PickResult get (int i);

        public void clear ();

        /**
         * @return The direction of the pick ray, or null if not known.
         */
        public Vector3f getRayDirection ();

        /**
         * @return The origin of the pick ray, or null if not known.
         */
        public Vector3f getRayOrigin ();
    }

    /**
     * Receives the results of a deferred pick, such as {@code Cosmic.pick}.
     */
    public static interface PickResultsListener
    {
        /**
         * Called once with every result of the pick; the collection may be empty.
         * 
         * @param results The results of the pick.
         */
        public void onPick (PickResultCollection results);
    }
}
