package com.fentaria.physics;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentLines;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates physics for a body/entity whose motion is modeled by an ignorable size
 * point mass model. Point mass and particle are used interchangeably where multiple
 * particles can make up multiple masses that model the physical nature of a body or
 * object (i.e. cloth, fluids, rigid bodies, etc...).
 *
 * @see VerletParticle
 */
public final class PointMassBody extends PhysicalBody {
    /**
     * Shared by every PointMassBody, so update and collision calls on different bodies must not
     * overlap while a value is held here.
     */
    private static final Vector3f scratch1 = new Vector3f();
    private static final Vector3f forceAccumulator = new Vector3f();
    // Used for water/buoyancy.
    private final Vector3f particleExternalForces = new Vector3f();

    /**
     * Each body has exactly one particle, and it is the only mass this body integrates and
     * collides.
     */
    private VerletParticle particle;

    private final CollisionTriangleResult cth = new CollisionTriangleResult();
    /**
     * The sleep threshold is compared against the largest absolute velocity component. It is also
     * used to decide whether a collision wakes either body.
     */
    private float minAbsVelocity = 0.003f;

    private transient ParticleBodyVisualizer visualizer = null;
    private boolean heightFieldEnvironmentCollision = false;

    /**
     * Main constructor that initializes the default values, sets the material, and particle data.
     * @param entity        Entity for this body to reference.
     * @param material      Material object that determines bounce, velocity damp, and container
     *                      physics properties.
     * @param position      Initial position for the particle.
     * @param radius        Radius of the bounding spherical size of the particle used for
     *                      collision detection.
     */
    public PointMassBody(final Entity entity, final PhysicsMaterial material,
                         final Vector3f position, final float radius) {
        this.entity = entity;
        this.material = material;

        particle = new VerletParticle(position, true, radius);

        // The hit triangles gathered into cth are what particle.checkEnvironmentCollision reads
        // after the scene-graph check.
        this.cth.setCollectHitTriangles(true);
    }

    @Override
    public void update(final float deltaTime) {
        // Constant force only drives moveable particles. The buoyancy force below is added in
        // every case.
        if (particle.moveable && constantForceOn) {
          forceAccumulator.set(constantForce);
        } else {
          forceAccumulator.set(0, 0, 0);
        }
        forceAccumulator.add(particleExternalForces);
        particle.verletIntegration(velocityDamp, forceAccumulator);

        CollisionComponent cc = entity.collisionComponent;
        // The bounding sphere must be at the integrated position before collisionCheck, because
        // the environment check reads this collision component.
        cc.getBoundingSphere().set(particle.currentPosition, particle.radius);

        // This is reset every frame. Only the scene-graph branch of collisionCheck can set it to
        // true.
        collidedWithEnvironmentThisFrame = false;
        collisionCheck();

        // This runs after collisionCheck, so the component gets the position as corrected by the
        // terrain or floor clamp.
        cc.setPosition(particle.currentPosition);

        // Velocity is measured after collision correction. The body is only ever disabled here,
        // never re-enabled.
        checkDisable(minAbsVelocity);
    }

    /**
     * Disables the body when its largest velocity component falls below the given threshold.
     * @param minVelocity the velocity threshold
     */
    public void checkDisable(float minVelocity) {
        Vector3f vel = scratch1;
        particle.getVelocity(vel);
        if (vel.getMaxAbs() < minVelocity) {
            setEnabled(false);
        }
    }

    @Override
    public void waterLevelUpdate(final float waterLevel) {
        if (this.floatsOnWater) {
            if (particle.currentPosition.y < waterLevel) {
                // collision of particle with plane simplified.
                if (particle.collidable && particle.moveable) {
                    // Buoyancy is set once on entry and kept across frames until the particle
                    // rises above the water level.
                    if (particleExternalForces.y <= 0) {
                        Vector3f waterForce = Cosmic.setScratch1(PhysicsComponentManager.waterForce);
                        waterForce.scale(this.buoyancy);
                        particleExternalForces.set(waterForce);
                    }
                    // Damping is applied on every underwater update, even while buoyancy is
                    // already held.
                    particle.scaleVelocity(PhysicsComponentManager.waterDamp);
                }
            } else {
                // Only an upward force is cleared. A zero or downward external force set through
                // getParticleExternalForces is kept.
                if (particleExternalForces.y > 0) {
                    particleExternalForces.set( 0, 0, 0 );
                }
            }
        }
    }

