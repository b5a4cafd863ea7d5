package com.fentaria.collision;

import com.fentaria.vecmath.Vector3f;

/**
 * This is a node that is used in an Octree calculation during collision tests.<BR>
 * The node can either be a group or a triangle. If the node is a triangle then it represents a face of a Shape
 * it can be thought of as a Leaf in the octree or a triangle primitive. If it's a group, then it is an internal node
 * of the tree.
 */
public class CollisionNode {
    
    /**
     * Parent node of this node. May be null if this node is the root of the octree.
     */
    public CollisionGroup parent = null;
    /**
     * Maximum X coord of the bounds rectangular prism for this node.
     */
    public float maxX;
    /**
     * Maximum Y coord of the bounds rectangular prism for this node.
     */
    public float maxY;
    /**
     * Maximum Z coord of the bounds rectangular prism for this node.
     */
    public float maxZ;
    /**
     * Minimum X coord of the bounds rectangular prism for this node.
     */
    public float minX;
    /**
     * Minimum Y coord of the bounds rectangular prism for this node.
     */
    public float minY;
    /**
     * Minimum Z coord of the bounds rectangular prism for this node.
     */
    public float minZ;
    /**
     * The type of this node: 0 for a group, 1 for a triangle. Used instead of instanceof.
     */
    public int type = 0;
    
    /**
     * Fills in the bounds of this node as a cube around a position.
     * @param pos the center position
     * @param radius half the edge length of the cube
     */
    public void setExtents(Vector3f pos, float radius){
    	// Example: pos (1, 2, 3) with radius 0.5 gives min (0.5, 1.5, 2.5) and max (1.5, 2.5,
    	// 3.5).
    	this.minX = pos.x - radius;
    	this.minY = pos.y - radius;
    	this.minZ = pos.z - radius;
    	this.maxX = pos.x + radius;
    	this.maxY = pos.y + radius;
    	this.maxZ = pos.z + radius;
    }
   
    /**
     * Copies all the bounds from the input node to this node.
     * @param cn The node to copy bounds from.
     */
    public void setBounds (CollisionNode cn) {
        // Used to seed a box before combineBounds, which can only grow it.
        this.minX = cn.minX;
        this.minY = cn.minY;
        this.minZ = cn.minZ;
        this.maxX = cn.maxX;
        this.maxY = cn.maxY;
        this.maxZ = cn.maxZ;
    }
    
    /**
     * Grows the bounds of this node to include the bounds of the input node.
     * @param cn The node to blend bounds with.
     */
    public void combineBounds (CollisionNode cn) {
        // Bounds only ever grow here; x from 0 to 2 combined with -1 to 1 gives -1 to 2. A node
        // whose bounds were never set starts at all zeros, so the result still contains the
        // origin.
        if (cn.minX < this.minX) {
            this.minX = cn.minX;
        }
        if (cn.minY < this.minY) {
            this.minY = cn.minY;
        }
        if (cn.minZ < this.minZ) {
            this.minZ = cn.minZ;
        }
        if (cn.maxX > this.maxX) {
            this.maxX = cn.maxX;
        }
        if (cn.maxY > this.maxY) {
            this.maxY = cn.maxY;
        }
        if (cn.maxZ > this.maxZ) {
            this.maxZ = cn.maxZ;
        }
    }
    
}
