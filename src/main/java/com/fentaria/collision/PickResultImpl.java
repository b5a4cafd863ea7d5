/*
 * Records what one pick hit on a single collision component (triangles, spheres and joints) and
 * keeps the hit position nearest to the ray origin given at construction. Each add method stores
 * its item and then passes a position to checkClosest, which updates closestRange and
 * closestPosition when that position is nearer than any seen so far. Until the first add,
 * getDistance returns the -1 sentinel. The list getters hand out the internal lists themselves, so
 * callers see later additions.
 */
package com.fentaria.collision;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public final class PickResultImpl implements PickResult
{
    /**
     * Sentinel meaning no position has been checked yet; checkClosest compares against exactly -1
     * to detect its first call.
     */
    private float closestRange = -1.0f;
    private Vector3f closestPosition = new Vector3f ();
    /**
     * The constructors set this from the caller's vector rather than keeping the caller's
     * reference.
     */
    private Vector3f rayOrigin = new Vector3f ();
    private CollisionComponent cc = null;

    /**
     * Flat vertex list, three entries per triangle: triangle k is entries 3k to 3k+2, and its hit
     * point is entry k of pickedTriangleLocations.
     */
    private List<Vector3f> pickedTriangles = new ArrayList<Vector3f> ();
    private List<Vector3f> pickedTriangleLocations = new ArrayList<Vector3f> ();
    private List<SphereBounds> pickedSpheres = new ArrayList<SphereBounds> ();
    private List<JointNode> pickedJoints = new ArrayList<JointNode> ();

    /**
     * Scratch vector reused by addPickedJoint; checkClosest copies from it with set, so reusing it
     * on the next call does not change the stored closest position.
     */
    Vector3f tmpVec = new Vector3f ();

    public PickResultImpl(CollisionComponent cc, Vector3f rayOrigin)
    {
        this.cc = cc;
        this.rayOrigin.set (rayOrigin);
    }

    public PickResultImpl(CollisionComponent cc, Vector3f rayOrigin,
            SphereBounds sphere)
    {
        this.cc = cc;
        this.rayOrigin.set (rayOrigin);
        // The sphere's center becomes the first candidate for the closest position.
        addPickedSphere (sphere);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#addPickedTriangle(Vector3f, Vector3f,
     *      Vector3f, Vector3f)
     */
    public void addPickedTriangle (Vector3f v0, Vector3f v1, Vector3f v2,
            Vector3f loc)
    {
        pickedTriangles.add (v0);
        pickedTriangles.add (v1);
        pickedTriangles.add (v2);
        pickedTriangleLocations.add (loc);
        checkClosest (loc);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#addPickedSphere(SphereBounds)
     */
    public void addPickedSphere (SphereBounds sphere)
    {
        pickedSpheres.add (sphere);
        // Range is measured to the sphere's center, not to its surface.
        checkClosest (sphere.getCenter (new Vector3f ()));
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedSphere()
     */
    public SphereBounds getPickedSphere ()
    {
        // With several spheres, this returns the first one added, not the nearest one.
        if (!pickedSpheres.isEmpty ())
        {
            return (pickedSpheres.get (0));
        }
        return (null);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedSphere(SphereBounds)
     */
    public void getPickedSphere (SphereBounds sphere)
    {
        if (!pickedSpheres.isEmpty ())
        {
            sphere.setCenter (pickedSpheres.get (0).center);
            sphere.setRadius (pickedSpheres.get (0).radius);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedSpheres()
     */
    public List<SphereBounds> getPickedSpheres ()
    {
        return (pickedSpheres);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedTriangles()
     */
    public List<Vector3f> getPickedTriangles ()
    {
        return (pickedTriangles);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedTriangleLocations()
     */
    public List<Vector3f> getPickedTriangleLocations ()
    {
        return (pickedTriangleLocations);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#addPickedJoint(JointNode)
     */
    public void addPickedJoint (JointNode joint)
    {
        pickedJoints.add (joint);
        // A joint's position is the translation of its world matrix.
        checkClosest (joint.getTransform ().getWorldMatrix ().getTranslation (
                tmpVec));
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPickedJoints()
     */
    public List<JointNode> getPickedJoints ()
    {
        return (pickedJoints);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getDistance()
     */
    public float getDistance ()
    {
        return (closestRange);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getPosition()
     */
    public Vector3f getPosition ()
    {
        return closestPosition;
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult#getCollisionComponent()
     */
    public CollisionComponent getCollisionComponent ()
    {
        return (cc);
    }

    private void checkClosest (Vector3f pos)
    {
        // The first position is taken unconditionally. Example: with origin (0,0,0), a first hit
        // at (3,4,0) sets range 5. A later hit at (0,0,2) has range 2 and replaces it. An equal
        // range keeps the earlier position.
        if (closestRange == -1.0f)
        {
            this.closestRange = pos.distance (rayOrigin);
            this.closestPosition.set (pos);
        }
        else
        {
            float range = pos.distance (rayOrigin);
            if (range < closestRange)
            {
                this.closestRange = range;
                this.closestPosition.set (pos);
            }
        }
    }
}
