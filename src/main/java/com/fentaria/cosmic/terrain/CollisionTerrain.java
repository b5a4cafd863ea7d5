/*
 * Answers height and triangle queries on a regular grid of terrain cells for collision. Each
 * surface cell holds left, center and right triangles, and getCollisionTriangle maps a world x,z
 * to a cell and picks one of them. getHeight then evaluates that triangle's plane using the D and
 * inverse normal y set by makePlaneConstants, so those must be filled for a triangle before
 * heights are read from it. The constructor only allocates surface, so its cells must be assigned
 * before any query.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * A Class usefull for optimized heightfield collision.
 * 
 */
public final class CollisionTerrain extends CollisionTriangleCache {
    public static final boolean debug = false;
    public TerrainFactory.TerrainCell[][] surface;
    float xSize = -1;
    float ySize = -1;
    int width = -1;
    int height = -1;
    /**
     * Reciprocals of the cell sizes, so lookups multiply instead of divide; a zero size gives an
     * infinite value.
     */
    float xSizeInverse;
    float ySizeInverse;

    public CollisionTerrain(VertexGeometry geometry, float[] coords, int width, int height, float xSize, float ySize) {
        super();
        this.geometry = geometry;
        this.coordFloatArray = coords;
        surface = new TerrainFactory.TerrainCell[width][height];
        this.width = width;
        this.height = height;
        this.xSize = xSize;
        this.ySize = ySize;
        xSizeInverse = 1f / xSize;
        ySizeInverse = 1f / ySize;

        System.out.println("Creating CollisionTerrain: " + width + " " + height);
    }

    public void makePlaneConstants(TerrainCollisionTriangle ct) {
        // Make the plane equation vars.

        makeNormal(ct);
        tmpVec1.x = coordFloatArray[ct.vertexArrayOffset0];
        tmpVec1.y = coordFloatArray[ct.vertexArrayOffset0 + 1];
        tmpVec1.z = coordFloatArray[ct.vertexArrayOffset0 + 2];
        // D makes normal·p + D zero for every point p on the triangle's plane, taken here from its
        // first vertex.
        ct.D = -ct.normal.dot(tmpVec1);
        // Cached so getHeight can multiply; a vertical triangle with normal.y of zero gets an
        // infinite value.
        ct.inverseNormalY = 1f / ct.normal.y;
    }

    public float getHeight(TerrainCollisionTriangle ct, float x, float z) {
        // Solve the plane equation for y.
        return (-ct.normal.x * x - ct.normal.z * z - ct.D) * ct.inverseNormalY;
    }

    public TerrainCollisionTriangle getCollisionTriangle(float x, float z) {
        x *= xSizeInverse;
        z *= ySizeInverse;

        // Shifting by half of (cells+1) maps the world origin to the grid centre; with width 10
        // and xSize 2, x=0 becomes 5.5, so i=5 and xx=0.5.
        x = x + (width + 1) * 0.5f;
        z = z + (height + 1) * 0.5f;

        // The int cast truncates toward zero, so inputs between -1 and 0 still fall into column or
        // row 0.
        float xx = x - (int)x;
        float zz = z - (int)z;
        int i = (int)x;
        int j = (int)z;

        TerrainCollisionTriangle returnTriangle = null;

        // Accepts i and j up to width and height inclusive; larger or negative indices return
        // null.
        if (i - 1 < width && j - 1 < height) {
            if (i >= 0 && j >= 0) {
                // Past the last column the query is clamped to the last column (and last row if
                // needed) and answers with that cell's right triangle.
                if (i >= width) {
                    i = width - 1;
                    if (j >= height) {
                        j = height - 1;
                    }
                    TerrainFactory.TerrainCell cell = surface[i][j];
                    returnTriangle = cell.right;
                } else {
                    if (i == width) {
                        i -= 1;
                    }
                    if (j == height) {
                        j -= 1;
                    }
                    TerrainFactory.TerrainCell cell = surface[i][j];
                    // Even rows halve zz and odd rows use (1-zz)/2. A point goes to left when
                    // xx<0.5 and xx<zz, to right when xx>=0.5 and xx-0.5 > 0.5-zz, else to center.
                    // For example, on an even row with xx=0.9 and zz=0.4, zz becomes 0.2, and 0.4
                    // > 0.3 selects right.
                    if (j % 2 == 0) {
                        zz *= 0.5f;
                        if (xx < 0.5 && xx < zz) {
                            returnTriangle = cell.left;
                        } else if (xx >= 0.5 && xx - 0.5f > .5f - zz) {
                            returnTriangle = cell.right;
                        } else {
                            returnTriangle = cell.center;
                        }
                    } else {
                        zz = (1 - zz) * 0.5f;
                        if (xx < 0.5 && xx < zz) {
                            returnTriangle = cell.left;
                        } else if (xx >= 0.5 && xx - 0.5f > .5f - zz) {
                            returnTriangle = cell.right;
                        } else {
                            returnTriangle = cell.center;
                        }
                    }
                }
            }
        }
        return returnTriangle;
    }

    public float getHeight(float xIn, float zIn) {
        // Returns 0 outside the terrain.

        float heightOut = 0;

        TerrainCollisionTriangle ct = getCollisionTriangle(xIn, zIn);
        if (ct != null) {
            heightOut = getHeight(ct, xIn, zIn);
        }
        return heightOut;
    }

    // DebugMethod.
    public void debugAddTriangleLines(ArrayList alist, CollisionTriangle ct) {
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset0 + 0], coordFloatArray[ct.vertexArrayOffset0 + 1],
                coordFloatArray[ct.vertexArrayOffset0 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset1 + 0], coordFloatArray[ct.vertexArrayOffset1 + 1],
                coordFloatArray[ct.vertexArrayOffset1 + 2]));

        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset1 + 0], coordFloatArray[ct.vertexArrayOffset1 + 1],
                coordFloatArray[ct.vertexArrayOffset1 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset2 + 0], coordFloatArray[ct.vertexArrayOffset2 + 1],
                coordFloatArray[ct.vertexArrayOffset2 + 2]));

        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset2 + 0], coordFloatArray[ct.vertexArrayOffset2 + 1],
                coordFloatArray[ct.vertexArrayOffset2 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset0 + 0], coordFloatArray[ct.vertexArrayOffset0 + 1],
                coordFloatArray[ct.vertexArrayOffset0 + 2]));
    }
}
