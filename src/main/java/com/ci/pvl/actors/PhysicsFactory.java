package com.ci.pvl.actors;

import com.fentaria.cosmic.Entity;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.animation.Joint;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

/**
 * Creates various particle bodies.
 *
 */
public class PhysicsFactory {
    /**
     * Loads and positions a triangle shaped particle body.
     * @param parent The parent entity to attach this gizmo to.
     * @param rootPosition The world position to position this construct at.
     * @return The particle system that controls this geometry.
     */
    public static ParticleBody loadTriangle(Entity parent, Vector3f rootPosition) {
        TriangleParticleBodyTransformDelegate delegate = new TriangleParticleBodyTransformDelegate();
        ParticleBody body = new ParticleBody(parent, delegate,  3);

        // Particle 0 sits at +X, 1 at -X and 2 at -Z. The transform delegate takes X from 1→0 and
        // the forward edge from 1→2, so this order fixes the body's frame.
        Vector3f point0 = new Vector3f( 1, 0, 0);
        Vector3f point1 = new Vector3f(-1, 0, 0);
        Vector3f point2 = new Vector3f( 0, 0,-1);
        
        // Offset the points by root.
        point0.add(rootPosition); 
        point1.add(rootPosition); 
        point2.add(rootPosition); 
        
        final float radius = 1f;
        body.particles.get(0).init(point0, true, true, radius, 1f);
        body.particles.get(1).init(point1, true, true, radius, 1f);
        body.particles.get(2).init(point2, true, true, radius, 1f);
        
        body.initializeWorstConstraints();

        delegate.setBody(body); // The delegate must know about the physics body it is controlling.
        
        return body;
    }

    /**
     * Static scratch vectors shared by computeMatrix and the tree delegate across all bodies, so
     * these updates must not run concurrently.
     */
    private static final Vector3f localX = new Vector3f();
    private static final Vector3f localY = new Vector3f();
    private static final Vector3f localZ = new Vector3f();
    private static final Matrix scratchMat = new Matrix();

    /**
     * Loads the HOSE based Snake.
     * @param parent The parent entity to attach to.
     * @param spheres The segments that make up the Hose.
     * @param rootPosition The World position to place this gizmo at.
     * @param delegate Controlling delegate for the body.
     * @param updateDelegate Real time update delegate.
     * @return The HOSE based snake particle system body.
     */
    public static ParticleBody buildSnake(Entity parent, SceneInstanceHose.HoseSphere[] spheres, Vector3f rootPosition,final ParticleBody.ParticleBodyTransformDelegate delegate, final ParticleBody.ParticleBodyUpdateDelegate updateDelegate) {
        final int bodySegmentsCount = spheres.length;
        // Four particles follow the hose segments: a three-point head and a balancer.
        final ParticleBody body = new ParticleBody(parent, delegate, updateDelegate, bodySegmentsCount + 4);
        buildHoseBody(body, spheres);

        final int head0 = bodySegmentsCount + 0;
        final int head1 = bodySegmentsCount + 1;
        final int head2 = bodySegmentsCount + 2;
        final int headBalancer = bodySegmentsCount + 3;
                
        final VerletParticle head0Particle = body.particles.get(head0);
        final VerletParticle head1Particle = body.particles.get(head1);
        final VerletParticle head2Particle = body.particles.get(head2);
        final VerletParticle headBalancerParticle = body.particles.get(headBalancer);
        
        // Head points are given around the origin like the hose points; rootPosition is applied
        // once, after every particle is set.
        head0Particle.init(new Vector3f( 0.5f, 0,-0.5f), true, 0.5f);
        head1Particle.init(new Vector3f(-0.5f, 0,-0.5f), true, 0.5f);
        head2Particle.init(new Vector3f(   0f, 0,-1.5f), true, 0.6f);
        
        // The balancer sits 2.5 below the head. Its links to all three head points form a
        // tetrahedron bracing the head triangle.
        headBalancerParticle.init(new Vector3f(0.5f,-2.5f,-0.5f), false, 0.5f);

        // Add constraints for the head part.
        body.addConstraint(0, head0);
        // The head ties to segment 0 here and to segment 1 below, so at least two spheres are
        // needed.
        body.addConstraint(0, head1);
        body.addConstraint(head0, head1);
        body.addConstraint(head2, head0);
        body.addConstraint(head2, head1);

        body.addConstraint(headBalancer, head0);
        body.addConstraint(headBalancer, head1);
        body.addConstraint(headBalancer, head2);
        
        // Attach the head front to the second body segment.
        body.addConstraint(1, head2);
        
        body.moveParticles(rootPosition);
        return body;
    }