    @Override
    public boolean isInWater() {
        Environment env = Environment.get();
        if ( env != null )
        {
            float waterLevel = env.getWaterLevel();
            scratch1.set(particle.currentPosition);
            // The pick moves scratch1 onto the environment surface. The test therefore uses that
            // surface's height at the particle, not the particle's own y.
            env.pickEnvironment(scratch1);
            if ( scratch1.y < waterLevel )
                return true;
        }
        return false;
    }

    @Override
    public boolean checkCollision(final PhysicalBody other) {
        // The other body tests against this particle. On a hit, both physics components are told,
        // each with its own body first.
        boolean collide = other.checkCollision(particle, this);
        if (collide) {
            // physics component collision methods
            entity.physicsComponent.onBodyToBodyCollision(this, other);
            other.entity.physicsComponent.onBodyToBodyCollision(other, this);
        }

        return collide;
    }

    @Override
    public boolean checkCollision(final VerletParticle otherParticle, final PhysicalBody otherBody) {
        // A hit fills the static VerletParticle velocity and offset fields used below, so they
        // must be read before any other particle check runs.
        boolean result = this.particle.checkCollision(otherParticle);
        if (result) {
          // A sleeping body is woken only if its particle moves faster than this body's threshold.
          if ( ! isEnabled() ) {
            particle.getVelocity(scratch1);
            if ( scratch1.getMaxAbs() > minAbsVelocity )
              setEnabled(true);
          }
          if ( ! otherBody.isEnabled() ) {
            otherParticle.getVelocity(scratch1);
            if ( scratch1.getMaxAbs() > minAbsVelocity )
              otherBody.setEnabled(true);
          }
          // When neither particle is moveable, nothing is changed.
          if ( particle.moveable && otherParticle.moveable ) {
            particle.setVelocity(VerletParticle.velocity);
            otherParticle.setVelocity(VerletParticle.velocityOther);
            particle.currentPosition.add(VerletParticle.resultPosOffset);
            otherParticle.currentPosition.sub(VerletParticle.resultPosOffsetOther);
          }
          else if ( ! particle.moveable && otherParticle.moveable ) {
            // This particle is fixed, so its share of the offset and its velocity are folded into
            // the other particle's correction.
            VerletParticle.resultPosOffsetOther.sub(VerletParticle.resultPosOffset);
            otherParticle.currentPosition.sub(VerletParticle.resultPosOffsetOther);
            VerletParticle.velocityOther.sub(VerletParticle.velocity);
            otherParticle.setVelocity(VerletParticle.velocityOther);
          }
          else if ( particle.moveable && ! otherParticle.moveable ) {
            VerletParticle.resultPosOffset.sub(VerletParticle.resultPosOffsetOther);
            particle.currentPosition.add(VerletParticle.resultPosOffset);
            VerletParticle.velocity.sub(VerletParticle.velocityOther);
            particle.setVelocity(VerletParticle.velocity);
          }
        }
        return result;
    }

    private void collisionCheck() {
        if (!particle.collidable) return;

        final Environment env = Environment.get();
        if ( env == null )
            return;

        // Height-field mode only lifts the particle's y to the surface plus its radius. It never
        // marks an environment collision.
        if (heightFieldEnvironmentCollision) {
            // HeightField CC way
            scratch1.set(particle.currentPosition);
            env.pickEnvironment(scratch1);
            // A terrain is a height field.  Pick to find the y.  Add the particle
            // radius so it is not into the terrain.
            scratch1.y += particle.radius;
            if ( particle.currentPosition.y < scratch1.y )
                particle.currentPosition.y = scratch1.y;
        } else {
            //-------------------------------------------
            // SceneGraph CC and Terrain direct raypick
            //-------------------------------------------
            if ( env.getEntity().collisionComponent instanceof CollisionComponentSceneGraph ) {
                CollisionComponentSceneGraph environmentCC = (CollisionComponentSceneGraph) env.getEntity().collisionComponent;

                //  check each object in the
                //  Environment physics entity scene graph collision component.
                environmentCC.check(entity.collisionComponent, cth);
                collidedWithEnvironmentThisFrame = particle.checkEnvironmentCollision(cth, material);
            } else if (env.getEntity().collisionComponent instanceof CollisionComponentLines) {
                    CollisionComponentLines collisionComponent = (CollisionComponentLines) env.getEntity().collisionComponent;
            } else {
                // no terrain, floor check it.
                floorCollisionCheck();
            }
        }
    }

