/*
 * Turns a shape's triangle mesh into a particle-driven soft body. createSoftShapeNode builds a
 * renderable node whose vertex array holds the particles' own position vectors.
 * initializeSurfaceConstraints reads the vertex and index buffers, finds the particle sitting at
 * each triangle corner, and adds a stick constraint along each edge. The particles must already
 * exist at the mesh's vertex positions before either method runs.
 */
package com.fentaria.physics;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.DynamicShape;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Utilities for building soft shapes and surface constraints from mesh geometry.
 *
 */
public class MeshBodyUtils {
    
    /**
     * Creates a soft shape node that is based on particle movement via constraints.
     * 
     * @param softBody
     *        The list of particles and constraints that are used to render the geometry.
     * @param shape
     *        The visual shape to render.
     */
    public static ShapeNode createSoftShapeNode(ParticleBody softBody, Shape shape) {

        // Three floats per vertex, so a buffer limit of 36 gives 12 vertices.
        int coordCount = shape.geometry.vertexBuffer.buffer.limit() / 3;

        /*
         * Sanity check: every vertex needs a matching particle.
         */
        if (softBody.particles.size() < coordCount) {
            // Only too few particles fails; extra particles beyond the vertex count are ignored.
            throw new RuntimeException("createDynamicShapeNode particle size is smaller than coord count"
                    + softBody.particles.size() + ", " + coordCount + ", " + shape + ", " + softBody);
        }
        
        /*
         * Share the particles' position vectors so the shape follows the particles as they move.
         */
        Vector3f[] coords = new Vector3f[coordCount];
        for (int i = 0; i < coordCount; i++) {
            // The array holds the same Vector3f objects as the particles, not snapshots of their
            // positions.
            coords[i] = softBody.particles.get(i).currentPosition;
        }
        Vector3f[] normals = coords;
        
        DynamicShape softShape = new DynamicShape(shape.name, coords, normals);
        softShape.initializeShape(shape);
        
        ShapeNode scene = new ShapeNode("SoftShape", softShape);

        scene.setPreDrawDelegate(softShape);
        
        return scene;
    }
    
    /*
     * Build the surface constraints for mesh. 
     */
    public static void initializeSurfaceConstraints(ParticleBody softBody, Shape shape) {
        FloatBuffer vertexBuffer = ((FloatBuffer)shape.geometry.vertexBuffer.buffer);
        // Rewinding makes the bulk get start at index 0 whatever position earlier reads left
        // behind.
        vertexBuffer.rewind();
        int size = vertexBuffer.limit();
        float[] verts = new float[size];
        vertexBuffer.get(verts);
        ShortBuffer indBuffer = ((ShortBuffer)shape.geometry.indicesBuffer.buffer);
        indBuffer.rewind();
        short[] indices = new short[indBuffer.limit()];
        indBuffer.get(indices);
        
        // These shared static scratch vectors are overwritten on every triangle, so nothing here
        // may keep a reference to them.
        Vector3f vert1 = Cosmic.scratch1;
        Vector3f vert2 = Cosmic.scratch2;
        Vector3f vert3 = Cosmic.scratch3;
        for (int i = 0; i < indices.length; i+=3) {
            // Masking reads each short as unsigned, so index 0xFFFF becomes 65535 rather than -1;
            // multiplying by 3 gives its first float offset (65535 → 196605).
            int index1 = (indices[i] & 0xFFFF) * 3;
            int index2 = (indices[i+1] & 0xFFFF) * 3;
            int index3 = (indices[i+2] & 0xFFFF) * 3;
            
            // Fetch the triangle's vertices
            vert1.set(verts[index1], verts[index1 + 1], verts[index1 + 2]);
            vert2.set(verts[index2], verts[index2 + 1], verts[index2 + 2]);
            vert3.set(verts[index3], verts[index3 + 1], verts[index3 + 2]);
            
            // Vertices are mapped to particles by position, not by index, so the particle order
            // need not match the vertex order.
            int particle1 = findParticle(vert1, softBody);
            int particle2 = findParticle(vert2, softBody);
            int particle3 = findParticle(vert3, softBody);
            
            // An edge shared by two triangles is seen twice; the existence check lets only the
            // first visit add a stick. Rest length is the current distance, so the present shape
            // is the rest shape.
            if (!softBody.isConstraintExists(particle1, particle2)) {
                StickConstraint con = new StickConstraint(particle1, particle2,
                        softBody.particles.get(particle1).currentPosition.distance(
                                softBody.particles.get(particle2).currentPosition));
                softBody.constraints.add(con);
            }
            if (!softBody.isConstraintExists(particle1, particle3)) {
                StickConstraint con = new StickConstraint(particle1, particle3,
                        softBody.particles.get(particle1).currentPosition.distance(
                                softBody.particles.get(particle3).currentPosition));
                softBody.constraints.add(con);
            }
            if (!softBody.isConstraintExists(particle3, particle2)) {
                StickConstraint con = new StickConstraint(particle3, particle2,
                        softBody.particles.get(particle3).currentPosition.distance(
                                softBody.particles.get(particle2).currentPosition));
                softBody.constraints.add(con);
            }            
        }
    }
    
    /**
     * Linear scan: the first equivalent particle wins, so duplicate positions map to the lowest
     * index, and no match returns -1.
     */
    private static int findParticle(Vector3f pos, ParticleBody body) {
        int particleIndex = -1;
        for (int i = 0; i < body.particles.size(); i++) {
            VerletParticle particle = body.particles.get(i);
            if (pos.isEquivalent(particle.currentPosition)) {
                particleIndex = i;
                break;
            }
        }
        
        return particleIndex;
    }
}
