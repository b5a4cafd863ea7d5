package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene graph visiting class for managing IMI Collision
 */

public class BoundsVisitor implements SceneGraphTraverser.NodeVisitor {

	private Node currentNode = null;
	private Node parentGroup = null;
	
	private boolean collided = false;
	private int totalNodesVisited = 0;
	
	/**
	 * Collects the cache of every hit shape across traversals until reset clears it.
	 */
	private List<CollisionTriangleCache> hitList = new ArrayList<CollisionTriangleCache>();
	
	private SphereBounds checkBounds = null;
	private Vector3f currentBoundsCenter = new Vector3f();
	private float currentBoundsRadius = 0.0f;
	private float radiusScalar = 1.0f;  
    
	/**
	 * Public Constructor
	 */
	public BoundsVisitor(){
	}
	
	// javadoc inherited from interface
	public boolean visitEnter(Node node) {
		totalNodesVisited++;
		currentNode = node;
		
		if(currentNode.bounds == null){
			System.out.println("Node with null bounds: "+node.getName());
			return true;
		}
		currentBoundsCenter.set(currentNode.bounds.center);
		// The radius is scaled by the look-ahead multiplier; a radius of 2 with a multiplier of
		// 1.5 gives 3.
		currentBoundsRadius = currentNode.bounds.radius * radiusScalar;

		boolean processSubGraph = false;
		
		// checkBounds must be set through setBoundsSource before traversal. A positive result
		// counts as overlap, and only then are this node's children visited.
		if(checkBounds.aabbThenDistanceSquaredTest(currentNode.bounds) > 0.0f){
        	parentGroup = node;
			processSubGraph = true;
		}
		
		return processSubGraph;
	}

	// javadoc inherited from interface
	public boolean visitLeave(Node node) {
		return true;
	}

	// javadoc inherited from interface
	public boolean visit(ShapeNode meshNode) {
		boolean retValue = true;

		if(meshNode.isCollidable()){
			currentNode = meshNode;
			totalNodesVisited++;

			currentBoundsCenter.set(currentNode.bounds.center);
			currentBoundsRadius = currentNode.bounds.radius * radiusScalar;        

			//compute AABB then distance test against the check bounds
			if(this.checkBounds.aabbThenDistanceSquaredTest(meshNode.bounds) > 0.0f){

				// Adds this shape's collision cache to hitList for the later triangle tests.
				CollisionUtil.getCollisionCache(meshNode, hitList);

				collided = true;
			} else {
				retValue = false;
			}		
		} else {
			retValue = false;
		}

		return retValue;
	}
	
	/**
	 * Resets the visitor to prepare for a new set of checks.
	 */
	public void reset(){
		collided = false;
		totalNodesVisited = 0;
		// The same list object is returned by getHitList, so callers holding it see it emptied
		// here.
		hitList.clear();
	}
	
	/**
	 * Sets the bounds to check against the visited nodes for collision tests.
	 * @param _checkBounds The bounds to check from
	 */
	public void setBoundsSource(SphereBounds _checkBounds){
		// The reference is kept, so later changes to the passed bounds affect subsequent tests.
		checkBounds = _checkBounds;
	}
	
	/**
	 * Sets the size of the look ahead or radius scalar. Default = 1.0
	 * @param radiusScalar New radius scalar.
 	 */
	public void setLookAheadRadiusMult(float radiusScalar){
		this.radiusScalar = radiusScalar;
	}
	
	/**
	 * Number of nodes visited by the visitor.
	 * @return Total number of nodes the visitor encountered during the visit.
	 */
	public int getTotalNodesVisited(){
		return totalNodesVisited;
	}
	
	/**
	 * Returns if the check bounds collided with anything in the scene.  
	 * If so, then this method will return true
	 * @return True if the check bounds collided with anything in the scene, false if it didn't.
	 */
	public boolean isCollided(){
		return collided;
	}
	
	/**
	 * Returns a List of the collision caches of all collidable shapes that were hit.
	 * @return The List of the hit CollisionTriangleCaches.
	 */
	public List<CollisionTriangleCache> getHitList(){
		return hitList;
	}
}