    /**
     * Given a list of segments construct a particle body from them.
     */
    public static void buildHoseBody(ParticleBody body, SceneInstanceHose.HoseSphere[] spheres) {
        final int bodySegmentsCount = spheres.length;

        final Vector3f tmpVec = new Vector3f();
        int i = 0;
        for (; i<bodySegmentsCount; i++) {
            // Only z is written, so x and y stay 0 and every segment lies on the Z axis at its
            // sphere's z, with its radius.
            tmpVec.z = spheres[i].z;
            body.particles.get(i).init(tmpVec, true, spheres[i].r);
        }

        // Add the neighbour constraints.
        for (i=0; i<bodySegmentsCount-1; i++) {
            // n spheres get n-1 links; zero or one sphere gives none.
            body.addConstraint(i, i + 1);
        }
    }
    
    /**
     * Links all segments with the second neighbour.
     * @param body The particle body to refine.
     * @param segmentCount The number of segments for body.
     */
    public static void buildHoseBodyAdd2ndNeighborConstraints(ParticleBody body, int segmentCount) {
        final int bodySegmentsCount = segmentCount - 2;
        for (int i=0; i<bodySegmentsCount; i++) {
            // For example, 5 segments give (0,2), (1,3), (2,4); fewer than 3 give none.
            body.addConstraint(i, i + 2);
        }        
    }
    
    /**
     * Builds a tree based particle system.
     */
    public static ParticleBody buildTree(final Entity parent, SceneInstanceHose.HoseSphere[] points, Vector3f rootPosition, final ParticleBody.ParticleBodyTransformDelegate delegate, final ParticleBody.ParticleBodyUpdateDelegate updateDelegate) {
        final int bodySegmentsCount = points.length;
        final ParticleBody body = new ParticleBody(parent, delegate, updateDelegate, bodySegmentsCount);
        buildHoseBody(body, points);
        // Indexing the root and the tip needs at least one point.
        buildHoseBodyAdd2ndNeighborConstraints(body, points.length);
        
        // Reorientate the points from along Z to along Y.
        final Matrix4f rotMat = new Matrix4f();
        // Rotating -90° about X maps Z onto Y, e.g. a point at z = 2 ends at y = 2.
        rotMat.rotX((float)Math.toRadians(-90));
                
        for (int i=0; i<body.particles.size(); i++) {
            rotMat.transformPoint(body.particles.get(i).currentPosition);
            // Velocity is zeroed after the rotation, so the reorientation is not carried as
            // motion.
            body.particles.get(i).setVelocityZero();
        }
        
        // The tip nudge below comes after velocities were zeroed, so that 1.1 offset is not reset.
        body.moveParticles(rootPosition);
        
        // Nudge the tip particle.
        body.particles.get(bodySegmentsCount - 1).currentPosition.x += 1.1f;
        
        // Make the root not moveable.
        body.particles.get(0).moveable = false;
        
        return body;
    }

    /**
     * Updates the position and rotation of an articulated character using 
     * HOSE segmented information.
     */
    public static void hoseBodyTransformUpdate(ParticleBody body, Joint[] joints, Vector3f axisY, float verticalOffset) {
        // Needs at least two joints and at least as many particles as joints, because the last
        // joint also reads particle innerJointCount - 1.
        final int innerJointCount = joints.length - 1;
        // Update the matrix.
        for (int i=0; i<innerJointCount; i++) {
            final Vector3f bodyparticleCurrentPosition = body.particles.get(i).currentPosition;
            // Each inner joint faces from its particle toward the next and sits at its own
            // particle. axisY is rewritten by every call, so each joint's up vector is derived
            // from the previous joint's.
            computeMatrix(joints[i].getPose(), axisY, bodyparticleCurrentPosition, body.particles.get(i + 1).currentPosition, bodyparticleCurrentPosition, verticalOffset);
        }
        
        final Vector3f bodyparticleCurrentPosition = body.particles.get(innerJointCount).currentPosition;
        // The last joint has no next particle, so it reuses the final segment's direction. With 4
        // joints, joints 0-2 aim from particle i to i+1, and joint 3 aims from particle 2 to 3
        // while sitting at particle 3.
        computeMatrix(joints[innerJointCount].getPose(), axisY, body.particles.get(innerJointCount - 1).currentPosition, bodyparticleCurrentPosition, bodyparticleCurrentPosition, verticalOffset);
    }

