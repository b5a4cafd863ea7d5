/*
 * Builds a debug scene graph that draws a particle body: one sphere per particle, line segments
 * for stick constraints in an unselected group and a selected group, and a velocity line for each
 * particle. The constructor creates the shared unit spheres once for all instances. It also
 * creates three line nodes that stay hidden until the first update and hangs them, with a spheres
 * node, under rootNode; callers get that node with getRoot and place it with setTransform. The
 * selection methods rewrite the two constraint lists. Each update then rebuilds the line buffers
 * from the current particle positions and moves the sphere children, calling refreshSpheres when
 * their count no longer matches the particle list. The particle and constraint lists are kept by
 * reference, so changes the caller makes show up on the next update.
 */
package com.fentaria.physics;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ParticleBodyVisualizer {
    /**
     * Unit-radius spheres shared by every visualizer; the sphere nodes built in refreshSpheres
     * reuse their appearance and geometry instead of making new meshes.
     */
    private static Shape unitBlueSphere;
    private static Shape unitRedSphere;
    private static Shape unitGreenSphere;
    /**
     * When false, update returns at once, so the scene nodes keep whatever was last built.
     */
    private boolean enabled = true;

    private Node rootNode = new Node("ParticleBodyVisualizer", new Transform());
    private Node spheresNode = new Node("Spheres", new Transform());
    private ShapeNode constraintLine;
    private ShapeNode selectedConstraintLine;
    private ShapeNode particleVelocityLine;

    /**
     * Particle indices replaced by setSelectedParticle and setSelectedParticles and emptied by
     * clear.
     */
    private List<Integer> selectedParticles = new ArrayList<Integer>();
    /**
     * Together with unselectedConstraints this normally splits bodyConstraints, so each constraint
     * is drawn in exactly one color.
     */
    private List<StickConstraint> selectedConstraints = new ArrayList<StickConstraint>();
    private List<StickConstraint> unselectedConstraints = new ArrayList<StickConstraint>();

    private Vector3f sphereColor = new Vector3f(0.0f, 0.0f, 1.0f);
    private Vector3f selectedSphereColor = new Vector3f(1.0f, 0.0f, 1.0f);
    private Vector3f selectedUnmoveableSphereColor = new Vector3f(1.0f, 0.0f, 0.0f);
    private Vector3f unmoveableSphereColor = new Vector3f(0.0f, 1.0f, 1.0f);
    private Vector3f constraintColor = new Vector3f(1.0f, 0.0f, 0.0f);
    private Vector3f selectedConstraintColor = new Vector3f(1.0f, 0.5f, 0.0f);
    private Vector3f velocityLineColor = new Vector3f(1.0f, 0.0f, 1.0f);
    /**
     * Reused by updateVelocityLineShape to compute each line end point without allocating a vector
     * per particle.
     */
    private Vector3f scratch1 = new Vector3f();

    private List<VerletParticle> bodyParticles;

    private List<StickConstraint> bodyConstraints;

    /**
     * Both lists are stored as given, not copied, and are read on every update.
     */
    public ParticleBodyVisualizer(List<VerletParticle> particles, List<StickConstraint> constraints) {
        this.bodyParticles = particles;
        this.bodyConstraints = constraints;

        // All three spheres are created together, so checking one of them is enough to know they
        // exist; lighting is turned off so each sphere shows its flat color.
        if(unitRedSphere == null) {
            unitRedSphere = GeoUtils.makeSphere(new Vector3f(1.0f, 0.0f, 0.0f), 1);
            unitRedSphere.appearance.material.lightingEnable = false;
            unitBlueSphere = GeoUtils.makeSphere(new Vector3f(0.0f, 0.0f, 1.0f), 1);
            unitBlueSphere.appearance.material.lightingEnable = false;
            unitGreenSphere = GeoUtils.makeSphere(new Vector3f(0.0f, 1.0f, 0.0f), 1);
            unitGreenSphere.appearance.material.lightingEnable = false;
        }
        constraintLine = new ShapeNode("Constraint Line", new Shape("Constraint Line"));
        // Hidden until update finds something to draw in this group.
        constraintLine.setRenderStop(true);
        selectedConstraintLine = new ShapeNode("Selected Constraint Line", new Shape("Selected Constraint Line"));
        selectedConstraintLine.setRenderStop(true);
        particleVelocityLine = new ShapeNode("Particle Velocity Line", new Shape("Particle Velocity Line"));
        particleVelocityLine.setRenderStop(true);

        GeoUtils.initializeLineShape(constraintLine.getShape(), 1.0f);
        GeoUtils.initializeLineShape(selectedConstraintLine.getShape(), 1.0f);
        GeoUtils.initializeLineShape(particleVelocityLine.getShape(), 1.0f);
        // Starting state is no selection: every constraint is drawn in the unselected color.
        this.unselectedConstraints.addAll(constraints);

        this.rootNode.addChild(this.spheresNode);
        this.rootNode.addChild(this.constraintLine);
        this.rootNode.addChild(this.selectedConstraintLine);
        this.rootNode.addChild(this.particleVelocityLine);
    }

    public void update() {
        if(!enabled)
            return;

        // An empty list hides the node and skips building zero-length buffers.
        if(this.unselectedConstraints.isEmpty())
            this.constraintLine.setRenderStop(true);
        else {
            this.constraintLine.setRenderStop(false);
            updateLineShape(this.constraintLine.getShape(), this.unselectedConstraints, constraintColor);
        }
        if(this.selectedConstraints.isEmpty())
            this.selectedConstraintLine.setRenderStop(true);
        else {
            this.selectedConstraintLine.setRenderStop(false);
            updateLineShape(this.selectedConstraintLine.getShape(), this.selectedConstraints, selectedConstraintColor);
        }

        // Velocity lines are rebuilt and shown on every enabled update, even for an empty particle
        // list.
        updateVelocityLineShape(this.particleVelocityLine.getShape(), velocityLineColor, bodyParticles);
        this.particleVelocityLine.setRenderStop(false);

        List<VerletParticle> plist = bodyParticles;

        // A count mismatch, for example after particles were added, rebuilds all spheres.
        // Otherwise child i is taken to belong to particle i, which holds because refreshSpheres
        // adds them in list order.
        if(this.spheresNode.children.size() != plist.size())
            refreshSpheres();
        else {
            int plistSize = plist.size();
            for(int i = 0; i < plistSize; i++) {
                Transform transform = this.spheresNode.children.get(i).transform;
                Matrix localMatrix = transform.getLocalMatrix();
                VerletParticle vp = plist.get(i);
                localMatrix.setTranslation(vp.currentPosition);
                // A positive radius scales the unit sphere directly (radius 0.5 gives a sphere of
                // radius 0.5); zero or negative falls back to 0.25, the same default
                // refreshSpheres uses.
                if(vp.radius > 0f)
                    localMatrix.setScale(vp.radius);
                else
                    localMatrix.setScale(0.25f);

                // Flags the transform as changed, because its local matrix was edited in place.
                transform.dirty = true;
            }
        }
    }

    /**
     * Allocates new direct buffers on each call, two vertices per constraint. For example, 3
     * constraints give 6 vertices: 18 vertex floats (72 bytes), 6 short indices (12 bytes), 24
     * color floats (96 bytes) and 18 normal floats. The indices are shorts, so one shape covers at
     * most 32768 vertices.
     */
    public void updateLineShape(Shape lineShape, List<StickConstraint> clist, Vector3f color) {
        int numVerts = clist.size() * 2;
        FloatBuffer lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int i = 0;
        // Construct vertex location buffer
        for(i = 0; i < clist.size(); i++) {
            StickConstraint con = clist.get(i);
            // getParticle1 and getParticle2 are used as indices into bodyParticles; an index
            // outside the list throws.
            Vector3f pos = bodyParticles.get(con.getParticle1()).currentPosition;
            lineVerts.put(pos.x);
            lineVerts.put(pos.y);
            lineVerts.put(pos.z);
            pos = bodyParticles.get(con.getParticle2()).currentPosition;
            lineVerts.put(pos.x);
            lineVerts.put(pos.y);
            lineVerts.put(pos.z);
        }

        // Construct index buffer to correspond with vertex buffer
        ShortBuffer lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

        // Identity indices, so vertices 0-1, 2-3 and so on pair up as the ends of each constraint.
        for(i = 0; i < numVerts; i++)
            lineInds.put((short)i);

        // Attach index buffer to the line shape geometry
        lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);

        // Construct color buffer for line
        FloatBuffer cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The step is 4 and the bound is numVerts*4, so this runs once per vertex and writes one
        // opaque RGBA color.
        for(i = 0; i < numVerts * 4; i += 4) {
            cBuffer.put(color.x);
            cBuffer.put(color.y);
            cBuffer.put(color.z);
            cBuffer.put(1.0f);
        }

        // Populate the normal buffer with 0,1,0's
        FloatBuffer nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Runs once per vertex, giving every vertex the same +Y normal.
        for(i = 0; i < numVerts * 3; i += 3) {
            nBuffer.put(0);
            nBuffer.put(1);
            nBuffer.put(0);
        }

        lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
        lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
        lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
    }

    /**
     * Drops every sphere child and makes one per particle in list order. A moveable, collidable
     * particle gets red; a moveable, non-collidable one gets green; an unmoveable one gets blue.
     * New spheres use scale 0.25 until the next update applies each particle's radius.
     */
    public void refreshSpheres() {

        List<VerletParticle> plist = bodyParticles;


        spheresNode.removeAllChildren();
        for(int i = 0; i < plist.size(); i++) {
            boolean moveable = plist.get(i).moveable;
            boolean collidable = plist.get(i).collidable;
            Shape mySphere = new Shape("VerletParticle");
            if(moveable) {
                if(collidable) {
                    mySphere.setAppearance(unitRedSphere.getAppearance());
                    mySphere.setGeometry(unitRedSphere.getGeometry());
                }
                else {
                    mySphere.setAppearance(unitGreenSphere.getAppearance());
                    mySphere.setGeometry(unitGreenSphere.getGeometry());
                }
            }
            else {
                mySphere.setAppearance(unitBlueSphere.getAppearance());
                mySphere.setGeometry(unitBlueSphere.getGeometry());
            }

            // Makes the sphere draw as line segments rather than filled triangles.
            mySphere.getGeometry().glType = GL10.GL_LINES;
            ShapeNode sphereNode = new ShapeNode("VerletParticle", mySphere);
            sphereNode.getTransform().getLocalMatrix().setTranslation(plist.get(i).currentPosition);
            sphereNode.getTransform().getLocalMatrix().setScale(0.25f);
            // Bounds are a unit sphere at the local origin, matching the unit mesh before the
            // node's scale is applied.
            sphereNode.getShapeBounds().set(MathUtils.zero, 1.0f);

            spheresNode.addChild(sphereNode);
        }
    }

    /**
     * Determine whether the visualizer is active
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }
    /**
     * Alter whether the visualizer is active
     * @param state boolean enabled state
     */
    public void setEnabled(boolean state) {
        this.enabled = state;
    }

    /**
     * Disable the visualizer and flush all selected particles and constraints
     */
    public void clear() {
        // unselectedConstraints is also emptied, so after setEnabled(true) no constraint lines are
        // drawn until a selection method fills the lists again.
        this.setEnabled(false);
        this.selectedParticles.clear();
        this.selectedConstraints.clear();
        this.unselectedConstraints.clear();
    }

    /**
     * Set a single particle for selected.  This clears all other particles
     * from selected status, and all constraints are unselected.
     * @param selectedParticle int index into the list of particles in the system
     */
    public void setSelectedParticle(int selectedParticle) {
        // Every constraint goes back to the unselected group, whichever particle is chosen.
        this.selectedConstraints.clear();
        this.unselectedConstraints.clear();
        this.selectedParticles.clear();
        this.selectedParticles.add(selectedParticle);
        this.unselectedConstraints.addAll(this.bodyConstraints);
    }

    /**
     * Set a list of particles and constraints to be selected.  This flushes all existing
     * selected particles and constraints.
     * @param particleIndecies indices of the selected particles
     * @param selectedConstraints the selected constraints
     */
    public void setSelectedParticles(List<Integer> particleIndecies, List<StickConstraint> selectedConstraints) {
        this.selectedParticles.clear();
        this.selectedParticles.addAll(particleIndecies);
        this.selectedConstraints.clear();
        this.selectedConstraints.addAll(selectedConstraints);
        this.unselectedConstraints.clear();
        this.unselectedConstraints.addAll(this.bodyConstraints);
        // removeAll matches by equals. A selected constraint that is not in bodyConstraints is
        // still drawn in the selected group.
        this.unselectedConstraints.removeAll(selectedConstraints);
    }

    /**
     * Copies the given matrix into the root's local matrix, so the whole visual moves as one.
     */
    public void setTransform(Matrix worldMatrix) {
        if(rootNode != null)
            this.rootNode.getTransform().getLocalMatrix().set(worldMatrix);
    }

    /**
     * For each particle, adds a segment from currentPosition to currentPosition + 10 ×
     * (currentPosition − previousPosition). For example, current (1,0,0) and previous (0.9,0,0)
     * give a step of 0.1, scaled to 1, so the end point is (2,0,0). A particle that has not moved
     * gives a zero-length segment.
     */
    public void updateVelocityLineShape(Shape lineShape, Vector3f color, List<VerletParticle> particles) {
        int numVerts = particles.size() * 2;

        FloatBuffer lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int i = 0;
        // Construct vertex location buffer
        for(i = 0; i < particles.size(); i++) {
            Vector3f pos = particles.get(i).currentPosition;
            lineVerts.put(pos.x);
            lineVerts.put(pos.y);
            lineVerts.put(pos.z);
            // The steps must run in this order: difference first, then scale, then offset by the
            // current position.
            scratch1.set(particles.get(i).currentPosition);
            scratch1.sub(particles.get(i).previousPosition);
            scratch1.scale(10.0f);
            scratch1.add(particles.get(i).currentPosition);
            lineVerts.put(scratch1.x);
            lineVerts.put(scratch1.y);
            lineVerts.put(scratch1.z);
        }

        // Construct index buffer to correspond with vertex buffer
        ShortBuffer lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

        // Consecutive vertex pairs form each particle's velocity segment.
        for(i = 0; i < numVerts; i++)
            lineInds.put((short)i);

        // Attach index buffer to the line shape geometry
        lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);

        // Construct color buffer for line
        FloatBuffer cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Runs once per vertex; each gets the same opaque color.
        for(i = 0; i < numVerts * 4; i += 4) {
            cBuffer.put(color.x);
            cBuffer.put(color.y);
            cBuffer.put(color.z);
            cBuffer.put(1.0f);
        }

        // Populate the normal buffer with 0,1,0's
        FloatBuffer nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Runs once per vertex with a +Y normal, as the constraint lines do.
        for(i = 0; i < numVerts * 3; i += 3) {
            nBuffer.put(0);
            nBuffer.put(1);
            nBuffer.put(0);
        }

        lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
        lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
        lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
    }

    /**
     * Get the root node of the visualizer.
     * @return Node root node
     */
    public Node getRoot() {
        // Attach this node to a scene to show the visual; update edits its children in place.
        return rootNode;
    }
}
