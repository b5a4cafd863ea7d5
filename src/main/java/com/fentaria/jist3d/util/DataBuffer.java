package com.fentaria.jist3d.util;

import com.fentaria.utils.BufferUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * <code>DataBuffer</code> contains a buffer of data, and an associated native id.
 */
public final class DataBuffer implements Serializable {
  /**
   * These codes are stored in type, which is serialized, so changing them breaks reading streams
   * written earlier.
   */
  public static final int SHORT = 0, INTEGER = 1, FLOAT = 2, BYTE = 3;
  
  public transient int[] idPointer = { -1 };
  public transient final IntBuffer idPointerB;
  public transient Buffer buffer = null;
  private int type = -1;
  
      
  /**
   * Creates a new instance of <code>DataBuffer</code>.
   */
  public DataBuffer() {
    this.idPointerB = BufferUtils.createIntBuffer(idPointer.length);
  }
  
  /**
   * @return <code>true</code> if an id has been set for this buffer.
   */
  public boolean isBound() {
    // -1 means no id has been set.
    return this.idPointer[0] != -1;
  }
  
  /**
   * @return the id of the currently bound buffer.
   */
  public int getId() {
    return this.idPointer[0];
  }
  
  /**
   * @return the id wrapper (int id[] with just one integer) of the currently bound buffer.
   */
  public int[] getIdPtr() {
    // This is the live array, so a write through it changes what getId returns.
    return this.idPointer;
  }
  
  /**
   * Sets the id of the buffer.
   * 
   * @param id the id of the buffer.
   */
  public void setId(int id) {
    this.idPointer[0] = id;
  }
  
  /**
   * @return the data buffer.
   */
  public Buffer getBuffer() {
    return this.buffer;
  }
  
  /**
   * Sets the data buffer and records its element type.
   * 
   * @param buffer the data buffer.
   */
  public void setBuffer(Buffer buffer) {
    // Any other Buffer subclass, or null, leaves type as it was.
    this.buffer = buffer;
    
    if (buffer instanceof ShortBuffer) {
      this.type = SHORT;
    } else if (buffer instanceof IntBuffer) {
      this.type = INTEGER;
    } else if (buffer instanceof FloatBuffer) {
      this.type = FLOAT;
    } else if (buffer instanceof ByteBuffer) {
      this.type = BYTE;
    }
  }
  
  /**
   * Four bytes per int, in native byte order; put leaves position at the end, so a reader must
   * rewind or flip first.
   */
  public void allocateBuffer(int[] data) {
    IntBuffer ib = ByteBuffer
        .allocateDirect(data.length * 4)
        .order(ByteOrder.nativeOrder())
        .asIntBuffer();
    
    ib.put(data);
    this.setBuffer(ib);
  }
  
  public void allocateBuffer(short[] data) {
    ShortBuffer sb = ByteBuffer
        .allocateDirect(data.length * 2)
        .order(ByteOrder.nativeOrder())
        .asShortBuffer();
    
    sb.put(data);
    this.setBuffer(sb);
  }
  
  public void allocateBuffer(byte[] data) {
    ByteBuffer bb = ByteBuffer
        .allocateDirect(data.length)
        .order(ByteOrder.nativeOrder());
    
    bb.put(data);
    this.setBuffer(bb);
  }
  
  public void allocateBuffer(float[] data) {
    FloatBuffer fb = ByteBuffer
        .allocateDirect(data.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    
    fb.put(data);
    this.setBuffer(fb);
  }
  
  /**
   * size counts bytes, not floats: 64 gives a 16-float buffer, zero-filled, with position 0.
   */
  public void allocateBuffer(int size) {
    FloatBuffer fb = ByteBuffer
        .allocateDirect(size)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    
    this.setBuffer(fb);
  }
  
  // Serialize the buffer contents as an array of its element type so that it can be reloaded.
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    
    // The whole capacity is written, whatever the position and limit are; rewind and then get
    // leave position at capacity.
    switch (this.type) {
      case SHORT: {
        short[] s = new short[this.buffer.capacity()];
        this.buffer.rewind();
        ((ShortBuffer)this.buffer).get(s);
        out.writeObject(s);
        break;
      }
      case INTEGER: {
        int[] i = new int[this.buffer.capacity()];
        this.buffer.rewind();
        ((IntBuffer)this.buffer).get(i);
        out.writeObject(i);
        break;
      }
      case FLOAT: {
        float[] f = new float[this.buffer.capacity()];
        this.buffer.rewind();
        ((FloatBuffer)this.buffer).get(f);
        out.writeObject(f);
        break;
      }
      case BYTE: {
        byte[] b = new byte[this.buffer.capacity()];
        this.buffer.rewind();
        ((ByteBuffer)this.buffer).get(b);
        out.writeObject(b);
        break;
      }
    }
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    
    // idPointer is transient, so deserialization leaves it null; a restored buffer starts unbound
    // with id -1.
    this.idPointer = new int[] { -1 };
    
    // type was restored by defaultReadObject, and each case must read the same array type that
    // writeObject wrote for it.
    switch (this.type) {
      case SHORT: {
        short[] s = (short[])in.readObject();
        this.allocateBuffer(s);
        break;
      }
      case INTEGER: {
        int[] i = (int[])in.readObject();
        this.allocateBuffer(i);
        break;
      }
      case FLOAT: {
        float[] f = (float[])in.readObject();
        this.allocateBuffer(f);
        break;
      }
      case BYTE: {
        byte[] b = (byte[])in.readObject();
        this.allocateBuffer(b);
        break;
      }
    }
  }
}
