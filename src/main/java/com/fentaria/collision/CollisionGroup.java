package com.fentaria.collision;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple group of CollisionNode objects. <BR>
 * <STRONG>StartUpdate Notes:</STRONG><BR>
 * Bounds are computed once from <B>ALL</B> the children. This data can be recomputed in O(n) where n is
 * the number of children in this group.<BR>
 * A list needs to be built and baked before it becomes available. Once baked, further code should treat
 * the list as a system array and will not be able to reorder it again.
 */
public class CollisionGroup extends CollisionNode {
    
    /**
     * The internal array representing the group. Null until baked.
     */
    public CollisionNode [] childrenArray = null;
	/**
	 * Holds children in insertion order until bake, after which it is null and only the array
	 * accessors apply.
	 */
	private List<CollisionNode> children = new ArrayList<CollisionNode>(0);
    /**
     * Flag that determines if this group has been baked and the list is no longer
     * needed.
     */
    private boolean baked = false;
    
    /**
     * Constructor. Creates a new empty group.
     */
    public CollisionGroup () {
        // Type 0 marks a group; bakeTree relies on it to decide which children to recurse into.
        super();
        // group node type
        type = 0;
    }
    
    /**
     * Appends a child to the end of this group's list and sets this group as its parent.
     * @param cn Collision node to add.
     */
    public void addChild (CollisionNode cn) {
        this.children.add(cn);
        // The parent link lets recomputeBoundsToRoot walk up to the root.
        cn.parent = this;
    }
    
    /**
     * Number of children in the list.
     * @return The length of the list.
     */
    public int getChildrenListSize(){
        return this.children.size();
    }
    
    /**
     * Number of children in the array.
     * @return The length of this group.
     */
    public int getChildrenArrayLength(){
        // childrenArray is null until bake is called.
        return this.childrenArray.length;
    }

        /**
         * Return child's "index" in the list but may no longer be indexable in the array.
         * @param index "index" into the list that this child was added. May no longer be valid for the array.
         * @return The requested CollisionNode from the list.
         */
        public CollisionNode getChild (int index) {
            return this.children.get(index);
        }
        
    
    /**
     * Returns child's specified index in the array. No longer related to any list.
     * @param index The direct index into the array of children.
     * @return The CollisionNode at the specified array location.
     */
    public CollisionNode getArrayChild(int index){
                return childrenArray[index];
        }
    
    /**
     * Removes all children from the list. Must not be baked yet.
     */
    public void clearChildren () {
        this.children.clear();
    }
    
    /**
     * Rational recompute method. Only constrains bounds to take into account the children's
     * bounds. If the children were changed and the bounding volume should be smaller, then 
     * this method does not accomplish this. Any child added which increases the bounds must
     * propagate automatically up the tree.<BR>
     * This method is only worthwhile after a large number of children have changed or moved
     * a great distance in which case the bounds could be considered off.
     */
    public void recomputeBounds () {
        // Recompute baked arrays, if applicable
        if (this.baked) {
            // Once baked the list is null, so the check below returns right after the array pass.
            recomputeBakedBounds();
        }
        
        // Recompute the unbaked list's bounds, if applicable
        if (children == null || children.isEmpty()) {
            return;
        }
        
        // Reconstruct bounds from all children with this group.
        int childrenSize = children.size();
        for (int i = 0; i < childrenSize; i++) {
            // combineBounds only grows this box, so the group must already be seeded from a child;
            // otherwise the default zero bounds keep the origin inside the box.
            CollisionNode node = getChild(i);
            // grow group to include node
            combineBounds(node);
        }
        
    }
    
    /**
     * Rational recompute method. Only constrains bounds to take into account the children's
     * bounds. If the children were changed and the bounding volume should be smaller, then 
     * this method does not accomplish this. Any child added which increases the bounds must
     * propagate automatically up the tree.<BR>
     * This method is only worthwhile after a large number of children have changed or moved
     * a great distance in which case the bounds could be considered off.
     */
    public void recomputeBakedBounds () {
        
        if(!this.baked){
            // Falls back to the list pass when not yet baked; the two methods never loop, because
            // recomputeBounds only calls back here when baked.
            recomputeBounds();
        }
        
        
        // Recompute the arrays bounds, if applicable
        if (childrenArray == null || childrenArray.length == 0) {
            return;
        }
        
        // Reconstruct bounds from all children with this group.
        int childrenSize = childrenArray.length;
        for (int i = 0; i < childrenSize; i++) {
            CollisionNode node = childrenArray[i];
            // grow group to include node
            combineBounds(node);
        }
        
    }
    
    /**
     * Recomputes bounds of this node and travels backwards up the tree
     * recomputing bound on all the parents back to the root of the tree.
     */
    public void recomputeBoundsToRoot(){
        recomputeBounds();
        if (parent != null) {
            // Each parent recombines all of its children, including this one, so growth reaches
            // the root; recursion depth equals tree depth.
            parent.recomputeBoundsToRoot();
        }
    }
    
    /**
     * Forces this group to switch from the list to the internal array representation.
     * This is a MANDATORY step for this group to start processing updates!
     */
    public void bake(){
        // Create array
        Object [] objects = this.children.toArray();
        // The array keeps the list's order, so array index i matches insertion index i at bake
        // time. Call bake once per group; a second call finds the list already null.
        this.childrenArray = new CollisionNode[objects.length];
        for (int i = 0; i < objects.length; i++) {
            this.childrenArray[i] = (CollisionNode)objects[i];
            
        }
        // Kill list
        this.children = null;
        
        // Set baked
        this.baked = true;
                
    }
}
