package com.fentaria.collision;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Collision data for a Shape: a copy of its vertex coordinates and an octree of its triangles.<br><br>
 * A hit processor should be set if this cache is to be used for anything other than intersection tests.
 * The results can be set to the transform and transform inverse in the hit processor handler.
 */
public class CollisionTriangleCache {

    /**
     * Callback object to notify that new collision information is valid and any processing required to store the information
     * should be carried out.
     */
    public static interface CacheHitProcessor {
        /**
         * When called, the object should handle the information based on how it can be used.
         */
        public void processHit();
    }
    
    
    protected VertexGeometry geometry = null;
    public float [] coordFloatArray = null;
    
    /**
     * Static array of cache references.
     */
    public static CollisionTriangleCache [] ctcArray = new CollisionTriangleCache[100];
    
    /**
     * Reference to the collision octree for this cache.
     */
    public CollisionGroup collisionGroup = null;
    
    /**
     * Inverted transform reference, if available.
     */
    public Matrix transformInverse = new Matrix();
    
    /**
     * Transform reference, if available.
     */
    public Matrix transform = new Matrix();
    
    /**
     * Any additional processor needed for the module using this system. This object should be called
     * when hits occur for the information to be useful.
     */
    public CacheHitProcessor hitProcessor = null;
    
    
    /**
     * Creates an empty cache.
     */
    public CollisionTriangleCache(){
    }
    
    /**
     * Constructor. Builds the collision data from the geometry of the input shape.
     * @param mesh The Shape to build the initial collision data from.
     */
    public CollisionTriangleCache(Shape mesh){
        
        this.geometry = mesh.getGeometry();
        
        
        
        // Buffer positions are saved here and restored at the end, so the shape's buffers are left
        // where the caller had them despite the rewinds below.
        int vertIndex = geometry.vertexBuffer.getBuffer().position();
        int indexIndex = geometry.indicesBuffer.getBuffer().position();
        
        //create coordFloatArray
        coordFloatArray = new float[geometry.vertexBuffer.getBuffer().limit()];
        // Rewind so the bulk get reads from the start; the array is sized by the limit, so it
        // takes every float up to it.
        geometry.vertexBuffer.getBuffer().rewind();
        ((FloatBuffer)geometry.vertexBuffer.getBuffer()).get(coordFloatArray);
        
        int indexCount = geometry.indicesBuffer.getBuffer().limit();
        // Integer division ignores one or two trailing indices that do not form a full triangle;
        // 10 indices give 3 triangles.
        int size = indexCount/3;
        
        short [] trianlgeIndices = new short[indexCount];
        
        geometry.indicesBuffer.getBuffer().rewind();
        ((ShortBuffer)geometry.indicesBuffer.getBuffer()).get(trianlgeIndices);
        
        // Degenerate triangles are dropped here, so the tree may hold fewer than size triangles.
        List<CollisionTriangle> triangleList = makeTriangleList(size, trianlgeIndices);
        
        // The tree must be fully built before baking, because baking discards the child lists the
        // builder reads.
        collisionGroup = buildOctoTree(this, triangleList);
        
        bakeTree(collisionGroup);
        
        geometry.vertexBuffer.getBuffer().position(vertIndex);
        geometry.indicesBuffer.getBuffer().position(indexIndex);
        
    }
    
    /**
     * Starts the hit precessing for this cache.
     * The default behavior calls the hitProcessor of this cache if one is set.
     */
    public void notifyHit(){
        // With no processor set, a hit notification does nothing.
        if(hitProcessor != null){
            hitProcessor.processHit();
        }
    }
    
    private List<CollisionTriangle> makeTriangleList(int size, short [] trianlgeIndices){
        
        List<CollisionTriangle> triangleList = new ArrayList<CollisionTriangle>();
        
        CollisionTriangle ct;
        
        
        for(int k = 0; k < size; k++){
            
            ct = new CollisionTriangle();

            // Offsets are the index times 3, for three floats per vertex; index 4 gives offset 12,
            // reading floats 12, 13 and 14.
            ct.vertexArrayOffset0 = (trianlgeIndices[k*3] & 0xFFFF)*3;
            ct.vertexArrayOffset1 = (trianlgeIndices[k*3+1] & 0xFFFF)*3;
            ct.vertexArrayOffset2 = (trianlgeIndices[k*3+2] & 0xFFFF)*3;

            // constrain length of normals
            float length = makeNormal(ct);
            // The unnormalized cross-product length is twice the triangle's area, so this keeps
            // triangles with area above 0.0005 and drops near-zero ones whose normal has no usable
            // direction.
            if(length > 0.001f){
                triangleList.add(ct);
            }else {
                System.out.println("ERROR BAD TRI IN COLLISION GEOMETRY - DROPPING - NORMAL LENGTH:= "+length);
            }
        }
        
        return triangleList;
    }
    
