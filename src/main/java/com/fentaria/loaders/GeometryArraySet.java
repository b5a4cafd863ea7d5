package com.fentaria.loaders;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Holds the indexed geometry arrays (coordinates, normals, UVs and colors)
 * together with their index arrays, for use by the loaders.
 */ public class GeometryArraySet {

    /**
     * int [] coordIndex. The variable coordIndex is an array of integers that
     * contains the indices into the vertex coordinate arrays.
     */
    int[] coordIndex = null;
    /*
     * int [] stripCounts is an array of integers that indicate how
    many of the subsequent indexed vertices form a logical strip array.
     */
    int[] stripCounts;
    /*
     * int [] normalIndex is an array of integers that contains the indices
     * into the list of normal vectors.
     */
    int[] normalIndex;
    /*
     * int [] texCoordIndex is  an array of integers that contains the indices into to texture
     * coordinates.
     */
    int[] texCoordIndex = null;
    /**
     * vertex coordinate positions being rendered.
     */
    float[] coords = null;
    /**
     * normals.
     */
    float[] normals = null;
    /**
     * vertex uv's.
     */
    float[] uv = null;
    float[] colors = null;
    boolean hasNormals = false;
    boolean hasUVs = false;
    boolean hasMultiUVs = false;
    float[][] uvMulti = null;
    ArrayList uvList = new ArrayList();

    public GeometryArraySet() {
    }

    public GeometryArraySet(final int totalNumOfVerts) {
        coords = new float[totalNumOfVerts * 3];
        normals = new float[totalNumOfVerts * 3];
        uv = new float[totalNumOfVerts * 2];
        colors = new float[totalNumOfVerts * 3];
    }

    public GeometryArraySet(final int totalNumOfVerts, final int uvLayer) {
        coords = new float[totalNumOfVerts * 3];
        normals = new float[totalNumOfVerts * 3];
        uv = new float[totalNumOfVerts * 2];
        colors = new float[totalNumOfVerts * 3];
        uvMulti = new float[uvLayer][totalNumOfVerts * 2];
    }

    public GeometryArraySet(final GeometryArraySet gas) {
        coordIndex = createCloneOfIntArray(gas.coordIndex, true);
        stripCounts = createCloneOfIntArray(gas.stripCounts, true);
        normalIndex = createCloneOfIntArray(gas.normalIndex, true);
        texCoordIndex = createCloneOfIntArray(gas.texCoordIndex, true);

        coords = createCloneOfFloatArray(gas.coords, true);
        normals = createCloneOfFloatArray(gas.normals, true);
        uv = createCloneOfFloatArray(gas.uv, true);
        colors = createCloneOfFloatArray(gas.colors, true);
        uvMulti = createCloneOfDoubleFloatArray(gas.uvMulti, true);
        hasNormals = gas.hasNormals;
        hasUVs = gas.hasUVs;
        hasMultiUVs = gas.hasMultiUVs;
    }

    int[] createCloneOfIntArray(final int[] array, final boolean bCopyData) {
        // Create clone of 'array'
        // - do not copy data if 'bCopyData' is false
        final int[] newArray;
        if (array == null) {
            newArray = null;
        } else {
            newArray = new int[array.length];
            if (bCopyData) {
                for (int i = 0; i < array.length; i++) {
                    newArray[i] = array[i];
                }
            }
        }
        return newArray;
    }

    float[] createCloneOfFloatArray(final float[] array, final boolean bCopyData) {
        // Create clone of 'array'
        // - do not copy data if 'bCopyData' is false
        final float[] newArray;
        if (array == null) {
            newArray = null;
        } else {
            newArray = new float[array.length];
            if (bCopyData) {
                for (int i = 0; i < array.length; i++) {
                    newArray[i] = array[i];
                }
            }
        }
        return newArray;
    }

    float[][] createCloneOfDoubleFloatArray(final float[][] array, final boolean bCopyData) {
        // Create clone of 'array'
        // - do not copy data if 'bCopyData' is false
        final float[][] newArray;
        if (array == null) {
            newArray = null;
        } else {
            // new float[FirstColumnLength][SecondColumnLength]
            final int[] dims = new int[2];
            final int FirstColumnLength = array.length;
            dims[0] = FirstColumnLength;
            final int SecondColumnLength = array[0].length;
            dims[1] = SecondColumnLength;
            newArray = (float[][]) Array.newInstance(float.class, dims);
            if (bCopyData) {
                for (int i = 0; i < FirstColumnLength; i++) {
                    for (int j = 0; j < SecondColumnLength; j++) {
                        newArray[i][j] = array[i][j];
                    }
                }
            }
        }
        return newArray;
    }
}
