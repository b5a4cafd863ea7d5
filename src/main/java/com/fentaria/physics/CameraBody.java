package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * CameraBody is used to enforce the 'look at' and 'track' behavior for the
 * camera when a tracking target is added to the environment.
 * 
 */
public final class CameraBody extends PhysicalBody {
    
    /** Temporary points that should not be returned from any method. */
    private static final Vector3f scratch1 = new Vector3f();
    
    /** Temporary for point math. */
    private static final Vector3f vDelta = new Vector3f();
    
    /** Interpolated camera position that follows the camera particle. */
    private Vector3f cameraPos = new Vector3f();
    
    /** The front particle which represents the camera. */
    private VerletParticle cameraParticle;
    
    /** Particle being tracked. */
    private VerletParticle trackParticle;
    
    /** Particle being tracked. */
    private VerletParticle trackParticle2;
    
    /** Constraint to enforce distance. */
    private StickConstraint constraint;
    
    /** Number of constraint and collision passes per update. */
    private int numberOfIterations = 7;
    
    /** Constraint to enforce angle and distance. */
    private StickConstraint constraint2 = null;
    
    /** Used as storage for collision detection results. */
    private final CollisionTriangleResult cth = new CollisionTriangleResult();
    
    /** Desired angle to obtain. */
    private float angle = 0;
    
    /** Desired height offset from the track particle. */
    private float heightOffset;
    
    /** Minimum height the camera keeps above the environment ground. */
    private float groundHeight = 5;
    
    /** The speed at which to interpolate the camera position. */
    private float camPosInterpolationSpeed = 0.5F;
    
    /** The amount to reduce camPosInterpolationSpeed when a collision with terrain or mesh occurs. */
    private float camPosInterpSpeedScaleOnEnvCollision = 1.0F;
    
    /** Visualizer used to debug the body. */
    private transient ParticleBodyVisualizer visualizer = null;

    /**
     * Constructor.
     * 
     * @param entity
     *        The entity used to collide with the terrain.
     * @param material
     *        The material we are assigned to for determining how we should react during collision.
     * @param radius
     *        The radius of the camera particle.
     * @param restLength
     *        The resting length.
     * @param angle
     *        The angle the camera should obtain referenced from the track particle..
     * @param track
     *        The particle to track.
     * @param heading
     *        The initial heading of the camera.
     */
    public CameraBody(Entity entity, PhysicsMaterial material, float radius, float restLength, float angle,
            VerletParticle track, Vector3f heading) {
        this.entity = entity;
        this.material = material;
        trackParticle = track;
        
        // The camera starts restLength behind the track particle along heading. A heading of
        // (0,0,1) with restLength 8 puts it at the track position minus (0,0,8). cameraPos starts
        // there too, so the first interpolation has no gap to close.
        Vector3f pos = new Vector3f(track.currentPosition);
        // The caller's heading vector is normalized and scaled in place, so afterwards it holds
        // -restLength times the unit heading.
        heading.normalize();
        heading.scale(-restLength);
        pos.add(heading);
        cameraPos.set(pos);
        
        cameraParticle = new VerletParticle(pos, true, false, radius, 0.1F);
        
        // Indices 0 and 1 match the visualizer's list order, with the track particle first and the
        // camera second. satisfyConstraint uses the particles directly, not these indices.
        constraint = new StickConstraint(0, 1, restLength);
        
        // This must follow the constraint's creation, since setHeightOffset writes the rest
        // distance into it.
        setHeightOffset(restLength, angle);
        cth.setCollectHitTriangles(true);
    }
    
    /**
     * Builds a camera that tracks the given particle.
     * 
     * @param target
     *        The particle to track.
     * @return the CameraBody that is camera tracking the particle.
     */
    public static CameraBody buildCameraTracker(VerletParticle target) {
        // Defaults are a distance of 8 units at 20 degrees.
        return buildCameraTracker(target, 8, 20);
    }
    