    private List<CollisionTriangle> makeTriangleList(int size, int [] trianlgeIndices){
        
        List<CollisionTriangle> triangleList = new ArrayList<CollisionTriangle>();
        
        CollisionTriangle ct;
        
        
        for(int k = 0; k < size; k++){
            
            ct = new CollisionTriangle();

            ct.vertexArrayOffset0 = trianlgeIndices[k*3]*3;
            ct.vertexArrayOffset1 = trianlgeIndices[k*3+1]*3;
            ct.vertexArrayOffset2 = trianlgeIndices[k*3+2]*3;

            // constrain length of normals
            float length = makeNormal(ct);
            // This overload keeps only triangles with a cross-product length above 0.9, that is an
            // area above 0.45.
            if(length > 0.9f){
                triangleList.add(ct);
            }else {
                System.out.println("ERROR BAD TRI IN COLLISION GEOMETRY - DROPPING");
            }
        }
        
        return triangleList;
    }
    
    /**
     * Access to the geometry that's part of this cache. Could be null if one wasn't set.
     * @return Geometry that was provided as part of this cache or null if one wasn't provided.
     */
    public VertexGeometry getGeometry(){
        return this.geometry;
    }
    
    /**
     * Helper method to generate a normal from a Triangle.
     * @param ct Triangle whose normal is computed and normalized in place.
     * @return Length of the normal before normalization.
     */
    public final float makeNormal(CollisionTriangle ct){
        
        int offset0 = ct.vertexArrayOffset0;
        int offset1 = ct.vertexArrayOffset1;
        int offset2 = ct.vertexArrayOffset2;
        
        // Edge vectors from vertex 0 to vertices 1 and 2; their cross product lies along the
        // normal, with its direction set by the winding order.
        tmpVec1.x = coordFloatArray[offset1] - coordFloatArray[offset0];
        tmpVec1.y = coordFloatArray[offset1+1] - coordFloatArray[offset0+1];
        tmpVec1.z = coordFloatArray[offset1+2] - coordFloatArray[offset0+2];
        
        tmpVec2.x = coordFloatArray[offset2] - coordFloatArray[offset0];
        tmpVec2.y = coordFloatArray[offset2+1] - coordFloatArray[offset0+1];
        tmpVec2.z = coordFloatArray[offset2+2] - coordFloatArray[offset0+2];
        
        // The result is written into the triangle's own normal; tmpVec1 and tmpVec2 are static and
        // shared by all caches.
        Vector3f normal = ct.normal;
        normal.cross(tmpVec1, tmpVec2);
        
        // Returns the length before normalization; edges (1,0,0) and (0,1,0) give normal (0,0,1)
        // and length 1.
        return normal.normalizeMag();
        
    }
    /**
     * Same computation as makeNormal, but prints the edge vectors and the normal before and after
     * normalization.
     */
    public final float makeNormalDebug(CollisionTriangle ct){
        
        int offset0 = ct.vertexArrayOffset0;
        int offset1 = ct.vertexArrayOffset1;
        int offset2 = ct.vertexArrayOffset2;
        
        tmpVec1.x = coordFloatArray[offset1] - coordFloatArray[offset0];
        tmpVec1.y = coordFloatArray[offset1+1] - coordFloatArray[offset0+1];
        tmpVec1.z = coordFloatArray[offset1+2] - coordFloatArray[offset0+2];
        
        tmpVec2.x = coordFloatArray[offset2] - coordFloatArray[offset0];
        tmpVec2.y = coordFloatArray[offset2+1] - coordFloatArray[offset0+1];
        tmpVec2.z = coordFloatArray[offset2+2] - coordFloatArray[offset0+2];
        
        Vector3f normal = ct.normal;
        normal.cross(tmpVec1, tmpVec2);
        System.out.println("normal:= "+normal);
        System.out.println("tmpVec1:= "+tmpVec1);
        System.out.println("tmpVec2:= "+tmpVec2);
        float mag = normal.normalizeMag();
        System.out.println("normal:= "+normal);
        System.out.println("mag:= "+mag);
        return mag;
        
    }
    
