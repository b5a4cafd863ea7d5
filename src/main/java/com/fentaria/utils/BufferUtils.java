package com.fentaria.utils;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Every buffer is created in native byte order. All are direct except the one from
 * createByteBufferOnHeap.
 */
public final class BufferUtils
{

  /**
   * Creates a FloatBuffer with the Vector3 data.
   * 
   * @param data Vector3 data to store in the buffer.
   * @return the new FloatBuffer
   */
  public static FloatBuffer createFloatBuffer(final Vector3f... data)
  {
    // A null array gives a null buffer, while an empty array gives an empty one.
    if (data == null)
    {
      return null;
    }

    // Create a new float buffer with the appropriate size
    final FloatBuffer buff = createFloatBuffer(data.length * 3);

    for (int x = 0; x < data.length; x++)
    {
      // Add all the vectors to the buffer
      if (data[x] != null)
      {
        buff.put(data[x].x).put(data[x].y).put(data[x].z);
      }
      else
      {
        // A null vector is written as zeros, so later vectors keep their slots. For example, 4
        // vectors always take 12 floats.
        buff.put(0).put(0).put(0);
      }
    }

    ((Buffer) buff).flip();
    // Flipped above, so the position is 0 and the limit is data.length * 3, ready for reading.
    return buff;
  }

  /**
   * Creates a FloatBuffer with the Vector2 data.
   * 
   * @param data Vector2 data to store in the buffer.
   * @return the new FloatBuffer
   */
  public static FloatBuffer createFloatBuffer(final Vector2f... data)
  {
    if (data == null)
    {
      return null;
    }

    // Create a new float buffer with the appropriate size
    final FloatBuffer buff = createFloatBuffer(data.length * 2);

    for (int x = 0; x < data.length; x++)
    {
      // Add all the vectors to the buffer
      if (data[x] != null)
      {
        buff.put(data[x].x).put(data[x].y);
      }
      else
      {
        // Zeros keep the two floats per vector stride for null entries.
        buff.put(0).put(0);
      }
    }

    ((Buffer) buff).flip();
    return buff;
  }

  /**
   * Creates a new FloatBuffer of the given size.
   * 
   * @param size Number of Floats this Buffer will hold.
   * @return the requested FloatBuffer.
   */
  public static FloatBuffer createFloatBuffer(final int size)
  {
    // Four bytes per float, so 10 floats need 40 bytes. size * 4 must stay within int range.
    final FloatBuffer buf = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) buf).clear();
    return buf;
  }

  /**
   * Copies floats from a FloatBuffer to field vector.
   * 
   * @param vector the vector to place values with vector ([x -> get(pos), y -> get(pos + 1), z -> get(pos + 2)])
   * @param buf the buffer to copy from
   * @param index the position that floats are copied at
   */
  public static void populateFromBuffer(final Vector3f vector, final FloatBuffer buf, final int index)
  {
    // index counts vectors, not floats: index 2 reads floats 6, 7 and 8. The absolute gets leave
    // the position unchanged.
    vector.x = buf.get(index * 3);
    vector.y = buf.get(index * 3 + 1);
    vector.z = buf.get(index * 3 + 2);
  }

  /**
   * Sets a vector position within a FloatBuffer of other vector points. This method will copy a given vector's x, y, and z values into the given FloatBuffer.
   * 
   * @param r x value of the vector to copy
   * @param g y value of the vector to copy
   * @param b z (height) value of the vector to copy.
   * @param buf FloatBuffer to store the vector information in
   * @param offset Position to begin copying to. This number * 3 gives the offset for x.
   */
  public static void setInBuffer(final float r, final float g, final float b, final FloatBuffer buf, final int offset)
  {
    ((Buffer) buf).position(offset * 3);
    // offset counts vectors of three: offset 2 writes floats 6 to 8. The buffer position is left
    // at offset * 3 + 3.
    buf.put(r);
    buf.put(g);
    buf.put(b);
  }

  /**
   * Sets a vector position within a FloatBuffer of other vector points. This method will copy a given vector's x, y, z and a values into the given FloatBuffer.
   * 
   * @param r x value of the vector to copy
   * @param g y value of the vector to copy
   * @param b z (height) value of the vector to copy
   * @param a fourth value of the vector to copy.
   * @param buf FloatBuffer to store the vector information in
   * @param offset Position to begin copying to. This number * 4 gives the offset for x.
   */
  public static void setInBuffer(final float r, final float g, final float b, final float a, final FloatBuffer buf, final int offset)
  {
    ((Buffer) buf).position(offset * 4);
    // Stride of four: offset 1 writes floats 4 to 7. The position is left just past them.
    buf.put(r);
    buf.put(g);
    buf.put(b);
    buf.put(a);
  }

  /**
   * multiplies 4 values into an existing buffers existing values
   * 
   * @param multR x value of the vector to multiply
   * @param multG y value of the vector to multiply
   * @param multB z (height) value of the vector to multiply
   * @param multA a (alpha) value of the vector to multiply
   * @param buf FloatBuffer with vector information which will be modified
   * @param offset Position to begin to the vector in the buffer. This number * 4 gives the offset for the vector.
   */
  public static void mulInBuffer(final float multR, final float multG, final float multB, final float multA, final FloatBuffer buf, final int offset)
  {
    ((Buffer) buf).position(offset * 4);

    final float bufR = buf.get();
    final float bufG = buf.get();
    final float bufB = buf.get();
    final float bufA = buf.get();

    ((Buffer) buf).position(offset * 4);
    // The four relative reads moved the position by 4, so it is reset to the same start before
    // writing back.
    buf.put(multR * bufR);
    buf.put(multG * bufG);
    buf.put(multB * bufB);
    buf.put(multA * bufA);
  }

  /**
   * Creates an IntBuffer with the Vector data.
   * 
   * @param data Vector data to store in the buffer.
   * @return the new IntBuffer
   */
  public static IntBuffer createIntBuffer(final int... data)
  {
    if (data == null)
    {
      return null;
    }

    // Create a new int buffer with the appropriate size
    final IntBuffer buff = createIntBuffer(data.length);
    ((Buffer) buff).clear();

    // The buffer is sized to exactly data.length ints, so this fills it completely.
    buff.put(data);

    ((Buffer) buff).flip();
    return buff;
  }

  /**
   * Creates a new IntBuffer of the given size.
   * 
   * @param size Number of Ints this Buffer will hold.
   * @return the requested IntBuffer.
   */
  public static IntBuffer createIntBuffer(final int size)
  {
    // Four bytes per int, as with floats.
    final IntBuffer buf = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    ((Buffer) buf).clear();
    return buf;
  }

  /**
   * Returns an onHeap new ByteBuffer of the given size.
   * 
   * @param size Number of bytes this Buffer will hold.
   * @return the requested ByteBuffer.
   */
  public static ByteBuffer createByteBufferOnHeap(final int size)
  {
    // Heap backed, unlike createByteBuffer. Native order still governs multi-byte reads and
    // writes.
    final ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    ((Buffer) buf).clear();
    return buf;
  }
  
  /**
   * Returns a new ByteBuffer of the given size.
   * 
   * @param size Number of bytes this Buffer will hold.
   * @return the requested ByteBuffer.
   */
  public static ByteBuffer createByteBuffer(final int size)
  {
    final ByteBuffer buf = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    ((Buffer) buf).clear();
    return buf;
  }
}
