package com.fentaria.collision;

import com.fentaria.vecmath.Vector3f;

/**
 * Triangle leaf of the collision octree. The vertex data is referenced by offsets
 * into the coordinate array of the owning CollisionTriangleCache.
 */
public class CollisionTriangle extends CollisionNode {
    
    /**
     * Offset of the first vertex in the coordinate array.
     */
    public int vertexArrayOffset0 = -1;
    
    /**
     * Offset of the second vertex in the coordinate array.
     */
    public int vertexArrayOffset1 = -1;
    
    /**
     * Offset of the third vertex in the coordinate array.
     */
    public int vertexArrayOffset2 = -1;
    
   /**
     * Normalized normal for this triangle.
     */
    public Vector3f normal = null;
    
    /**
     * User Data.  This is a way to provide for a quicker way to link colliding triangels to 
     * the objects they belong to.
     */
    public Object userData = null;
    
    /**
     * Constructor. Creates an empty triangle node.
     */
    public CollisionTriangle(){
    	// Offsets stay -1 until set; they index floats, not vertices, so vertex 5 sits at offset
    	// 15.
    	super();
    	// triangle node type
    	this.type = 1;
    	
    	// Allocated here because makeNormal writes the normal into this vector in place.
    	this.normal = new Vector3f();
    }
 
    /**
    * Provides a simple view of this leaf's most important data.
    */
    public String toString(){
    	return "Indices: "+this.vertexArrayOffset0+" "+this.vertexArrayOffset1+" "+this.vertexArrayOffset2+
    		" Normal: "+this.normal;
    }
}