    /**
     * Computes an orthogonal matrix from the two positions and Y up vector.
     * @param poseMat The matrix to update.
     * @param axisY The up vector, this may be updated.
     * @param pFrom The starting position.
     * @param pTo The end position.
     */
    private static void computeMatrix(Matrix4f poseMat, final Vector3f axisY, final Vector3f pFrom, final Vector3f pTo, final Vector3f position, float verticalOffset) {
        // Compute the forward vector.
        localZ.set(pTo);
        localZ.sub(pFrom);
        localZ.normalize();
        // X = up × forward. Forward must be nonzero and not parallel to axisY, or the cross
        // product is zero. Y is then rebuilt as Z × X so all three axes are perpendicular, and the
        // caller's vector receives it.
        localX.cross(axisY, localZ);
        localX.normalize();
        
        // Recompute the axisY
        axisY.cross(localZ, localX);
        axisY.normalize();
        
        Util.setAxes(poseMat, localX, axisY, localZ);
        // verticalOffset shifts along world Y, not the joint's local Y.
        poseMat.setTranslation(position.x, position.y + verticalOffset, position.z);
    }

    /**
     * Holds a matrix whose local axes are taken from three referenced axis vectors.
     */
    public static final class MatrixUpdater {
        Vector3f axisX;
        Vector3f axisY;
        Vector3f axisZ;
        Matrix transform = new Matrix();
        
        /**
         * Copies the axis vectors into the matrix.
         */
        public void update() {
            // The axes are references to updater vectors, so this copies whatever they hold at
            // call time.
            transform.setLocalX(axisX);
            transform.setLocalY(axisY);
            transform.setLocalZ(axisZ);
        }
    }
    
    /**
     * Computes an axis either from the difference of the start and end vectors
     * or from their cross product.
     *
     * @see MatrixUpdater
     */
    public static final class AxisUpdater {
        Vector3f start;
        Vector3f end;
        final Vector3f axis = new Vector3f();
        
        public void updateNormalize() {
            axis.set(end);
            axis.sub(start);
            axis.normalize();
        }
        
        public void update() {
            axis.set(end);
            // Left unnormalized; only its direction matters once it feeds a cross product that is
            // normalized.
            axis.sub(start);
        }

        public void crossNormalize() {
            // start and end are treated as direction vectors here, not points: axis = start × end.
            axis.cross(start, end);
            axis.normalize();
        }
    }
    
    /**
     * Transform delegate that builds an orthogonal matrix from a triangular
     * particle body. The axes are computed as follows:
     * <ul>
     * <li>X = Normalize(0 - 1)</li>
     * <li>D = 2 - 1</li>
     * <li>Y = Normalize(D x X)</li>
     * <li>Z = Normalize(X x Y)</li>
     * </ul>
     * The matrix is recomputed every update.
     *
     * @see MatrixUpdater
     */
    public static class TriangleParticleBodyTransformDelegate implements ParticleBody.ParticleBodyTransformDelegate {
        /**
         * Construct the axes that represent X, Y, Z from 
         * the three points that make a triangle.
         */
        private final AxisUpdater axisX = new AxisUpdater();
        private final AxisUpdater axisZ = new AxisUpdater();
        
        private final AxisUpdater axisY = new AxisUpdater();
        private final AxisUpdater axisZFixed = new AxisUpdater();

        /**
         * Stores and updates the matrix.
         */
        private final MatrixUpdater transform = new MatrixUpdater();
        
        void setBody(ParticleBody body) {
            // The updaters keep references to the particles' position vectors, so each update
            // reads the current positions. Those vectors must be changed in place and never
            // replaced, and the body needs at least three particles.
            axisX.start = body.particles.get(1).currentPosition; // 1
            axisX.end = body.particles.get(0).currentPosition;   // 0

            axisZ.start = body.particles.get(1).currentPosition; // 1
            axisZ.end = body.particles.get(2).currentPosition;   // 2

            // Y is built from the unnormalized 1→2 edge and X, and the fixed Z from X and Y. That
            // chains the updaters, and they must be recomputed in that order.
            axisY.start = axisZ.axis;
            axisY.end = axisX.axis;
            
            axisZFixed.start = axisX.axis;
            axisZFixed.end = axisY.axis;     // Notice the ordering of X and Y used
            
            transform.axisX = axisX.axis;
            transform.axisY = axisY.axis;
            transform.axisZ = axisZFixed.axis;
        }
        