    /**
     * Builds a camera that tracks the given particle.
     * 
     * @param target
     *        The particle to track.
     * @return the CameraBody that is camera tracking the particle.
     */
    public static CameraBody buildCameraTracker(VerletParticle target, float distance, float angle) {
        GameComponent tracker = new GameComponent("CameraTracker");
        tracker.getEntity().setName("CameraTracker");
        float sphereRadius = 1.0F;
        CameraBody body = new CameraBody(tracker.getEntity(), new PhysicsMaterial(0.5F, 0.5F), sphereRadius,
                distance, angle, target);
        // The bounding sphere starts at the camera particle's position, which is why the body is
        // built before the collision component.
        tracker.initializeCollisionComponent(new SphereBounds(body.getCameraParticle().currentPosition, sphereRadius),
                new CollisionComponentSphere.PhysicsCollisionResponse());
        tracker.entity.collisionComponent.setPickable(false);
        tracker.entity.collisionComponent.setCollidable(false);
        tracker.entity.collisionComponent.setCollisionManagerException(true);
        PhysicsComponent physicsComp = new PhysicsComponent(body);
        tracker.getEntity().addComponent(PhysicsComponent.class, physicsComp);
        CameraBehavior cameraBehavior = CameraBehavior.getMainCamera();
        // Only a first-person main camera receives tracking. It gets the live cameraPos and track
        // position vectors, so later in-place updates reach it without another call.
        if (cameraBehavior instanceof CameraBehaviorFirstPerson) {
            ((CameraBehaviorFirstPerson) cameraBehavior).setTracking(body.cameraPos, body.getTrackParticle().currentPosition,
                    tracker.getEntity());
        }
        return body;
    }

    /**
     * Constructor.
     * 
     * @param entity
     *        The entity used to collide with the terrain.
     * @param material
     *        The material we are assigned to for determining how we should react during collision.
     * @param radius
     *        The radius of the camera particle.
     * @param restLength
     *        The resting length.
     * @param track
     *        The particle to track.
     */
    public CameraBody(Entity entity, PhysicsMaterial material, float radius, float restLength, VerletParticle track) {
        this(entity, material, radius, restLength, 20, track);
    }
    
    /**
     * Constructor.
     * 
     * @param entity
     *        The entity used to collide with the terrain.
     * @param material
     *        The material we are assigned to for determining how we should react during collision.
     * @param radius
     *        The radius of the camera particle.
     * @param restLength
     *        The resting length.
     * @param angle
     *        The angle the camera should obtain referenced from the track particle..
     * @param track
     *        The particle to track.
     */
    public CameraBody(Entity entity, PhysicsMaterial material, float radius, float restLength, float angle,
            VerletParticle track) {
        this(entity, material, radius, restLength, angle, track, new Vector3f(0, 0, 1));
    }
    
    @Override
    public void update(float deltaTime) {
        // The flag is cleared first so that, with no environment, a value from an earlier frame
        // cannot slow the interpolation.
        collidedWithEnvironmentThisFrame = false;
        // Each pass runs in order: the stick sets the distance, clampY overrides Y with the height
        // offset, then the ground may raise it. When the ground does not intervene, the fixed
        // point has a horizontal distance of restLength * cos(angle); 8 at 20 degrees gives about
        // 7.5 across and 2.7 up. The collision flag holds the result of the last pass only. Zero
        // iterations leave the particle where it is.
        for (int i = 0; i < numberOfIterations; i++) {
            satisfyConstraints();
            clampY();
            environmentCollision();
        }

        // With no entity, only the particle and cameraPos move, and no collision bounds are
        // updated.
        if (entity != null) {
            CollisionComponent cc = entity.collisionComponent;
            cc.getBoundingSphere().set(cameraParticle.currentPosition, cameraParticle.radius);
            cc.setPosition(cameraParticle.currentPosition);
        }

        // Set velocity to zero because the positions are being set via update to SceneGraph objects. Following
        // code will possibly change the velocity of the particle, but we don't care since also, collision detection
        // with spheres does not really care either.
        cameraParticle.setVelocityZero();
        
        // The blend factor per frame is deltaTime * speed: 0.016 s at 0.5 gives 0.008 of the way
        // to the particle. The scale applies only when the last environment pass lifted the
        // camera.
        float speed = camPosInterpolationSpeed;
        if (collidedWithEnvironmentThisFrame) {
            speed *= camPosInterpSpeedScaleOnEnvCollision;
        }
        
        // Interpolate position for the camera so it is not directly jostled by environment/mesh collisions.
        cameraPos.interpolate(cameraParticle.currentPosition, deltaTime * speed);
    }
    