    /**
     * Populates the input triangle's bounds with computed bounds data.
     * @param ct Triangle with computed bounds.
     */
    public void computeBounds(CollisionTriangle ct) {
       
        // set up a bounding box surrounding vertex 1 as base
        ct.minX = coordFloatArray[ct.vertexArrayOffset0];
        ct.minY = coordFloatArray[ct.vertexArrayOffset0 + 1];
        ct.minZ = coordFloatArray[ct.vertexArrayOffset0 + 2];
        ct.maxX = coordFloatArray[ct.vertexArrayOffset0];
        ct.maxY = coordFloatArray[ct.vertexArrayOffset0 + 1];
        ct.maxZ = coordFloatArray[ct.vertexArrayOffset0 + 2];

        // modify bounds to include vertices 2 and 3
        if (coordFloatArray[ct.vertexArrayOffset1] < ct.minX) {
            ct.minX = coordFloatArray[ct.vertexArrayOffset1];
        }
        if (coordFloatArray[ct.vertexArrayOffset2] < ct.minX) {
            ct.minX = coordFloatArray[ct.vertexArrayOffset2];
        }
        if (coordFloatArray[ct.vertexArrayOffset1 + 1] < ct.minY) {
            ct.minY = coordFloatArray[ct.vertexArrayOffset1 + 1];
        }
        if (coordFloatArray[ct.vertexArrayOffset2 + 1] < ct.minY) {
            ct.minY = coordFloatArray[ct.vertexArrayOffset2 + 1];
        }
        if (coordFloatArray[ct.vertexArrayOffset1 + 2] < ct.minZ) {
            ct.minZ = coordFloatArray[ct.vertexArrayOffset1 + 2];
        }
        if (coordFloatArray[ct.vertexArrayOffset2 + 2] < ct.minZ) {
            ct.minZ = coordFloatArray[ct.vertexArrayOffset2 + 2];
        }        
        if (coordFloatArray[ct.vertexArrayOffset1] > ct.maxX) {
            ct.maxX = coordFloatArray[ct.vertexArrayOffset1];
        }
        if (coordFloatArray[ct.vertexArrayOffset2] > ct.maxX) {
            ct.maxX = coordFloatArray[ct.vertexArrayOffset2];
        }
        if (coordFloatArray[ct.vertexArrayOffset1 + 1] > ct.maxY) {
            ct.maxY = coordFloatArray[ct.vertexArrayOffset1 + 1];
        }
        if (coordFloatArray[ct.vertexArrayOffset2 + 1] > ct.maxY) {
            ct.maxY = coordFloatArray[ct.vertexArrayOffset2 + 1];
        }
        if (coordFloatArray[ct.vertexArrayOffset1 + 2] > ct.maxZ) {
            ct.maxZ = coordFloatArray[ct.vertexArrayOffset1 + 2];
        }
        if (coordFloatArray[ct.vertexArrayOffset2 + 2] > ct.maxZ) {
            ct.maxZ = coordFloatArray[ct.vertexArrayOffset2 + 2];
        }
    } 
    
    /**
     * Computes the center point of this triangle from the cached coordinates.
     * @param ct Triangle object for the point's test.
     * @param center Will hold the computed center point.
     */
    public void getCenterPoint (CollisionTriangle ct, Vector3f center) {

        // Vertex average; vertices (0,0,0), (3,0,0) and (0,3,0) give (1,1,0).
        center.x = (coordFloatArray[ct.vertexArrayOffset0] + 
                coordFloatArray[ct.vertexArrayOffset1] +
                coordFloatArray[ct.vertexArrayOffset2])/3.0f;
        center.y = (coordFloatArray[ct.vertexArrayOffset0+1] + 
                coordFloatArray[ct.vertexArrayOffset1+1] +
                coordFloatArray[ct.vertexArrayOffset2+1])/3.0f;
        center.z = (coordFloatArray[ct.vertexArrayOffset0+2] + 
                coordFloatArray[ct.vertexArrayOffset1+2] +
                coordFloatArray[ct.vertexArrayOffset2+2])/3.0f;

    } 
    