    /**
     * Perform a simple plain floor collision check.
     */
    private void floorCollisionCheck() {
        // The particle centre, not the bottom of its sphere, is clamped to y = 0.
        float floorY = 0;
        // Check against floor plane
        float particleWorldY = getParticle().currentPosition.y;
        if( particleWorldY < floorY ) {
            particle.currentPosition.y = floorY;
        }
    }

    @Override
    public void stop() {
        particle.setVelocityZero();
    }

    public VerletParticle getParticle() {
        return particle;
    }

    @Override
    public void setPosition( final Vector3f pos )
    {
        // Velocity is captured before the move and restored after, so repositioning keeps the
        // body's motion.
        Vector3f vel = scratch1;
        particle.getVelocity(vel);
        particle.currentPosition.set(pos);
        particle.setVelocity(vel);
    }

    @Override
    public void getPosition( final Vector3f pos )
    {
      pos.set(particle.currentPosition);
    }

    @Override
    public Matrix getTransform() {
      // The entity collision component or position system component should be used.
      return null;
    }

    @Override
    public void getVelocity( final Vector3f vel )
    {
      particle.getVelocity(vel);
    }

    @Override
    public float getMass() {
      return particle.mass;
    }

    public float getMinAbsVelocity() {
        return minAbsVelocity;
    }

    /**
     * This is required so the particle will eventually come to a rest which is
     * important for performance purposes in the case where the particle is in a sleep state.
     * @param minAbsVel
     */
    public void setMinAbsVelocity(final float minAbsVel) {
      this.minAbsVelocity = minAbsVel;
    }

    /**
     * Specifies that this body will collide with terrain defined as a HeightField.
     * @return true if this body is set to collide with the HeightField of the terrain.
     */
    public boolean isHeightFieldEnvironmentCollision()
    {
      return heightFieldEnvironmentCollision;
    }

    /**
     * Indicates that this body will collide with a HeightField terrain.
     * @param fHeightFieldEnvironmentCollision
     */
    public void setHeightFieldEnvironmentCollision( final boolean fHeightFieldEnvironmentCollision )
    {
      this.heightFieldEnvironmentCollision = fHeightFieldEnvironmentCollision;
    }

    /**
     * External force added to the particle on each update.
     * @return the external force for the particle
     */
    public Vector3f getParticleExternalForces() {
        return particleExternalForces;
    }

    @Override
    protected void collisionResponse(Vector3f collisionPoint, Vector3f force)
    {
      // Moving the previous position back by force adds force to the next Verlet step. For
      // example, previous (0,0,0) and force (0,1,0) give an extra displacement of +1 in y.
      particle.previousPosition.sub(force);
    }

    /**
     * Lazily creates the visualizer for this body's particle.
     * @return return a visualizer component.
     */
    public ParticleBodyVisualizer getVisualizer() {
        // The visualizer is built once, and building it also attaches it to the debug root.
        if ( visualizer == null ) {
            List<VerletParticle> bodyParticles = new ArrayList<VerletParticle>(1);
            bodyParticles.add( particle );
            List<StickConstraint>    bodyConstraints = new ArrayList<StickConstraint>(0);
            visualizer = new ParticleBodyVisualizer( bodyParticles, bodyConstraints );
            activateVisualizer();
        }
        return visualizer;
    }

    @Override
    public void activateVisualizer() {
        // Nothing happens until getVisualizer has created the visualizer.
        if ( visualizer != null )
            CosmicDebug.debugRoot.addChild( visualizer.getRoot() );
    }

    @Override
    public void updateVisualizer( final boolean fActivate )
    {
      if ( fActivate ) {
        // This guarantees the visualizer exists; on the first call it is also attached.
        getVisualizer();
        visualizer.getRoot().setRenderStop(false);
        visualizer.update();
      }
      else if ( visualizer != null )
        visualizer.getRoot().setRenderStop(true);
    }

    @Override
    public void deactivateVisualizer() {
        if ( visualizer != null )
            CosmicDebug.debugRoot.removeChild( visualizer.getRoot() );
    }
}