    /**
     * If detected a violated constraint, corrects its position.
     */
    public void satisfyConstraints() {
        satisfyConstraint(constraint, trackParticle);
        if (constraint2 != null) {
            satisfyConstraint(constraint2, trackParticle2);
        }
    }
    
    /**
     * If detected a violated constraint, corrects its position.
     * 
     * @param constraint
     *        The constraint stick between the camera particle and track particle.
     * @param track
     *        The particle to track.
     */
    public void satisfyConstraint(StickConstraint constraint, VerletParticle track) {
        // vDelta points from the camera to the track. With d the current distance and r the rest
        // length, the factor r^2/(d^2+r^2) - 0.5 is zero at d == r, negative when too far and
        // positive when too near. For r 8 and d 16: 64/320 - 0.5 = -0.3, so the camera moves 0.6
        // of the way and ends 6.4 away. For d 4 the factor is +0.3, and the camera also ends 6.4
        // away. Repeated passes close the rest of the gap.
        VerletParticle particle1 = track;
        VerletParticle particle2 = cameraParticle;
        
        Vector3f vPoint1 = particle1.currentPosition;
        Vector3f vPoint2 = particle2.currentPosition;
        
        // vDelta and scratch1 are static and shared by every CameraBody, so these methods must not
        // run concurrently. A rest distance of 0 with both particles at one point divides 0 by 0.
        vDelta.set(vPoint1);
        vDelta.sub(vPoint2);
        
        // dot product of the vector => |vDelta|^2
        float fDeltaLength = vDelta.dot(vDelta);
        
        // Square-root-free stick approximation:
        // r^2 / (|vDelta|^2 + r^2) - 0.5
        vDelta.scale(constraint.getRestDistanceSqr() / (fDeltaLength + constraint.getRestDistanceSqr()) - 0.5F);
        
        // Only the camera particle is moved; the tracked particle is left untouched.
        scratch1.set(vDelta);
        // The factor -2 puts the whole correction on the camera; a stick moving both ends would
        // give each end half.
        scratch1.scale(-2.0F);
        particle2.moveCurrentPosition(scratch1);
    }

    /**
     * Adds a second constraint stick. This affects the interior angle that the camera obtains.
     * 
     * @param target2
     *        The second particle to track against. The restLength is computed when constraint is added.
     */
    public void setConstraint2(VerletParticle target2) {
        // The rest length is the distance at the time of the call. The first call creates the
        // stick and stores target2. Later calls keep that first particle and only take a new
        // length, measured from the given one.
        float restLength = target2.currentPosition.distance(cameraParticle.currentPosition);
        if (constraint2 == null) {
            // Index 2 matches trackParticle2's place in the visualizer list.
            constraint2 = new StickConstraint(2, 1, restLength);
            trackParticle2 = target2;
        }
        else {
            constraint2.setRestDistance(restLength);
        }
    }

    /**
     * Clamps the Y position of the camera based on the desired height offset.
     */
    private void clampY() {
        // Y is set outright on every pass, so the stick's vertical correction is always replaced
        // by the height offset.
        cameraParticle.currentPosition.y = getTrackParticle().currentPosition.y + heightOffset;
    }
    
    /**
     * Performs collision detection against environment.
     */
    private void environmentCollision() {
        Environment env = Environment.get();
        if (env != null) {
            // The camera only ever moves up here. With a saved Y of 10 and groundHeight 5: if the
            // pick leaves Y at 7, the result is 12, which is kept and flags a collision; if it
            // leaves 3, the result is 8, so Y returns to 10.
            float cameraY = cameraParticle.currentPosition.y;
            Environment.get().pickEnvironment(cameraParticle.currentPosition);
            cameraParticle.currentPosition.y += groundHeight;
            collidedWithEnvironmentThisFrame = (cameraParticle.currentPosition.y > cameraY);
            if (!collidedWithEnvironmentThisFrame) {
                cameraParticle.currentPosition.y = cameraY;
            }
        }
    }
    
