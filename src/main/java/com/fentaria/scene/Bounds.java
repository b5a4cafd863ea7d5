package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * The base class for Bounds objects.
 */
public abstract class Bounds
    implements Serializable
  {

    /**
     * A fixed id keeps serialized bounds readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set to true to ignore collisions and culling.
     */
    protected boolean infiniteBounds = false;
    /**
     * The minimum bounds values.
     */
    protected final Vector3f min = new Vector3f();
    /**
     * The maximum bounds values.
     */
    protected final Vector3f max = new Vector3f();
    /**
     * The center point of the bounds.
     */
    public final Vector3f center = new Vector3f();
    /**
     * The radius of the bounds.
     */
    public float radius = 0.0f;

    /**
     * Get the infinite state of the bounds.
     * A bounds that is infinitely large with not be used for collision testing nor for rendering culling.  In effect the object containing it will be rendereded every time it is in view.
     *
     * @return true if infinite bounds is true
     */
    public boolean isInfiniteBounds()
      {
        return infiniteBounds;
      }

    /**
     * Set the bounds as infinitely large.
     * A bounds that is infinitely large with not be used for collision testing nor for rendering culling.  In effect the object containing it will be rendereded every time it is in view.
     *
     * @param set infinite size of bounds
     */
    public void setInfiniteBounds(boolean set)
      {
        infiniteBounds = set;
      }

    /**
     * Get the center point of the bounds.
     *
     * @return the center point
     */
    public Vector3f getCenter()
      {
        // Returns the live field; changing it changes these bounds.
        return center;
      }

    /**
     * Get the center point of the bounds.
     *
     * @param center copy the center bounds into this vector
     * @return the center bounds
     */
    public Vector3f getCenter(Vector3f center)
      {
        center.set(this.center);
        return center;
      }

    /**
     * Get the minimum bounds values.
     *
     * @return the minimum bounds
     */
    public Vector3f getMin()
      {
        // Live field, as with getCenter().
        return min;
      }

    /**
     * Get the minimum bounds values.
     *
     * @param min a vector to save the minimum bounds result in
     */
    public void getMin(Vector3f min)
      {
        min.set(this.min);
      }

    /**
     * Get the maximum bounds values.
     *
     * @return the maximum bounds values
     */
    public Vector3f getMax()
      {
        // Live field, as with getCenter().
        return max;
      }

    /**
     * Get the maximum bounds values.
     *
     * @param max a vector to save the maximum bounds result in
     */
    public void getMax(Vector3f max)
      {
        // Copies into the caller's vector, leaving this bounds' own field unshared.
        max.x = this.max.x;
        max.y = this.max.y;
        max.z = this.max.z;
      }

    /**
     * Perform a sphere vs. sphere test to see if two bounds are colliding with each other.
     * This is a faster test with less accuracy than the more thorough bounds/trinagle collision tests.  You may want to use this test more often rather than the more costly tests when ray casting and collisions.
     *
     * @param check the other bounds
     * @return true if the bounds are colliding
     */
    public boolean isSphereColliding(Bounds check)
      {
        // Starts true so that infinite bounds on either side always count as colliding.
        boolean isColliding = true;

        if(!isInfiniteBounds() && !check.isInfiniteBounds())
        {
          // Squared distances avoid a square root.
          float distanceSqr = center.distanceSquared(check.center);
          float sumRadi = radius + check.radius;

          // Touching spheres do not collide, and a NaN distance counts as apart. Example: radii 1
          // and 2 with centers 3 apart give 9 against 9, so no collision.
          if(!(distanceSqr < sumRadi * sumRadi))
          {
            isColliding = false;
          }
        }


        return isColliding;
      }

    /**
     * Adds one bounds to the bounds.
     * Combines the two bounds to form a new bounds.  The new bounds should contain both bounds.  Either infinite bounds objects are encountered then the resulting bounds should be of infinite size.
     *
     * @param add the bounds to add
     */
    public abstract void combine(Bounds add);

    /**
     * Combines the bounds with a single point, expanding the bounds to contain that point.
     *
     * @param point the point to combine with the bounds
     */
    public abstract void combine(Vector3f point);

    /**
     * Adds one bounds to the bounds.
     * Combines this bounds with the multiple other bounds.  The result bounds should contain all bounds.  Either infinite bounds objects are encountered then the resulting bounds should be of infinite size.
     *
     * @param bounds the other bounds to combine with this bounds
     */
    public abstract void combine(Bounds[] bounds);

    /**
     * Combine this bounds several points giving a tight bounds around those points.
     *
     * @param points
     */
    public abstract void combine(Vector3f[] points);

    /**
     * Set the bounds to the same size as another bounds.
     * This is similar to java clone except it stores the resulting values direclty in this bounds object, it doesn't generate a new object.
     *
     * @param source the bounds to copy, do not pass in null or an empty bounds (one that hasn't been generated) 
     */
    public abstract void set(Bounds source);

    /**
     * Use to apply the matrix tranformation to this bounds and give a new bounds that describes how the origional shape was transformed.
     * For example a sphere would be rotated but it would still be a sphere even after rotation.  However a bounding box could be rotated off its (local) axis.  When this happens the box needs to be transformed and then wrapped up in a new tight fitting box defined as local axis.
     *
     * @param m the transform to apply to the bounds
     */
    public abstract void transform(Matrix m);
  }