        @Override
        public void updateTransform(final ParticleBody body) {
            // Each of the axis recompute.
            axisX.updateNormalize();
            axisZ.update(); // This should not be normalized.
            // Y needs the current X and edge, and the fixed Z needs Y, so this order cannot
            // change. The fixed Z is used instead of the raw 1→2 edge, which is not perpendicular
            // to X.
            axisY.crossNormalize();             
            axisZFixed.crossNormalize();
            
            // Update the transform
            transform.update();
            
            // Find the translation from the collision center.
            // Set the matrix and finally the translation (world)
            transform.transform.setTranslation(body.entity.collisionComponent.getBoundingSphere().center);
            // The rotation comes from the particles, but the translation is the collision bounding
            // sphere center.
            body.entity.collisionComponent.setTransform(transform.transform);
        }

        @Override
        public Matrix getMatrix() {
            return transform.transform;
        }

        @Override
        public boolean isUp() {
            return true;
        }
    }
    
    /**
     * The tree body transform delegate.
     *
     */
    public static class TreeParticleBodyTransformDelegate implements ParticleBody.ParticleBodyTransformDelegate {
        /**
         * The character joints that connect the HOSE together.
         */
        public Joint[] joints;
        
        /**
         * Cached working matrix, used to update the particle body 
         * positions and as intermediate for the parent matrix.
         */
        private final Matrix transform = new Matrix();
        
        /**
         * The node used for the attach point. If not set, the world matrix of 
         * the entity's scene instance will be used.
         */
        public transient Node attachNode = null;
        
        /**
         * Number of body segments.
         */
        public int bodySegmentsCount = 0;
        
        /**
         * Position adjustment to help align the character.
         */
        public float verticalOffset = 0.1f;
        
        /**
         * Offset of the second particle from the root along the local Y axis.
         */
        public float posScale = 0;
        
        @Override
        public void updateTransform(final ParticleBody body) {
            // Take the world matrix from the scene instance or the attach node.
            if (attachNode == null) {
                transform.set(body.entity.renderComponent.getSceneInst().getTransform().getWorldMatrix());
                transform.setTranslation(body.particles.get(0).currentPosition);

                // The tree was rotated to grow along Y, so localZ receives the matrix's local Y
                // and localY receives local Z, which becomes the up vector for the joints.
                transform.getLocalY(localZ);
                transform.getLocalZ(localY);

                // Place the second particle relative to the root.
                body.particles.get(1).currentPosition.set(body.particles.get(0).currentPosition);
                // Gives p1 = p0 + posScale·axis; with posScale 2 and axis (0,1,0), particle 1 sits
                // two units above the root.
                localZ.scale(-posScale);
                body.particles.get(1).currentPosition.sub(localZ);
                localZ.normalize();

            } else {
                transform.set(attachNode.getTransform().getWorldMatrix());
                transform.getTranslation(body.particles.get(0).currentPosition);

                transform.getLocalY(localZ);
                transform.getLocalZ(localY);
                // Place the second particle relative to the root.
                body.particles.get(1).currentPosition.set(body.particles.get(0).currentPosition);
                // Gives p1 = p0 + posScale·axis; with the same numbers, particle 1 sits two units
                // above the root.
                localZ.scale(-posScale);
                body.particles.get(1).currentPosition.sub(localZ);
                localZ.normalize();
            }

            // The root is placed directly from the matrix each update, and its velocity is zeroed
            // each time.
            body.particles.get(0).setVelocityZero();
            body.entity.collisionComponent.setTransform(transform);
            // localY is passed as the up vector and is rewritten joint by joint.
            PhysicsFactory.hoseBodyTransformUpdate(body, joints, localY, verticalOffset);
        }

        @Override
        public Matrix getMatrix() {
            return transform;
        }

        @Override
        public boolean isUp() {
            return true;
        }
    }
}
