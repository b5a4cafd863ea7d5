/*
 * Builds and edits a flat polygon outline or an open path made of a vertex array, edges that index
 * into it, an ordered vertexIndices list, one face normal and a color. The builders (set from a
 * point list, makeQuad, makeRightTriangle) fill the vertices and edges, then call computeNormal
 * and only after that setVertexNormals, which copies the finished normal onto the edge endpoints.
 * The transform, scale and UV methods change vertices in place, and populateMesh turns the set
 * into one MeshPolygon by walking vertexIndices. Edges usually share the set's vertexArray;
 * set(EdgeSet) and transform point them back at it after copying.
 */
package com.fentaria.scene.geometry;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

public final class
EdgeSet {

    Edge [] edge = null;

    /**
     * Final, so copies write into it with set() instead of replacing the object.
     */
    final Vector3f normal = new Vector3f();

    GeometryVertex [] vertexArray = null;

    int [] vertexIndices = null; // indices into vertexArray

    /**
     * Passed into every vertex the builders create and onto the polygon in populateMesh.
     */
    int color = 0;

    float totalLength = 0f;




    /**
     * All arrays stay null until set, makeQuad or makeRightTriangle fills them; most methods throw
     * on a set in this state.
     */
    public EdgeSet() {}




    /**
    * constructor.  Use when you know how many edges the polygon will have.
    */
    public EdgeSet(int aNumEdges) {

        // Only the edge slots are created, all null; vertexArray and vertexIndices stay null.
        edge = new Edge[aNumEdges];
    }




    /**
    * Copy Constructor.
    */
    public EdgeSet(EdgeSet aEdgeSet) {

        this.set(aEdgeSet);
    }




    /**
    * constructs an EdgeSet object from a list of points
    *
    * @param edgePath list of points for the edge path.
    * @param vertexColor vertex color for the edge path.
    */
    public EdgeSet(ArrayList<Vector3f> edgePath, int vertexColor) {

        // The color must be assigned first, because set(edgePath) passes it into each new
        // GeometryVertex; done the other way round, the vertices would get color 0.
        color  = vertexColor;

        this.set(edgePath);
    }




    /**
     * Vertices are added in vertexIndices order, so a quad passes five vertices, the last
     * repeating the first. Normal, middle and color are set only after every vertex has been
     * added.
     */
    public void populateMesh(PolygonMesh aMesh) {

        MeshPolygon lPoly = new MeshPolygon(aMesh);

        for (int i=0; i < vertexIndices.length; ++i) {

            lPoly.addVertex(vertexArray[vertexIndices[i]].populateMesh(aMesh));
        }

        lPoly.calculateNormal();

        lPoly.calculateMiddle();

        lPoly.setColor(color);

        aMesh.addPolygon(lPoly);
    }




    /**
    * deep-copies the contents of aSrc into this edge set.
    */
    public void set(EdgeSet aSrc) {

        // When aSrc holds null for an array, this set keeps its own current array for that field.
        if (aSrc.edge != null) {

            edge = new Edge[aSrc.edge.length];

            for (int i=0; i < edge.length; ++i) {

                // Each copied edge is pointed at this set's copied vertexArray below, when aSrc
                // has one.
                edge[i] = new Edge(aSrc.edge[i]);
            }
        }

        normal.set(aSrc.normal);

        if (aSrc.vertexArray != null) {

            vertexArray = new GeometryVertex[aSrc.vertexArray.length];

            for (int i=0; i < vertexArray.length; ++i) {

                vertexArray[i] = new GeometryVertex(aSrc.vertexArray[i]);
            }

            // The edge != null guard covers a source that has vertices but no edges.
            for (int i=0; edge != null && i < edge.length; ++i) {

                edge[i].vertexArray = vertexArray;
            }
        }

        if (aSrc.vertexIndices != null) {

            vertexIndices = new int[aSrc.vertexIndices.length];

            for (int i=0; i < vertexIndices.length; ++i) {

                vertexIndices[i] = aSrc.vertexIndices[i];
            }
        }

        totalLength = aSrc.totalLength;

        color = aSrc.color;
    }




    /**
    * rebuilds this edge set from a list of points, one edge between each consecutive pair.
    */
    public void set(ArrayList<Vector3f> edgePath) {

        // Fewer than two points cannot form an edge.
        if (edgePath.size() < 2) {

            throw new IllegalArgumentException("edgePath.size() < 2");
        }

        // N points give N-1 edges along an open path: three points give edges 0-1 and 1-2 and
        // indices {0,1,2}.
        edge        = new Edge[edgePath.size()-1];

        vertexArray = new GeometryVertex[edgePath.size()];

        vertexIndices = new int[edgePath.size()];

        for (int i=0; i < edgePath.size(); ++i) {

            vertexIndices[i] = i;

            // Each vertex gets eight zero tex coords and an up normal, which setVertexNormals
            // replaces below with the face normal.
            int NUM_TEX_COORDS = 8;

            Vector2f [] texCoordList = new Vector2f[NUM_TEX_COORDS];

            for (int j=0; j < NUM_TEX_COORDS; ++j) {

                texCoordList[j] = new Vector2f();
            }

            Vector3f up = new Vector3f(0f,1f,0f);

            vertexArray[i] = new GeometryVertex(edgePath.get(i), up, color, texCoordList);

            if (i < edgePath.size()-1) {

                edge[i] = new Edge(i, i+1, vertexArray);
            }
        }

        // computeNormal reads edge[1], so the path needs at least three points, and the first
        // three must not lie on one line if the cross product is to have a direction.
        computeNormal();

        setVertexNormals();
    }




    /**
     * Builds a width by height rectangle in the z = 0 plane, counter-clockwise from the origin,
     * with vertex 4 repeating vertex 0 to close it. Tex coord slot 0 maps the corners onto the
     * unit square. With edges (aW,0,0) and (0,aH,0) the normal is (0,0,1) for positive sizes and
     * (0,0,-1) if exactly one of them is negative.
     */
    public void makeQuad(float aWidth, float aHeight) {

        edge        = new  Edge[4];

        vertexArray = new  GeometryVertex[5];

        // Vertex 0  0    0
        Vector2f [] texCoordList = new Vector2f[8];

        // Slots 1 to 7 are zeroed here; slot 0 gets the corner's UV just below.
        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(0f,0f);

        vertexArray[0] = new GeometryVertex(new Vector3f(0f, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 1  aW   0
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(1f,0f);

        vertexArray[1] = new GeometryVertex(new Vector3f(aWidth, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 2  aW aH
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(1f,1f);

        vertexArray[2] = new GeometryVertex(new Vector3f(aWidth, aHeight, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 3   0  aH
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(0f,1f);

        vertexArray[3] = new GeometryVertex(new Vector3f(0f, aHeight, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 4   0   0
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(0f,0f);

        vertexArray[4] = new GeometryVertex(new Vector3f(0f, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        edge[0] = new Edge(0, 1, vertexArray);

        edge[1] = new Edge(1, 2, vertexArray);

        edge[2] = new Edge(2, 3, vertexArray);

        edge[3] = new Edge(3, 4, vertexArray);

        vertexIndices = new int[] {0,1,2,3,4};

        computeNormal();

        setVertexNormals();
    }




    /**
     * Three edges run 0-1, 1-2, 2-3; vertex 3 repeats vertex 0, so the outline is closed.
     */
    public void makeRightTriangle(float aWidth, float aHeight) {

        // The right angle is at (aW,0,0); the normal comes out as (0,0,1) for positive sizes, as
        // it does for the quad.
        edge        = new  Edge[3];

        vertexArray = new  GeometryVertex[4];

        // Vertex 0  0    0
        Vector2f [] texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(0f,0f);

        vertexArray[0] = new GeometryVertex(new Vector3f(0f, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 1  aW   0
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(1f,0f);

        vertexArray[1] = new GeometryVertex(new Vector3f(aWidth, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 2  aW aH
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        texCoordList[0] = new Vector2f(1f,1f);

        vertexArray[2] = new GeometryVertex(new Vector3f(aWidth, aHeight, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        // Vertex 3   0   0
        texCoordList = new Vector2f[8];

        for (int i=1; i < 8; ++i) {

            texCoordList[i] = new Vector2f();
        }

        // The closing vertex sits at vertex 0's position but carries UV (0,1), not vertex 0's
        // (0,0).
        texCoordList[0] = new Vector2f(0f,1f);

        vertexArray[3] = new GeometryVertex(new Vector3f(0f, 0f, 0f), new Vector3f(0f, 0f, 1f), color, texCoordList);

        edge[0] = new Edge(0, 1, vertexArray);

        edge[1] = new Edge(1, 2, vertexArray);

        edge[2] = new Edge(2, 3, vertexArray);

        vertexIndices = new int[] {0,1,2,3};

        computeNormal();

        setVertexNormals();
    }




    /**
     * Compares only counts, not positions; both sets need non-null edge and vertex arrays.
     */
    public boolean sameNumberOfVertsAndEdges(EdgeSet aRhs) {

        boolean lSame = (edge.length == aRhs.edge.length) && (vertexArray.length == aRhs.vertexArray.length);

        return lSame;
    }




    /**
     * Swapping each edge's ends and then reversing the edge order turns 0-1, 1-2, 2-3 into 3-2,
     * 2-1, 1-0; vertexIndices {0,1,2,3} becomes {3,2,1,0}. A middle element of an odd-length array
     * stays in place, and the normal field is not recomputed here.
     */
    public void flipWindingOrder() {

        if (edge != null) {

            for (int i=0; i < edge.length; ++i) {

                edge[i].flip();
            }

            for (int i=0; i < edge.length/2; ++i) {

                Edge lEdge = edge[i];

                edge[i] = edge[edge.length-1-i];

                edge[edge.length-1-i] = lEdge;
            }
        }

        if (vertexIndices != null) {

            for (int i=0; i < vertexIndices.length/2; ++i) {

                int lVertIndex = vertexIndices[i];

                vertexIndices[i] = vertexIndices[vertexIndices.length-1-i];

                vertexIndices[vertexIndices.length-1-i] = lVertIndex;
            }
        }
    }




    /**
     * The face normal is the normalized cross product of the first two edge vectors, so it depends
     * on winding order: counter-clockwise in the xy plane gives +z. Vertex normals change only
     * when setVertexNormals runs afterwards.
     */
    public void computeNormal() {

        Vector3f e0 = new Vector3f();

        Vector3f e1 = new Vector3f();

        edge[0].getEdgeVector(e0);

        edge[1].getEdgeVector(e1);

        normal.cross(e0, e1);

        normal.normalize();
    }




    public void transform(Matrix aMatrix) {

        for (int i=0; i < vertexArray.length; ++i) {

            // Positions and vertex normals change in place; the face normal field is left as it
            // was.
            aMatrix.transformPoint(vertexArray[i].getPosition());

            aMatrix.transformNormal(vertexArray[i].getNormal());
        }

        // point each Edge at this set's vertex array.
        for (int i=0; i < edge.length; ++i) {

            // Edges may hold their own vertex copies; without this step
            // they would keep the positions from before the transform.
            edge[i].vertexArray = vertexArray;
        }
    }




    public void translate(Vector3f aTranslation) {

        for (int i=0; i < vertexArray.length; ++i) {

            // Only positions move; normals and UVs are unchanged.
            vertexArray[i].getPosition().add(aTranslation);
        }
    }




    /**
     * Scales each axis on its own: (2,3,4) scaled by (0.5,1,2) becomes (1,3,8). Normals are not
     * touched.
     */
    public void scale(Vector3f aScale) {

        for (int i=0; i < vertexArray.length; ++i) {

            vertexArray[i].getPosition().x *= aScale.x;

            vertexArray[i].getPosition().y *= aScale.y;

            vertexArray[i].getPosition().z *= aScale.z;
        }
    }




    public void scale(float aScale) {

        for (int i=0; i < vertexArray.length; ++i) {

            vertexArray[i].getPosition().scale(aScale);
        }
    }




    /**
     * Reaches vertices through each edge's own array, so a vertex shared by two edges is set twice
     * and a vertex used by no edge keeps its old normal.
     */
    public void setVertexNormals() {

        for (int i=0; i < edge.length; ++i) {

            GeometryVertex vert = edge[i].vertexArray[edge[i].vert0];

            vert.setNormal(normal);

            vert = edge[i].vertexArray[edge[i].vert1];

            vert.setNormal(normal);
        }
    }




    /**
     * Projects positions onto the xz plane into tex coord slot 0: u = x + aUOffset, v = z +
     * aVOffset, and aRotate90 swaps the axes. For (2,5,3) with offsets (0.5,0) this gives (2.5,3),
     * or (3.5,2) when rotated.
     */
    public void computeUVsFromXZ(float aUOffset, float aVOffset, boolean aRotate90) {

        for (int i=0; i < edge.length; ++i) {

            GeometryVertex vert0 = edge[i].vertexArray[edge[i].vert0];

            GeometryVertex vert1 = edge[i].vertexArray[edge[i].vert1];

            if (aRotate90) {

                vert0.getTexCoord(0).set(vert0.getPosition().z + aUOffset, vert0.getPosition().x + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().z + aUOffset, vert1.getPosition().x + aVOffset);
            }

            else {

                vert0.getTexCoord(0).set(vert0.getPosition().x + aUOffset, vert0.getPosition().z + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().x + aUOffset, vert1.getPosition().z + aVOffset);
            }
        }

        // A second pass over the set's own array also covers vertices reached by no edge and edges
        // holding separate vertex copies; where the arrays are shared it rewrites the same values.
        for (int i=0; i < vertexArray.length; ++i) {

            GeometryVertex vert = vertexArray[i];

            if (aRotate90) {

                vert.getTexCoord(0).set(vert.getPosition().z + aUOffset, vert.getPosition().x + aVOffset);
            }

            else {

                vert.getTexCoord(0).set(vert.getPosition().x + aUOffset, vert.getPosition().z + aVOffset);
            }
        }
    }




    /**
     * As for xz, but with u = x and v = y, or u = y and v = x when rotated; (2,5,3) with no
     * offsets gives (2,5), or (5,2) when rotated.
     */
    public void computeUVsFromXY(float aUOffset, float aVOffset, boolean aRotate90) {

        for (int i=0; i < edge.length; ++i) {

            GeometryVertex vert0 = edge[i].vertexArray[edge[i].vert0];

            GeometryVertex vert1 = edge[i].vertexArray[edge[i].vert1];

            if (aRotate90) {

                vert0.getTexCoord(0).set(vert0.getPosition().y + aUOffset, vert0.getPosition().x + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().y + aUOffset, vert1.getPosition().x + aVOffset);
            }

            else {

                vert0.getTexCoord(0).set(vert0.getPosition().x + aUOffset, vert0.getPosition().y + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().x + aUOffset, vert1.getPosition().y + aVOffset);
            }
        }

        for (int i=0; i < vertexArray.length; ++i) {

            GeometryVertex vert = vertexArray[i];

            if (aRotate90) {

                vert.getTexCoord(0).set(vert.getPosition().y + aUOffset, vert.getPosition().x + aVOffset);
            }

            else {

                vert.getTexCoord(0).set(vert.getPosition().x + aUOffset, vert.getPosition().y + aVOffset);
            }
        }
    }




    /**
     * Unlike the other two planes, the unrotated case puts z in u and y in v; (2,5,3) gives (3,5),
     * or (5,3) when rotated.
     */
    public void computeUVsFromYZ(float aUOffset, float aVOffset, boolean aRotate90) {

        for (int i=0; i < edge.length; ++i) {

            GeometryVertex vert0 = edge[i].vertexArray[edge[i].vert0];

            GeometryVertex vert1 = edge[i].vertexArray[edge[i].vert1];

            if (aRotate90) {

                vert0.getTexCoord(0).set(vert0.getPosition().y + aUOffset, vert0.getPosition().z + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().y + aUOffset, vert1.getPosition().z + aVOffset);
            }

            else {

                vert0.getTexCoord(0).set(vert0.getPosition().z + aUOffset, vert0.getPosition().y + aVOffset);

                vert1.getTexCoord(0).set(vert1.getPosition().z + aUOffset, vert1.getPosition().y + aVOffset);
            }
        }

        for (int i=0; i < vertexArray.length; ++i) {

            GeometryVertex vert = vertexArray[i];

            if (aRotate90) {

                vert.getTexCoord(0).set(vert.getPosition().y + aUOffset, vert.getPosition().z + aVOffset);
            }

            else {

                vert.getTexCoord(0).set(vert.getPosition().z + aUOffset, vert.getPosition().y + aVOffset);
            }
        }
    }




    /**
     * Sets u to the distance travelled along the edges and v to 0. For a 2 by 1 quad, vertices 0
     * to 4 get u = 0, 2, 3, 5, 6. The shared corner between two edges receives the same running
     * total from both of them.
     */
    public void computeUVs() {

        float temp = 0f;

        Vector3f edgeVec = new Vector3f();

        for (int i=0; i < edge.length; ++i) {

            edge[i].getEdgeVector(edgeVec);

            edge[i].vertexArray[edge[i].vert0].getTexCoord(0).set(temp, 0f);

            temp += edgeVec.length();

            edge[i].vertexArray[edge[i].vert1].getTexCoord(0).set(temp, 0f);
        }
    }




    /**
     * Writes v into tex coord slot 0 of every vertex; after computeUVs this gives a strip at a
     * constant v.
     */
    public void setVs(float newVValue) {

        for (int i=0; i < vertexArray.length; ++i) {

            vertexArray[i].getTexCoord(0).y = newVValue;
        }
    }




    /**
     * Returns 0 rather than throwing when no vertices exist yet.
     */
    public int getVertextArrayLength() {

        return (vertexArray == null) ? 0 : vertexArray.length;
    }




    public int getColor() {

        return color;
    }




    public void setColor(int aColor) {

        color = aColor;
    }




    /**
     * Prints the array references with Java's default identity strings, so matching values show
     * which edges share the set's vertex array. This throws if any array is still null.
     */
    public void dump() {

        System.out.println("\nEdgeSet:");

        System.out.println("totalLength: " + totalLength);

        System.out.println("color: " + color);

        System.out.println("normal: " + normal);

        System.out.println("edges:");

        for (int i=0; i < edge.length; ++i) {

            System.out.println(edge[i].vert0 + " " + edge[i].vert1 + " at " + edge[i].vertexArray);
        }

        System.out.println("vertexArray: " + vertexArray);

        for (int i=0; i < vertexArray.length; ++i) {

            vertexArray[i].dump();
        }

        System.out.println("vertexIndices: " + vertexIndices);

        for (int i=0; i < vertexIndices.length; ++i) {

            System.out.println(vertexIndices[i]);
        }
    }

}
