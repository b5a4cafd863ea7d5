package com.fentaria.scene.geometry;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

/**
 * Editable vertex of an EdgeSet or PolygonMesh: position, normal, a packed ARGB colour
 * (0xAARRGGBB, the Android colour layout) and one UV pair per texture unit. Every vector is owned
 * by the vertex: the constructors copy what they are given, and setNormal copies the values.
 */
public final class
GeometryVertex {

    private final Vector3f position = new Vector3f();

    private final Vector3f normal = new Vector3f();

    private int color = 0;

    private final Vector2f [] texCoords;




    public GeometryVertex(
        Vector3f aPosition,
        Vector3f aNormal,
        int aColor,
        Vector2f [] aTexCoords) {

        position.set(aPosition);

        normal.set(aNormal);

        color = aColor;

        texCoords = new Vector2f[aTexCoords.length];

        for (int i=0; i < texCoords.length; ++i) {

            // A missing slot becomes (0,0) so every unit can be read and written in place.
            texCoords[i] = (aTexCoords[i] == null) ? new Vector2f() : new Vector2f(aTexCoords[i]);
        }
    }




    /**
    * Copy Constructor. Deep copy: the new vertex shares no vectors with aRhs.
    */
    public GeometryVertex(GeometryVertex aRhs) {

        this(aRhs.position, aRhs.normal, aRhs.color, aRhs.texCoords);
    }




    /**
     * Adds a copy of this vertex to aMesh and returns that copy, which is the vertex a
     * MeshPolygon of aMesh takes. Later edits to this vertex do not reach the mesh.
     */
    public GeometryVertex populateMesh(PolygonMesh aMesh) {

        GeometryVertex lMeshVertex = new GeometryVertex(this);

        aMesh.addVertex(lMeshVertex);

        return lMeshVertex;
    }




    /**
     * Returns the stored vector itself, so callers can move the vertex in place.
     */
    public Vector3f getPosition() {

        return position;
    }




    /**
     * Returns the stored vector itself, so callers can transform it in place.
     */
    public Vector3f getNormal() {

        return normal;
    }




    /**
     * Copies the values; the vertex never keeps a reference to aNormal.
     */
    public void setNormal(Vector3f aNormal) {

        normal.set(aNormal);
    }




    /**
     * Returns the stored UV pair of texture unit aUnit, so callers can set it in place.
     */
    public Vector2f getTexCoord(int aUnit) {

        return texCoords[aUnit];
    }




    int getTexCoordCount() {

        return texCoords.length;
    }




    int getColor() {

        return color;
    }




    void setColor(int aColor) {

        color = aColor;
    }




    public void dump() {

        System.out.println("GeometryVertex:");

        System.out.println("position: " + position.x + " " + position.y + " " + position.z);

        System.out.println("normal: " + normal.x + " " + normal.y + " " + normal.z);

        System.out.println("color: 0x" + Integer.toHexString(color));

        for (int i=0; i < texCoords.length; ++i) {

            System.out.println("texCoord[" + i + "]: " + texCoords[i].x + " " + texCoords[i].y);
        }
    }

}
