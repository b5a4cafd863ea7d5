package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * This class/visitor is used by the picking utility. It tests node bounds
 * against the ray and collects the collision caches of the shapes that are hit.
 * 
 */
public final class PickingVisitor implements SceneGraphTraverser.NodeVisitor
{
    private Ray ray = new Ray ();

    private boolean collided = false;

    private int totalNodesVisited = 0;

    private List<CollisionTriangleCache> hitList = new ArrayList<CollisionTriangleCache> ();

    /**
     * Test the bounds against the ray, if there is a hit, then we continue down
     * the graph.
     */
    public boolean visitEnter (Node node)
    {
        // Counts inner nodes here and shape nodes in visit.
        totalNodesVisited++;

        SphereBounds bounds = node.getBounds ();
        // Returning false makes the traverser skip this node's children.
        return (ray.intersects (bounds.center, bounds.radius));
    }

    public boolean visitLeave (Node node)
    {
        return (true);
    }

    /**
     * Collect the collision cache for the shape if its bounds are hit by the
     * ray.
     */
    public boolean visit (ShapeNode meshNode)
    {
        totalNodesVisited++;
        boolean hit = true;

        SphereBounds bounds = meshNode.getBounds ();

        if (ray.intersects (bounds.center, bounds.radius))
        {
            // Appends the collision caches of the hit shape. Caches from earlier shapes stay in
            // the list.
            CollisionUtil.getCollisionCache (meshNode, hitList);
            collided = true;
        }
        else
        {
            hit = false;
        }

        return (hit);
    }

    /**
     * Clears the results but keeps the ray.
     */
    public void reset ()
    {
        this.collided = false;
        this.totalNodesVisited = 0;
        hitList.clear ();
    }

    public List<CollisionTriangleCache> getHitList ()
    {
        return (hitList);
    }

    public void setRay (Vector3f origin, Vector3f direction)
    {
        ray.setOrigin (origin);
        ray.setDirection (direction);
    }

    public boolean isCollided ()
    {
        return (collided);
    }

    public Ray getRay ()
    {
        return (ray);
    }

    public int getTotalNodesVisited ()
    {
        return (totalNodesVisited);
    }
}
