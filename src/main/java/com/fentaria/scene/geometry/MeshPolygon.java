package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * One polygon of a PolygonMesh: an ordered outline of the mesh's vertices (counter-clockwise seen
 * from the front), its face normal and its middle. The normal and middle are only computed on
 * request, after every vertex is added. PolygonMesh.submit draws it as a triangle fan around the
 * first vertex.
 */
public final class
MeshPolygon {

    private final PolygonMesh mesh;

    private final List<GeometryVertex> vertices = new ArrayList<GeometryVertex>();

    private final Vector3f normal = new Vector3f();

    private final Vector3f middle = new Vector3f();




    public MeshPolygon(PolygonMesh aMesh) {

        mesh = aMesh;
    }




    /**
     * Appends aVertex to the outline. It should be a vertex of this polygon's mesh (see
     * GeometryVertex.populateMesh).
     */
    public void addVertex(GeometryVertex aVertex) {

        vertices.add(aVertex);
    }




    /**
     * Newell's method: sums the edge cross terms around the whole outline, so the normal follows
     * the winding even for a polygon with collinear or repeated corners. E.g. the counter-clockwise
     * square (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives (0,0,1). An outline without area keeps a zero
     * normal.
     */
    public void calculateNormal() {

        float lX = 0f;

        float lY = 0f;

        float lZ = 0f;

        int lCount = vertices.size();

        for (int i=0; i < lCount; ++i) {

            Vector3f lCur = vertices.get(i).getPosition();

            Vector3f lNext = vertices.get((i + 1) % lCount).getPosition();

            lX += (lCur.y - lNext.y) * (lCur.z + lNext.z);

            lY += (lCur.z - lNext.z) * (lCur.x + lNext.x);

            lZ += (lCur.x - lNext.x) * (lCur.y + lNext.y);
        }

        float lLength = (float)Math.sqrt(lX*lX + lY*lY + lZ*lZ);

        if (lLength > 0f) {

            normal.set(lX / lLength, lY / lLength, lZ / lLength);
        }

        else {

            normal.set(0f, 0f, 0f);
        }
    }




    /**
     * The average of the corner positions.
     */
    public void calculateMiddle() {

        middle.set(0f, 0f, 0f);

        for (int i=0; i < vertices.size(); ++i) {

            middle.add(vertices.get(i).getPosition());
        }

        if (!vertices.isEmpty()) {

            middle.scale(1f / vertices.size());
        }
    }




    /**
     * Colours the whole polygon: the packed ARGB value is written into every vertex added so far,
     * so it is what submit draws.
     */
    public void setColor(int aColor) {

        for (int i=0; i < vertices.size(); ++i) {

            vertices.get(i).setColor(aColor);
        }
    }




    List<GeometryVertex> getVertices() {

        return vertices;
    }




    Vector3f getNormal() {

        return normal;
    }

}
