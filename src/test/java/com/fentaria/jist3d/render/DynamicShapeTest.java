/*
 * A DynamicShape is built from a name and the particle array, passed as both arrays.
 * initializeShape takes the source mesh's appearance and index buffer as the same objects. preDraw
 * writes each particle's current position into the vertex buffer, and the same values into the
 * normal buffer. It also leaves an identity matrix. loadCoordArrayFromShape moves the particles
 * back onto the source mesh's vertices and refills the vertex buffer to match.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;

import org.junit.Test;

/**
 * A soft body's shape draws its particles where they are at each draw, and can be put back to
 * the mesh it was made from.
 */
public class DynamicShapeTest
{
    private static float[] read(FloatBuffer buffer)
    {
        // Absolute gets up to the limit read the whole buffer without moving its position.
        float[] values = new float[buffer.limit()];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.get(i);
        return values;
    }

    private static Shape triangle()
    {
        Shape mesh = new Shape("Triangle");
        // Three vertices as flat x, y, z triples: (0,0,0), (1,0,0), (0,1,0), joined by one
        // triangle of indices.
        mesh.geometry.vertexBuffer.allocateBuffer(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 });
        mesh.geometry.indicesBuffer.allocateBuffer(new short[] { 0, 1, 2 });
        mesh.appearance.color[0] = 0.2f;
        return mesh;
    }

    @Test
    public void eachDrawShowsTheParticlesWhereTheyAreNowWithAnIdentityMatrix()
    {
        Shape mesh = triangle();
        Vector3f[] particles = { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0) };
        DynamicShape soft = new DynamicShape(mesh.getName(), particles, particles);
        soft.initializeShape(mesh);

        assertSame(mesh.appearance, soft.appearance);
        assertSame(mesh.geometry.indicesBuffer, soft.geometry.indicesBuffer);

        // the scene graph writes the node's world matrix before the delegate runs
        soft.matrix[12] = 7f;
        particles[1].set(2, -1, 0.5f);
        particles[2].set(0, 3, 0);
        soft.preDraw(null);

        // Particle 1 (2, -1, 0.5) fills floats 3 to 5 and particle 2 (0, 3, 0) fills floats 6 to
        // 8, read straight from the particles at draw time.
        assertArrayEquals(new float[] { 0, 0, 0, 2, -1, 0.5f, 0, 3, 0 },
                read((FloatBuffer) soft.geometry.vertexBuffer.buffer), 0f);
        assertArrayEquals(new float[] { 0, 0, 0, 2, -1, 0.5f, 0, 3, 0 },
                read((FloatBuffer) soft.geometry.normalBuffer.buffer), 0f);
        assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 },
                soft.matrix, 0f);
    }

    @Test
    public void resettingPutsTheParticlesBackOnTheSourceMesh()
    {
        Shape mesh = triangle();
        Vector3f[] particles = { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0) };
        DynamicShape soft = new DynamicShape(mesh.getName(), particles, particles);
        soft.initializeShape(mesh);

        // Particles 0 and 2 are moved away from the mesh; the reset must put them back at (0,0,0)
        // and (0,1,0).
        particles[0].set(5, 5, 5);
        particles[2].set(-4, 0, 9);
        soft.loadCoordArrayFromShape();

        assertArrayEquals(new float[] { 0, 0, 0 }, new float[] { particles[0].x, particles[0].y, particles[0].z }, 0f);
        assertArrayEquals(new float[] { 0, 1, 0 }, new float[] { particles[2].x, particles[2].y, particles[2].z }, 0f);
        assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 },
                read((FloatBuffer) soft.geometry.vertexBuffer.buffer), 0f);
    }
}