    /**
     * Sets the desired height offset from the track particle.
     * 
     * @param restLength
     *        The desired distance from the track particle.
     * @param angle
     *        The desired angle from the track particle.
     */
    public void setHeightOffset(float restLength, float angle) {
        // Angle is in degrees and heightOffset = sin(angle) * restLength: 8 at 20 degrees gives
        // about 2.74. An angle of 0 keeps the camera level with the track; 90 puts it restLength
        // above.
        constraint.setRestDistance(restLength);
        this.angle = angle;
        heightOffset = (float) Math.sin(Math.toRadians(angle)) * restLength;
        
        // Any second stick is reset to the same length, replacing the length measured in
        // setConstraint2.
        if (constraint2 != null) {
            constraint2.setRestDistance(constraint.getRestDistance());
        }
    }
        
    @Override
    public boolean isInWater() {
        Environment env = Environment.get();
        if (env != null) {
            float waterLevel = env.getWaterLevel();

            // The pick runs on a copy in scratch1, so the camera particle itself is not moved.
            scratch1.set(cameraParticle.currentPosition);
            env.pickEnvironment(scratch1);

            if (scratch1.y < waterLevel) {
                return true;
            }
        }
        return false;
    }
        
    /**
     * @return the cameraPos
     */
    public Vector3f getCameraPos() {
        // This is the same vector handed to the first-person camera in buildCameraTracker, not a
        // copy.
        return cameraPos;
    }
    
    /**
     * @return the groundHeight
     */
    public float getGroundHeight() {
        return groundHeight;
    }

    /**
     * @param groundHeight the groundHeight to set
     */
    public void setGroundHeight(float groundHeight) {
        this.groundHeight = groundHeight;
    }
    
    /**
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }
    
    /**
     * @return the restLength
     */
    public float getRestLength() {
        return constraint.getRestDistance();
    }
    
    public VerletParticle getCameraParticle() {
        return cameraParticle;
    }
    
    /**
     * Checks the given physical body for collision against this physical body.
     * 
     * @param ps2
     *        The body to check against.
     * @return true if the body physically collided against this body, false otherwise.
     */
    @Override
    public boolean checkCollision(PhysicalBody ps2) {
        // Opposite order: the other body checks itself against our camera particle
        return ps2.checkCollision(cameraParticle, this);
    }

    /**
     * Checks the given particle and body for collision against this particle.
     * 
     * @param particle
     *        The particle to check against.
     * @param particleBody
     *        The body to check against.
     * @return true if the body physically collided against this particle, false otherwise.
     */
    @Override
    public boolean checkCollision(VerletParticle particle, PhysicalBody particleBody) {
        // Only the camera particle is tested; particleBody is not consulted.
        return cameraParticle.checkCollision(particle);
    }
    
    /**
     * Performs collision detection against the environment or the floor.
     */
    private void collisionCheck() {
        if (cameraParticle.collidable) {
            Environment env = Environment.get();
            if (env == null) {
                floorCollisionCheck();
            }
            else {
    			CollisionComponentSceneGraph environment = (CollisionComponentSceneGraph)env.entity.collisionComponent;
    			environment.check(entity.collisionComponent, cth);
            
    			collidedWithEnvironmentThisFrame = cameraParticle.checkEnvironmentCollision(cth, material);
            }
        }
    }
    
