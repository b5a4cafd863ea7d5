/*
 * Holds the buffers of one mesh (positions, indices, colors, normals and per-layer texture
 * coordinates) together with its draw type and GL upload flags. A new instance has empty buffer
 * holders and draws triangles. setDeepCopy fills those holders with native-order direct copies of
 * another instance's data, while clear drops every holder reference. Vertex counting assumes three
 * floats per position.
 */
package com.fentaria.jist3d.render;

import com.fentaria.jist3d.render.impl.JGL;
import com.fentaria.jist3d.util.DataBuffer;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class VertexGeometry implements Cloneable, Serializable 
{
    public DataBuffer vertexBuffer;         // all vertex positions in this buffer
    public DataBuffer indicesBuffer;
    public DataBuffer colorBuffer = null;
    public DataBuffer normalBuffer = null;
    public DataBuffer[] textureCoordArray;
    
    private boolean buffersLive; // tells if buffers exist in VRAM
        
    public boolean staticHint;
    
    public int glType;
    
    public Object renderDelegate;

    // interleaved variables
    public DataBuffer interleavedBuffer;
    public int strideUnsized; // excluding sizeof(float)
    
    public VertexGeometry()
    {
        super();
        vertexBuffer = new DataBuffer();
        indicesBuffer = new DataBuffer();
        // Color and normal holders exist from the start, though empty, so setDeepCopy can call
        // setBuffer on them.
        colorBuffer = new DataBuffer();
        normalBuffer = new DataBuffer();
        textureCoordArray = null;
        buffersLive = false; 
        staticHint = false;
        glType = JGL.TRIANGLES;
        renderDelegate = null;
        interleavedBuffer = null;
        strideUnsized = 0; 
    }
    
    public void clear()
    {
        vertexBuffer = null;
        indicesBuffer = null;
        colorBuffer = null;
        normalBuffer = null;
        textureCoordArray = null;
        buffersLive = false; 
        // After this every buffer holder is null, so getVertexCount and setDeepCopy cannot run
        // until new holders are assigned.
        staticHint = true;
    }
    
    public int getVertexCount()
    {
        // Three floats per position, so a limit of 12 gives 4 vertices.
        return vertexBuffer.buffer.limit() / 3;
    }
    
    public boolean isBuffersLive()
    {
        return buffersLive;
    }
    
    public void setBuffersLive(boolean buffersLive)
    {
        this.buffersLive = buffersLive;
    }    

    /**
     * Copies into this instance's existing holders, so they must be non-null. The casts require
     * the source index buffer to be a ShortBuffer and the others to be FloatBuffers. buffersLive,
     * renderDelegate and the interleaved fields are not copied.
     */
    public void setDeepCopy(VertexGeometry value)
    {
        int layerCount = 0;
        if (value.textureCoordArray != null)
            layerCount = value.textureCoordArray.length;
        
        // rewind sets the source position to 0, so put copies every element up to the limit. The
        // size is 2 bytes per short, so 36 indices take 72 bytes.
        ShortBuffer shortBuffer = ByteBuffer.allocateDirect(2 * value.indicesBuffer.getBuffer().rewind().limit()).order(ByteOrder.nativeOrder()).asShortBuffer();            
        shortBuffer.put((ShortBuffer)value.indicesBuffer.getBuffer());
        indicesBuffer.setBuffer(shortBuffer);

        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(4 * value.vertexBuffer.getBuffer().rewind().limit()).order(ByteOrder.nativeOrder()).asFloatBuffer();            
        floatBuffer.put((FloatBuffer)value.vertexBuffer.getBuffer());
        vertexBuffer.setBuffer(floatBuffer);
        
        // If the source has no normal data, this instance keeps the normal buffer it already held.
        if (value.normalBuffer.buffer != null)
        {
            floatBuffer = ByteBuffer.allocateDirect(4 * value.normalBuffer.getBuffer().rewind().limit()).order(ByteOrder.nativeOrder()).asFloatBuffer();            
            floatBuffer.put((FloatBuffer)value.normalBuffer.getBuffer());
            normalBuffer.setBuffer(floatBuffer);
        }
        
        if (value.colorBuffer.buffer != null)
        {
            floatBuffer = ByteBuffer.allocateDirect(4 * value.colorBuffer.getBuffer().rewind().limit()).order(ByteOrder.nativeOrder()).asFloatBuffer();            
            floatBuffer.put((FloatBuffer)value.colorBuffer.getBuffer());
            colorBuffer.setBuffer(floatBuffer);        
        }
        
        staticHint = value.staticHint;
        glType = value.glType;
        
        // A null source array gives an empty array here, not null.
        textureCoordArray = new DataBuffer[layerCount];
        for (int i = 0; i < layerCount; i++)
        {            
            textureCoordArray[i] = new DataBuffer();
            
            floatBuffer = ByteBuffer.allocateDirect(4 * value.textureCoordArray[i].getBuffer().rewind().limit()).order(ByteOrder.nativeOrder()).asFloatBuffer();            
            floatBuffer.put((FloatBuffer)value.textureCoordArray[i].getBuffer());
            textureCoordArray[i].setBuffer(floatBuffer);
        }

    }
        
}
