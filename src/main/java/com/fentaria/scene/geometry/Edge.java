/*
 * One edge of a polygon outline, held as two indices into a vertex array that is normally shared
 * with the owning EdgeSet; getEdgeVector reads positions through that array and flip reverses the
 * direction.
 */
package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector3f;

public final class
Edge {

    GeometryVertex [] vertexArray = null;

    int vert0;

    int vert1;




    /**
    * constructor.
    */
    public Edge(int aVert0, int aVert1, GeometryVertex [] aVertexArray) {

        vert0 = aVert0;

        vert1 = aVert1;

        vertexArray = aVertexArray;
    }




    /**
    * copy constructor
    */
    public Edge(Edge aEdge) {

        vert0 = aEdge.vert0;

        vert1 = aEdge.vert1;

        // Every vertex is copied, so the new edge no longer shares the source's array; a null
        // array stays null.
        if (aEdge.vertexArray != null) {

            vertexArray = new GeometryVertex[aEdge.vertexArray.length];

            for (int i=0; i < vertexArray.length; ++i) {

                vertexArray[i] = new GeometryVertex(aEdge.vertexArray[i]);
            }
        }
    }




    public void flip() {

        int lTemp = vert0;

        vert0 = vert1;

        vert1 = lTemp;
    }




    public void getEdgeVector(Vector3f aEdgeVector) {

        // The result is end minus start: from (1,0,0) to (4,2,0) gives (3,2,0), and after flip
        // (-3,-2,0).
        aEdgeVector.set(vertexArray[vert1].getPosition());

        aEdgeVector.sub(vertexArray[vert0].getPosition());
    }

}
