package com.fentaria.physics;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * Base class with no implementation of any physical parameters or behavior.
 */
public class PhysicalBody implements Serializable {
    /**
     * Most methods here are no-ops or return fixed defaults (mass 1, no transform, no collision,
     * not in water). update throws, so a simulated subclass must override it.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Utility vector.
     */
    public static final Vector3f projection = new Vector3f();
    /**
     * Reference back to the Entity that contains this PhysicalBody.
     */
    public Entity entity;
    /**
     * Material (bounce and slide) for this physical body.
     */
    protected PhysicsMaterial material;

    protected boolean enabled = true;
    /**
     * Linear velocity damping factor.
     */
    protected float velocityDamp = 0.995f;
    /**
     * Constant force vector for this physical object.
     */
    protected final Vector3f constantForce = new Vector3f();
    /**
     * Boolean flag to indicate whether or not this object is being affected by the constant force.
     */
    protected boolean constantForceOn = true;
    /**
     * Status boolean indicating if this body has collided with the environment this frame.
     */
    protected boolean collidedWithEnvironmentThisFrame = false;
    /// Properties for Floatation
    /**
     * Whether or not this body floats on water.
     */
    boolean floatsOnWater = true;
    /**
     * A multiplier for the buoyancy of this body. Default is 1.0.
     */
    float buoyancy = 1.0f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Set the physics material assigned to this body.
     *
     * @param mat Set the physics material assigned to this body.
     */
    public void setMaterial(PhysicsMaterial mat) {
        this.material = mat;
    }

    /**
     * Get the physics material assigned to this body.
     *
     * @return The physics material assigned to this body.
     */
    public PhysicsMaterial getMaterial() {
        return this.material;
    }

    /**
     * Set the velocity damp.
     * Default is 0.995f.
     *
     * @param velocityDamp
     */
    public void setVelocityDamp(float velocityDamp) {
        this.velocityDamp = velocityDamp;
    }

    /**
     * Get the current velocity damp.
     *
     * @return float
     */
    public float getVelocityDamp() {
        return this.velocityDamp;
    }

    public void setConstantForce(Vector3f force) {
        this.constantForce.set(force);
    }

    /**
     * Set whether or not this object has a constant force.  By default, constant force is active.
     *
     * @param constantForceOn
     */
    public void setConstantForceOn(boolean constantForceOn) {
        this.constantForceOn = constantForceOn;
    }

    /**
     * Adds to the existing force rather than replacing it. Use setConstantForce to replace it.
     */
    public void addConstantForce(Vector3f force) {
        this.constantForce.add(force);
    }

    public Vector3f getConstantForce() {
        return this.constantForce;
    }

    /**
     * Get the state of whether or not the constant force is applied to this physical object.
     *
     * @return boolean State of whether or not the constant force is applied to this physical object.
     */
    public boolean isConstantForceOn() {
        return this.constantForceOn;
    }

    /**
     * Returns whether or not this physical body has collided with the environment this frame.
     *
     * @return boolean Whether or not this physical body has collided with the environment this frame.
     */
    public boolean isCollidedWithEnvironmentThisFrame() {
        return this.collidedWithEnvironmentThisFrame;
    }

    /**
     * Activate the visualizer for this physical model.
     */
    public void activateVisualizer() {
    }

    /**
     * Update visualizer
     */
    public void updateVisualizer(boolean enabled) {
    }

    /**
     * Deactivate the visualizer.
     */
    public void deactivateVisualizer() {
    }

    /**
     * Set position.
     */
    public void setPosition(Vector3f pos) {
    }

    /**
     * Get position.
     */
    public void getPosition(Vector3f pos) {
    }

    /**
     * Get the velocity of this physical object.
     *
     * @param vel output vector for the velocity
     */
    public void getVelocity(Vector3f vel) {
    }

    public float getMass() {
        return 1.0f;
    }

    /**
     * Return the physical body's transform; null in the base class.
     *
     * @return Matrix
     */
    public Matrix getTransform() {
        return null;
    }

    public void stop() {
        // noop
    }

    /**
     * Forceably move a physical model to a new position.
     *
     * @param pos new position
     */
    public void teleport(Vector3f pos) {
    }

    public boolean checkCollision(PhysicalBody otherBody) {
        return false;
    }

    public boolean checkCollision(VerletParticle particle, PhysicalBody otherBody) {
        return false;
    }

    protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
    }

    /**
     * Passes water level information to this body.
     */
    public void waterLevelUpdate(float waterLevel) {

    }

    /**
     * Returns true if in contact with water.
     */
    public boolean isInWater() {
        return false;
    }

    /**
     * Boolean value for determining whether or not this model floats on water.
     *
     * @return boolean
     */
    public boolean isFloatsOnWater() {
        return this.floatsOnWater;
    }

    public void setFloatsOnWater(boolean floatsOnWater) {
        this.floatsOnWater = floatsOnWater;
    }

    /**
     * Get the buoyancy multiplier of this object.
     *
     * @return float
     */
    public float getBuoyancy() {
        return this.buoyancy;
    }

    /**
     * Set the buoyancy multiplier of this object.
     *
     * @param buoyancy float multiplier
     */
    public void setBuoyancy(float buoyancy) {
        this.buoyancy = buoyancy;
    }

    /**
     * Always throws here. Callers may invoke it only on subclasses that override it.
     */
    public void update(float deltaTime) {
        throw new UnsupportedOperationException("Not implemented in the base class.");
    }

    /**
     * entity must be non-null. With no game component nothing happens. The default push runs only
     * when the game component returns false.
     */
    public void onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force) {
        if(this.entity.gameComponent != null && !this.entity.gameComponent.onExplosionPush(explosionCenter, explosionRadius, force))
            PhysicsComponentManager.explosionPush(this, explosionCenter, explosionRadius, force);
    }
}
