package com.fentaria.collision;

import com.fentaria.vecmath.Vector3f;

import java.util.LinkedList;

/**
 * A class used to collect up all the pick results obtained from a pick.
 */
public final class PickCollectionImpl implements PickResult.PickResultCollection
{
    /**
     * Both stay null when the no-argument constructor is used, and the getters then return null.
     */
    Vector3f rayOrigin = null;
    Vector3f rayDirection = null;

    /**
     * Raw list: get casts each entry to PickResult, so only PickResult objects may be added.
     * Insertion order is kept.
     */
    private LinkedList pickResults = new LinkedList ();

    /**
     * Create an unused result list. Used internally.
     * 
     */
    public PickCollectionImpl ()
    {
    }

    public PickCollectionImpl (Vector3f rayOrigin, Vector3f rayDirection)
    {
        // The caller's vectors are kept by reference, not copied, so later changes to them show
        // through the getters.
        this.rayOrigin = rayOrigin;
        this.rayDirection = rayDirection;
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#addPickResult(PickResult)
     */
    public void addPickResult (PickResult pd)
    {
        pickResults.add (pd);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#addPickResult(int, PickResult)
     */
    public void addPickResult (int i, PickResult pd)
    {
        // Inserting at i shifts the entry at i and all later entries up by one.
        pickResults.add (i, pd);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#removePickResult(PickResult)
     */
    public void removePickResult (PickResult pd)
    {
        // Removes only the first equal entry, and does nothing if pd is absent.
        pickResults.remove (pd);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#size()
     */
    public int size ()
    {
        return (pickResults.size ());
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#get(int)
     */
    public PickResult get (int i)
    {
        return ((PickResult) pickResults.get (i));
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#clear()
     */
    public void clear ()
    {
        pickResults.clear ();
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#getRayDirection()
     */
    public Vector3f getRayDirection ()
    {
        return (rayDirection);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PickResult.PickResultCollection#getRayOrigin()
     */
    public Vector3f getRayOrigin ()
    {
        return (rayOrigin);
    }
}