    /**
     * Simple method for debugging or printing to user. Stringfies the values of this triangle.
     * @param ct Which triangle to print data about.
     * @return String representation of the triangle's vertices.
     */
    public String print(CollisionTriangle ct){
       return "V0 ="+coordFloatArray[ct.vertexArrayOffset0]+" "+coordFloatArray[ct.vertexArrayOffset0+1]+" "+
        coordFloatArray[ct.vertexArrayOffset0+2]+
        " V1 ="+coordFloatArray[ct.vertexArrayOffset1]+" "+coordFloatArray[ct.vertexArrayOffset1+1]+
        " "+coordFloatArray[ct.vertexArrayOffset1+2]+" V2 ="+
        coordFloatArray[ct.vertexArrayOffset2]+" "+coordFloatArray[ct.vertexArrayOffset2+1]+" "+
        coordFloatArray[ct.vertexArrayOffset2+2];
    }
    
    /**
     * Temp. Vector for use getting normals.
     */
    protected static Vector3f tmpVec1 = new Vector3f();
    
    /**
     * Temp. Vector for use getting normals.
     */
    protected static Vector3f tmpVec2 = new Vector3f();
    
    /**
     * Builds the collision oct tree for this cache with all the triangles in the input List
     * @param ctc the cache to build the tree for
     * @param triangleArray the list of triangles specified in the input cache
     * @return the collision group constructed as part of the buildOctoTree computation
     */
    public static CollisionGroup buildOctoTree(CollisionTriangleCache ctc, List triangleArray) {
        // This is the root; every triangle goes into it first so the recursive build splits from
        // the full set.
        CollisionGroup og = new CollisionGroup();


        CollisionTriangle ct;

        int size = triangleArray.size();

        // Copy everything to a large octree group, buildOctoTree later
        for (int i = 0; i < size; i++) {
            // Triangle bounds must exist before the split, because octant sorting uses each
            // triangle's box center.
            ct = (CollisionTriangle)triangleArray.get(i);
            // Compute the bounds for the triangle object
            ctc.computeBounds(ct);
            // add it to the octree group
            og.addChild(ct);
        }


        // start building sub-node Trees
        buildOctoTree(og);

        return og;
    }
    