    /**
     * Does nothing, since CameraBody does not use the collisionForce. Instead, the camera's position
     * is changed directly from the particle.
     */
    @Override
    protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
    	// Does nothing.
    }

    /**
     * Checks for collision against the floor and enforces it if needed.
     */
    private void floorCollisionCheck() {
        float floorY = 0;
        float particleWorldY = getParticle().currentPosition.y;
        if (particleWorldY < floorY) {
            cameraParticle.currentPosition.y = floorY;
        }
    }
    
    public VerletParticle getParticle() {
        return cameraParticle;
    }
            
    @Override
    public void setPosition(Vector3f pos) {
        // The velocity is read before the move and set again after, keeping it across the jump.
        // cameraPos is snapped too, so there is no glide from the old spot.
        Vector3f vel = scratch1;
        cameraParticle.getVelocity(vel);

        cameraParticle.currentPosition.set(pos);

        cameraParticle.setVelocity(vel);
        cameraPos.set(cameraParticle.currentPosition);
    }
    
    /**
     * @return the trackParticle
     */
    public VerletParticle getTrackParticle() {
        return trackParticle;
    }
    
    @Override
    public void onExplosionPush(Vector3f explosionCenter, float explosionRadius, float strength) {
    	// do nothing
    }
        
    @Override
    public void getPosition(Vector3f pos) {
        pos.set(cameraParticle.currentPosition);
    }

    @Override
    public void getVelocity(Vector3f vel) {
        cameraParticle.getVelocity(vel);
    }
    
    @Override
    public float getMass() {
        return cameraParticle.mass;
    }

    /**
     * @return the heightOffset
     */
    public float getHeightOffset() {
        return heightOffset;
    }
        
    @Override
    public Vector3f getConstantForce() {
        // Callers always get null here, never a vector.
        return null;
    }
    
    @Override
    public void setConstantForceOn(boolean constantForceOn) {
        // This only logs; no state changes.
        Logger.getLogger(getClass().getName()).severe("No constant forces for camera body");        
    }
    
    @Override
    public boolean isConstantForceOn() {
        return false;
    }
    
    /**
     * @return the camPosInterpolationSpeed
     */
    public float getCamPosInterpolationSpeed() {
        return camPosInterpolationSpeed;
    }

    /**
     * @return the numberOfIterations
     */
    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    /**
     * @param numberOfIterations the numberOfIterations to set
     */
    public void setNumberOfIterations(int numberOfIterations) {
        this.numberOfIterations = numberOfIterations;
    }

    /**
     * @param camPosInterpolationSpeed
     *        the camPosInterpolationSpeed to set
     */
    public void setCamPosInterpolationSpeed(float camPosInterpolationSpeed) {
        this.camPosInterpolationSpeed = camPosInterpolationSpeed;
    }
    
    public ParticleBodyVisualizer getVisualizer() {
        // The visualizer is built once, and its lists are taken at that moment, so a second stick
        // added later is not drawn. The list order gives the track index 0, the camera 1 and the
        // second track 2, matching the stick indices.
        if (visualizer == null) {
            List<VerletParticle> pList = new ArrayList<VerletParticle>(3);
            pList.add(trackParticle);
            pList.add(cameraParticle);
            if (trackParticle2 != null) {
                pList.add(trackParticle2);
            }

            List<StickConstraint> cList = new ArrayList<StickConstraint>(1);
            cList.add(constraint);
            if (constraint2 != null) {
                cList.add(constraint2);
            }
            visualizer = new ParticleBodyVisualizer(pList, cList);
            activateVisualizer();
        }
        return visualizer;
    }
    
    @Override
    public void activateVisualizer() {
        if (visualizer != null) {
            CosmicDebug.debugRoot.addChild(visualizer.getRoot());
        }
    }
    
    @Override
    public void updateVisualizer(boolean enabled) {
        if (enabled) {
            // Enabling builds and attaches the visualizer on first use.
            getVisualizer();
            visualizer.getRoot().setRenderStop(false);
            visualizer.update();
        }
        else {
            if (visualizer != null) {
                visualizer.getRoot().setRenderStop(true);
            }
        }
    }
    
    @Override
    public void deactivateVisualizer() {
        if (visualizer != null) {
            CosmicDebug.debugRoot.removeChild(visualizer.getRoot());
        }
    }
    
    @Override
    public PhysicsMaterial getMaterial() {
        return material;
    }

    @Override
    public float getVelocityDamp() {
        return 0;
    }
    
    @Override
    public void setVelocityDamp(float velocityDamp) {
        Logger.getLogger(getClass().getName()).severe("Can not set velocityDamp on CameraBody");
    }
}
