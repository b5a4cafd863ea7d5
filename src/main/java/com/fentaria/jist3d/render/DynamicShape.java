package com.fentaria.jist3d.render;

import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;

/**
 * Shape whose vertices follow live positions, such as the particles of a soft body: before each
 * draw (it is its own pre-draw delegate) the current positions and normals are copied into its
 * vertex and normal buffers. The positions are taken as world coordinates, so the shape is drawn
 * with an identity matrix.
 * <p>
 * initializeShape takes everything but positions and normals from a source shape: its appearance
 * and its indices, colours and texture coordinates are shared.
 */
public class DynamicShape extends Shape implements ShapeNode.ShapeNodePreDrawDelegate
{
    private static final long serialVersionUID = 1L;

    /** Live positions, one per vertex (shared with their owner, e.g. particle positions). */
    final Vector3f[] coords;
    /** Live normals, one per vertex; may be the coords array itself. */
    final Vector3f[] normals;

    final float[] vertexArray;
    final float[] normalArray;

    /** The shape the rest positions and the appearance come from. */
    Shape sourceShape = null;

    /**
     * @param name the shape's name
     * @param coords the live vertex positions
     * @param normals the live vertex normals, at least as many as coords
     */
    public DynamicShape(String name, Vector3f[] coords, Vector3f[] normals)
    {
        super(name);
        this.coords = coords;
        this.normals = normals;

        vertexArray = new float[coords.length * 3];
        normalArray = new float[coords.length * 3];
        loadCoordArray();

        // Rewritten every frame, so drawn from client memory rather than VBOs.
        geometry.staticHint = false;
        geometry.vertexBuffer.allocateBuffer(vertexArray);
        geometry.normalBuffer.allocateBuffer(normalArray);
    }

    /**
     * Takes the appearance, primitive type, indices, colours and texture coordinates of the shape
     * (shared, not copied), and remembers it for loadCoordArrayFromShape.
     */
    public void initializeShape(Shape shape)
    {
        sourceShape = shape;
        appearance = shape.appearance;

        final VertexGeometry source = shape.geometry;
        geometry.glType = source.glType;
        geometry.indicesBuffer = source.indicesBuffer;
        geometry.colorBuffer = source.colorBuffer;
        geometry.textureCoordArray = source.textureCoordArray;

        updateBuffers();
    }

    /**
     * Puts the live positions back to the source shape's vertex positions (the rest shape), and
     * the vertex buffer with them.
     */
    public void loadCoordArrayFromShape()
    {
        final FloatBuffer source = (FloatBuffer) sourceShape.geometry.vertexBuffer.buffer;
        for (int i = 0; i < coords.length; i++)
        {
            final int index = i * 3;
            coords[i].set(source.get(index), source.get(index + 1), source.get(index + 2));
        }
        updateBuffers();
    }

    /**
     * Copies the live positions and normals into the buffers, drawn with an identity matrix.
     */
    @Override
    public void preDraw(RenderSet renderSet)
    {
        Util.setIdentity(matrix);
        updateBuffers();
    }

    private void loadCoordArray()
    {
        int index = 0;
        for (int i = 0; i < coords.length; i++)
        {
            final Vector3f coord = coords[i];
            final Vector3f normal = normals[i];
            vertexArray[index] = coord.x;
            normalArray[index++] = normal.x;
            vertexArray[index] = coord.y;
            normalArray[index++] = normal.y;
            vertexArray[index] = coord.z;
            normalArray[index++] = normal.z;
        }
    }

    /**
     * Rewinds before the put so it overwrites the buffers from the start.
     */
    private void updateBuffers()
    {
        loadCoordArray();
        final FloatBuffer vertices = (FloatBuffer) geometry.vertexBuffer.buffer;
        vertices.rewind();
        vertices.put(vertexArray);
        final FloatBuffer normalValues = (FloatBuffer) geometry.normalBuffer.buffer;
        normalValues.rewind();
        normalValues.put(normalArray);
    }
}