    /**
     * Recursively builds the collision octree for the input CollisionGroup.
     * @param og group to build the tree for
     */
    private static void buildOctoTree(CollisionGroup og) {
        
        int size = og.getChildrenListSize();
        // An empty list leaves the group's bounds at their defaults.
        if (og.getChildrenListSize() == 0) {
            return;
        }
        
        // Compute bounds for this group
        og.setBounds(og.getChild(0));
        // Seeding from the first child matters because recomputeBounds only grows the box; without
        // it the default zero bounds would stay inside.
        og.recomputeBounds();
         
        // Groups of up to 8 triangles stay as leaves of the tree.
        if (og.getChildrenListSize() < 9) {
            // if we only have 8 triangles or less then there's no use
            //   breaking this up.
            return;
        }

        // place holder variables
        int childCount = og.getChildrenListSize();
        
        CollisionGroup og1 = new CollisionGroup();
        CollisionGroup og2 = new CollisionGroup();
        CollisionGroup og3 = new CollisionGroup();
        CollisionGroup og4 = new CollisionGroup();
        CollisionGroup og5 = new CollisionGroup();
        CollisionGroup og6 = new CollisionGroup();
        CollisionGroup og7 = new CollisionGroup();
        CollisionGroup og8 = new CollisionGroup();
        
        // The split point is the center of the group's box; x from -2 to 6 splits at 2.
        float x = (og.minX + og.maxX) / 2.0f;
        float y = (og.minY + og.maxY) / 2.0f;
        float z = (og.minZ + og.maxZ) / 2.0f;

        CollisionTriangle leaf;
        
        // sort each triangle into an octant by the center of its bounds
        for (int i = 0; i < size; i++) {
            //get the group, and break out some values
            leaf = (CollisionTriangle)og.getChild(i);
            
            float centerX = (leaf.minX + leaf.maxX) / 2.0f;
            float centerY = (leaf.minY + leaf.maxY) / 2.0f;
            float centerZ = (leaf.minZ + leaf.maxZ) / 2.0f;

            // Strict comparisons send a center lying exactly on a split plane to the lower side,
            // so each triangle lands in exactly one octant. addChild also repoints the triangle's
            // parent to its octant group.
            if (centerX > x) {
                if (centerY > y) {
                    if (centerZ > z) {
                        og1.addChild(leaf);
                    }
                    else {
                        og2.addChild(leaf);
                    }
                } 
                else {
                    if (centerZ > z) {
                        og3.addChild(leaf);
                    }
                    else {
                        og4.addChild(leaf);
                    }
                }
            }
            else { // centerX <= x (left side)
                if (centerY > y) {
                    if (centerZ > z) {
                        og5.addChild(leaf);
                    }
                    else {
                        og6.addChild(leaf);
                    }
                }
                else {
                    if (centerZ > z) {
                        og7.addChild(leaf);
                    }
                    else { // centerZ <= z
                        og8.addChild(leaf);
                    }
                }
            }
        }
        
        // release all nodes in main group, they've been transferred
        //   to sub groups if needed.  We'll build back as needed.
        og.clearChildren();
        
        // build sub-trees based on sub-groups; a sub-group that received every
        //   child is not split further
        if (og1.getChildrenListSize() > 0) {
            // Sorting must finish and the list be cleared before subgroups are added, or triangles
            // would remain beside their octant groups.
            og.addChild(og1);
            // When every child lands in one octant, that octant has the same box and would split
            // the same way again, so recursion stops here rather than repeating forever.
            if (childCount == og1.getChildrenListSize()) {
                System.out.println("Error: entire set 1 passed through!");
                finishCollisionGroup(og1);
            }
            else 
                buildOctoTree(og1);
        }
        if (og2.getChildrenListSize() > 0) {
            og.addChild(og2);
            if (childCount == og2.getChildrenListSize()) {
                System.out.println("Error: entire set 2 passed through!");
                finishCollisionGroup(og2);
            }
            else 
                buildOctoTree(og2);
        }
        if (og3.getChildrenListSize() > 0) {
            og.addChild(og3);
            if (childCount == og3.getChildrenListSize()) {
                System.out.println("Error: entire set 3 passed through!");
                finishCollisionGroup(og3);
            }
            else 
                buildOctoTree(og3);
        }
        if (og4.getChildrenListSize() > 0) {
            og.addChild(og4);
            if (childCount == og4.getChildrenListSize()) {
                System.out.println("Error: entire set 4 passed through!");
                finishCollisionGroup(og4);
            }
            else 
                buildOctoTree(og4);
        }
        if (og5.getChildrenListSize() > 0) {
            og.addChild(og5);
            if (childCount == og5.getChildrenListSize()) {
                System.out.println("Error: entire set 5 passed through!");
                finishCollisionGroup(og5);
            }
            else 
                buildOctoTree(og5);
        }
        if (og6.getChildrenListSize() > 0) {
            og.addChild(og6);
            if (childCount == og6.getChildrenListSize()) {
                System.out.println("Error: entire set 6 passed through!");
                finishCollisionGroup(og6);
            }
            else 
                buildOctoTree(og6);
        }
        if (og7.getChildrenListSize() > 0) {
            og.addChild(og7);
            if (childCount == og7.getChildrenListSize()) {
                System.out.println("Error: entire set 7 passed through!");
                finishCollisionGroup(og7);
            }
            else 
                buildOctoTree(og7);
        }
        if (og8.getChildrenListSize() > 0) {
            og.addChild(og8);
            if (childCount == og8.getChildrenListSize()) {
                System.out.println("Error: entire set 8 passed through! ");
                finishCollisionGroup(og8);
            }
            else 
                buildOctoTree(og8);
        }
    }
    
    /**
     * BuildOctoTree helper method for debug purposes.
     * Recomputes bounds and stops the subdivision of the group.
     * @param og The CollisionGroup that doesn't need any further work!
     */
    private static void finishCollisionGroup(CollisionGroup og){
        // Gives the unsplit group bounds from its children; such a group keeps more than 8
        // triangles as direct leaves.
        og.setBounds(og.getChild(0));
        og.recomputeBounds();
        System.out.println("Error: set size = "+og.getChildrenListSize());
    }
    
    /**
     * Bakes all nodes of the input tree by converting the list of children
     * to an array. Any future updates to the list will not be propagated to
     * the array or vice versa!
     * @param og The collision group to start the baking process from.
     */
    public static void bakeTree(CollisionGroup og){
        int size = og.getChildrenListSize();
        // Children are baked before this group, since bake nulls the list this loop reads.
        for (int i = 0; i < size; i++) {
            CollisionNode node = og.getChild(i);
            // group node type
            if(node.type == 0){
                // Only type 0 nodes are cast to CollisionGroup; triangles have no list to bake.
                bakeTree((CollisionGroup)node);
            }
        }
        
        og.bake();
        
    }
    
}// end CollisionTriangleCache
