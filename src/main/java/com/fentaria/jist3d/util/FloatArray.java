/*
 * Fills a caller-supplied float array through a shared write cursor, writing 3D vectors, scalars,
 * pairs, triples, RGBA colors and eight-float UV blocks. It can also turn floats into their raw
 * int bit patterns. Cursor methods advance cIndex by the number of floats written, while the
 * index-taking methods leave it unchanged. Call resetIndex before starting a new fill pass.
 * Nothing checks bounds, so a write past the end of data throws ArrayIndexOutOfBoundsException.
 */
package com.fentaria.jist3d.util;

import com.fentaria.vecmath.Vector3f;

public final class FloatArray {

  /**
   * Next write position in data; for example, set(Vector3f) starting at 0 writes slots 0 to 2 and
   * leaves the cursor at 3.
   */
  public int cIndex;

  public float[] data;

  /**
   * Sized to data.length when first created and reused as is by later calls, never resized.
   */
  public int[] dataI;

  /**
   * Allocates only when absent, so an existing dataI array and its contents are kept.
   */
  public void allocateIntArray() {
    if (dataI == null)
      dataI = new int[data.length];
  }

  /**
   * Fills <CODE>dataI</CODE> (allocating it if needed) with the bits of the <CODE>data</CODE> array.
   * @return int[] the <CODE>dataI</CODE> array.
   */
  public int[] getIntDataCopy() {
    // Returns the shared dataI array rather than a fresh one, so the next call overwrites what an
    // earlier caller received.
    int[] dataOut = dataI != null ? dataI : (dataI = new int[data.length]);
    int size = data.length;
    for (int i = 0; i < size; i++)
      dataOut[i] = Float.floatToIntBits(data[i]);
    return dataOut;
  }
  
  /**
   * @param dataIn - float[]
   * @return int[] a copy of the float <CODE>dataIn</CODE> array bits.
   */
  public static int[] getIntDataCopy(float[] dataIn) {
    int[] dataOut = new int[dataIn.length];
    for (int i = 0; i < dataIn.length; i++)
      dataOut[i] = Float.floatToIntBits(dataIn[i]);
    return dataOut;
  }
  
  /**
   * Set the <CODE>dataOut</CODE> array with a copy of the float <CODE>dataIn</CODE> array bits.
   * @param dataIn - float[]
   * @param dataOut - int[]
   */
  public static void getIntDataCopy(float[] dataIn, int[] dataOut) {
    // dataOut must be at least as long as dataIn, and its entries beyond dataIn.length are left
    // untouched.
    int size = dataIn.length;
    for (int i = 0; i < size; i++)
      dataOut[i] = Float.floatToIntBits(dataIn[i]);
  }

  public final void resetIndex() {
    cIndex = 0;
  }

  /**
   * Index-based writes fill index to index + 2 and do not move cIndex.
   */
  public final void setVector3f(int index, Vector3f p) {
    data[index] = p.x;
    data[index + 1] = p.y;
    data[index + 2] = p.z;
  }

  public final void set(Vector3f p) {
    data[cIndex++] = p.x;
    data[cIndex++] = p.y;
    data[cIndex++] = p.z;
  }

  /**
   * Static, so it can read from any float array, not only this one's data.
   */
  public final static void get(int index, float[] dataIn, Vector3f p) {
    p.x = dataIn[index];
    p.y = dataIn[index + 1];
    p.z = dataIn[index + 2];
  }

  public final void set(float v) {
    data[cIndex++] = v;
  }

  public final void set(float v1, float v2) {
    data[cIndex++] = v1;
    data[cIndex++] = v2;
  }

  public final void set(float v1, float v2, float v3) {
    data[cIndex++] = v1;
    data[cIndex++] = v2;
    data[cIndex++] = v3;
  }

  public final void addAndSetCoord(Vector3f p, Vector3f addVec) {
    data[cIndex++] = p.x + addVec.x;
    data[cIndex++] = p.y + addVec.y;
    data[cIndex++] = p.z + addVec.z;
  }

  public final void subAndSetCoord(Vector3f p, Vector3f subVec) {
    data[cIndex++] = p.x - subVec.x;
    data[cIndex++] = p.y - subVec.y;
    data[cIndex++] = p.z - subVec.z;
  }

  public final void addAndSetCoord(int index, Vector3f p, Vector3f addVec) {
    data[index] = p.x + addVec.x;
    data[index + 1] = p.y + addVec.y;
    data[index + 2] = p.z + addVec.z;
  }

  public final void subAndSetCoord(int index, Vector3f p, Vector3f subVec) {
    data[index] = p.x - subVec.x;
    data[index + 1] = p.y - subVec.y;
    data[index + 2] = p.z - subVec.z;
  }

  public final void setColor4(int index, float[] color) {
    data[index] = color[0];
    data[index + 1] = color[1];
    data[index + 2] = color[2];
    data[index + 3] = color[3];
  }

  public final void setColor4(float[] color) {
    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];
  }

  /**
   * Writes the same RGBA value twice, moving the cursor by 8; setColor4x4 writes it four times,
   * moving it by 16.
   */
  public final void setColor4x2(float[] color) {
    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];

    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];
  }

  public final void setColor4x4(float[] color) {
    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];

    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];

    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];

    data[cIndex++] = color[0];
    data[cIndex++] = color[1];
    data[cIndex++] = color[2];
    data[cIndex++] = color[3];
  }

  /**
   * Copies exactly the first eight floats of uvData, so uvData needs at least eight entries.
   */
  public final void setUVs(float[] uvData) {
    data[cIndex++] = uvData[0];
    data[cIndex++] = uvData[1];
    data[cIndex++] = uvData[2];
    data[cIndex++] = uvData[3];
    data[cIndex++] = uvData[4];
    data[cIndex++] = uvData[5];
    data[cIndex++] = uvData[6];
    data[cIndex++] = uvData[7];
  }
}
