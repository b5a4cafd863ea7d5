package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.CollisionUtil;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * A particle that uses {@link CollisionTriangle} data to react.
 * 
 * <p>
 * This is a Verlet Particle. It does not hold speed or acceleration as such, instead it is given a previous location and the next desired location is set.</p>
 *
 * <p>The velocity is the difference between the current and the previous location.</p>
 */
public final class VerletParticle
    implements Serializable
  {

    /**
     * Overwritten with the speed into the surface of the last environment hit processed, by any
     * particle, so it must be read right after checkEnvironmentCollision returns.
     */
    public static float impactForce = 0f;
    /**
     * Every scratch and result vector here is shared by all particles, so calls that use them must
     * not run at the same time or inside one another.
     */
    private static final Vector3f velocityY = new Vector3f();
    private static final Vector3f velocityX = new Vector3f();
    private static final Vector2f scratchTexCoord = new Vector2f();
    /**
     * resolveCollision only writes these four result vectors and changes neither particle; the
     * caller reads and applies them before the next call.
     */
    public static Vector3f resultPosOffset = new Vector3f();
    public static Vector3f resultPosOffsetOther = new Vector3f();
    public static Vector3f velocity = new Vector3f();
    public static Vector3f velocityOther = new Vector3f();
    private static Vector3f scratch1 = new Vector3f();//Note that we assume these scratch vectors don't need to allive very long, keeping local vector usage down
    private static Vector3f scratch2 = new Vector3f();
    private static Vector3f scratch3 = new Vector3f();
    private static Vector3f scratch4 = new Vector3f();
    private static Vector3f scratch5 = new Vector3f();

    public float mass = 1.0f;
    public boolean moveable = true;
    public boolean collidable = true;
    public boolean notifyEnvironmentHits = false;
    public float radius = 0.0f;
    public final Vector3f currentPosition = new Vector3f(); //Our current location
    public final Vector3f previousPosition = new Vector3f(); //The previous location, this is what creates our vector with the current location

    /**
     * Creates a particle.
     */
    public VerletParticle()
      {
      }

    /**
     * Creates a Particle with specified parameters.
     *
     * @param position
     * @param moveable
     * @param collidable
     * @param radius
     * @param mass
     */
    public VerletParticle(Vector3f position, boolean moveable, boolean collidable, float radius, float mass)
      {
        this.radius = radius;
        this.mass = mass;
        currentPosition.set(position);
        previousPosition.set(position);
        this.moveable = moveable;
        this.collidable = collidable;
      }

    /**
     *
     * @param position
     * @param collidable
     * @param radius
     */
    public VerletParticle(Vector3f position, boolean collidable, float radius)
      {
        this(position, true, collidable, radius, 1.0f);
      }

    /**
     *
     * @param position
     * @param collidable
     * @param radius
     */
    public void init(Vector3f position, boolean collidable, float radius)
      {
        init(position, true, collidable, radius, 1.0f);
      }

    /**
     *
     * @param position
     * @param moveable
     * @param collidable
     * @param radius
     * @param mass
     */
    public void init(Vector3f position, boolean moveable, boolean collidable, float radius, float mass)
      {
        this.radius = radius;
        this.mass = mass;
        currentPosition.set(position);
        previousPosition.set(position);
        this.moveable = moveable;
        this.collidable = collidable;
      }

    public void set(VerletParticle other)
      {
        mass = other.mass;
        radius = other.radius;
        moveable = other.moveable;
        collidable = other.collidable;
        currentPosition.set(other.currentPosition);
        previousPosition.set(other.previousPosition);
      }

    /**
     * accelerationForces is added as a raw displacement per step, so any time-step scaling is the
     * caller's job. Example: previous 0, current 1, damp 0.5, acceleration 0.1 gives previous 1
     * and current 1.6.
     */
    public void verletIntegration(float velocityDamp, Vector3f accelerationForces)
      {
        //new position = current + (current - previous) * velocityDamp + acceleration
        velocity.x = (currentPosition.x - previousPosition.x) * velocityDamp;
        velocity.y = (currentPosition.y - previousPosition.y) * velocityDamp;
        velocity.z = (currentPosition.z - previousPosition.z) * velocityDamp;
        // Previous is overwritten only after the damped velocity is taken and before current
        // moves; any other order loses the old step.
        previousPosition.x = currentPosition.x;
        previousPosition.y = currentPosition.y;
        previousPosition.z = currentPosition.z;
        currentPosition.x += velocity.x + accelerationForces.x;
        currentPosition.y += velocity.y + accelerationForces.y;
        currentPosition.z += velocity.z + accelerationForces.z;
      }

    /**
     * Gets this particles velocity relative to the simulation step
     * 
     * @param out velocity is placed here
     * @return out velocity
     */
    public Vector3f getVelocity(Vector3f out)
      {
        // Displacement per simulation step, not per unit of time.
        out.x = currentPosition.x - previousPosition.x;
        out.y = currentPosition.y - previousPosition.y;
        out.z = currentPosition.z - previousPosition.z;
        return out;
      }
    
    /**
     * Scales this particle's position relative to it's prior position (speed)
     * current position + old velocity * scalar = new velocity
     * @param scalar 
     */
    public void scaleVelocity(float scalar)
      {
        // Previous is moved along the line through current. Example: current 10, previous 8
        // (velocity 2), scalar 0.5 gives previous 9 (velocity 1); a scalar of -1 reverses the
        // motion.
        previousPosition.x = currentPosition.x + (previousPosition.x - currentPosition.x) * scalar;
        previousPosition.y = currentPosition.y + (previousPosition.y - currentPosition.y) * scalar;
        previousPosition.z = currentPosition.z + (previousPosition.z - currentPosition.z) * scalar;
      }

    /**
     *
     * @param vel
     */
    public void setVelocity(Vector3f vel)
      {
        // Current stays put; velocity is stored only as previous = current - vel.
        previousPosition.x = currentPosition.x - vel.x;
        previousPosition.y = currentPosition.y - vel.y;
        previousPosition.z = currentPosition.z - vel.z;
      }

    /**
     * Sets this particle's velocity to zero.
     */
    public void setVelocityZero()
      {
        previousPosition.set(currentPosition);
      }

    /**
     * Warps this particle to the new location, keeping the old velocity.
     * 
     */
    public void position(Vector3f pos, Vector3f scratch1)
      {
        // The parameter hides the static scratch1. Velocity must be read before current changes,
        // or the jump itself would become the new velocity.
        Vector3f velocity = scratch1;
        getVelocity(velocity);
        currentPosition.set(pos);
        setVelocity(velocity);
      }

    /**
     * Dislocates this particle in the given direction.
     *
     * @param offset
     */
    public void dislocate(Vector3f offset)
      {
        // Both ends move by the same amount, so velocity is unchanged.
        currentPosition.add(offset);
        previousPosition.add(offset);
      }

    /**
     * Dislocates this particle in the given normalized direction and length.
     * <p>
     * EXPECTS the direction to be a normalized Vector.</p>
     *
     * @param directionNormalized
     * @param length
     */
    public void dislocate(Vector3f directionNormalized, float length)
      {
        // Scales the caller's vector in place; it holds length * direction afterwards.
        directionNormalized.scale(length);
        currentPosition.add(directionNormalized);
        previousPosition.add(directionNormalized);
      }

    /**
     * Moves the particle to a new position, this is not like position(), here we do not preserve the old velocity or set the velocity, we set both current and previous to the new position.
     *
     * @param position
     */
    public void teleportWithNoVelocity(Vector3f position)
      {
        currentPosition.set(position);
        previousPosition.set(position);
      }

    /**
     * Moves the currentPosition.
     *
     * @param offset
     */
    public void moveCurrentPosition(Vector3f offset)
      {
        // Previous is untouched, so velocity grows by offset.
        currentPosition.x += offset.x;
        currentPosition.y += offset.y;
        currentPosition.z += offset.z;
      }

    /**
     * Moves the previousPosition, care should be used when using this method.
     *
     * @param offset
     */
    public void movePreviousPosition(Vector3f offset)
      {
        // Current is untouched, so velocity shrinks by offset.
        previousPosition.add(offset);
      }

    /**
     * Sets the mass of this particle.
     * Has to be 0 or higher.
     *
     * @param mass
     */
    public void setMass(float mass)
      {
        // Zero is accepted; only negative values throw.
        if(mass < 0.0f)
        {
          throw new IllegalArgumentException("Negative mass provided!");
        }

        this.mass = mass;
      }

    //Partical-Environment interactionCollision information
    /**
     * 
     * @param cResult
     * @param material 
     * @return true if this particle had a collision with the environment
     */
    public boolean checkEnvironmentCollision(CollisionTriangleResult cResult, PhysicsMaterial material)
      {
        //Do an intersection test against each triangle
        //If we hit the triangle, offset by the correction of the collision
        boolean collided = false;

        if(collidable)
        {
          // Only the first hitCacheArrayCount entries are read, and a null hitCache ends the loop
          // early.
          int hitCacheSize = cResult.hitCacheArrayCount;
          for(int j = 0; j < hitCacheSize; j++)
          {
            CollisionTriangleCache cache = cResult.hitCacheArray[j].hitCache;
            if(cache != null)
            {
              CollisionTriangle[] tris = cResult.hitCacheArray[j].hitTris;
              //We don't want to create more while checking so we scratch
              Vector3f particlePos = scratch1;
              Vector3f vel = scratch2;
              Vector3f correction = scratch3;
              particlePos.x = currentPosition.x;
              particlePos.y = currentPosition.y;
              particlePos.z = currentPosition.z;
              // Triangles are tested in the model's space, so the position goes in through the
              // inverse transform.
              cache.transformInverse.transformPoint(particlePos); //Get into the model's coordinate space

              // One scale factor resizes the sphere to match. Example: a model scaled by 2 has
              // inverse scale 0.5, so radius 1 becomes 0.5.
              float scale = cache.transformInverse.getScale();
              boolean atLeastOneHit = false;
              int trisSize = tris.length;
              for(int k = 0; k < trisSize; k++)
              {
                CollisionTriangle ct = tris[k];
                if(ct != null)
                {
                  int result = CollisionUtil.collideSphereToTriangleAndCorrection(cache.coordFloatArray, ct, particlePos, radius*scale, correction, scratchTexCoord, false);
                  if(result == 1)
                  {
                    collided = true;
                    // Velocity is fetched and moved into model space once per cache, so later
                    // triangles act on the already reflected velocity.
                    if(!atLeastOneHit)
                    {
                      getVelocity(vel);
                      cache.transformInverse.transformNormal(vel);
                    }
                    atLeastOneHit = true;
                    // Corrections add up, so later triangles test the already pushed-out position.
                    particlePos.add(correction);

                    //Velocity
                    Vector3f ctNormal = ct.normal;
                    // Normal component of the velocity; only motion into the triangle (negative)
                    // is reflected.
                    float velocityYLength = vel.x * ctNormal.x + vel.y * ctNormal.y + vel.z * ctNormal.z;
                    if(velocityYLength < 0.0f)
                    {
                      velocityY.x = ctNormal.x * velocityYLength;
                      velocityY.y = ctNormal.y * velocityYLength;
                      velocityY.z = ctNormal.z * velocityYLength;
                      if(!(velocityYLength >= 0.0f))
                      {
                        velocityYLength = -velocityYLength;
                      }
                      impactForce = velocityYLength;
                      velocityX.x = vel.x - velocityY.x;
                      velocityX.y = vel.y - velocityY.y;
                      velocityX.z = vel.z - velocityY.z;
                      float bounce = material.bounce;  //Make sure we bounce back... ( -1), and slow down along the plane
                      float slide = material.slide;
                      if(ct.userData instanceof TerrainPatch)
                      {
                        PhysicsMaterial patchMaterial = ((TerrainPatch)ct.userData).getPhysicsMaterial();
                        bounce *= patchMaterial.bounce;
                        slide *= patchMaterial.slide;
                      }
                      // Negating the normal part sends it back out. Example: normal part -2,
                      // bounce 0.5 gives +1, while the tangential part is scaled by slide.
                      bounce *= -1.0f;
                      vel.x = velocityX.x * slide + velocityY.x * bounce;
                      vel.y = velocityX.y * slide + velocityY.y * bounce;
                      vel.z = velocityX.z * slide + velocityY.z * bounce;
                    }
                  }
                }
                else
                { //End of array
                  // A null triangle ends the list.
                  break;
                }
              }
              // World state changes only after a hit: position and velocity go back through the
              // forward transform. Current is set first because setVelocity derives previous from
              // it.
              if(atLeastOneHit)
              {
                if(notifyEnvironmentHits)
                {
                  cache.notifyHit();
                }
                cache.transform.transformPoint(particlePos);
                currentPosition.set(particlePos);
                cache.transform.transformNormal(vel);
                setVelocity(vel);
              }

            }
            else
            { //End of array
              break;
            }
          }
        }

        return collided;
      }

    //Particle-particle interaction Collision information
    /**
     * If this particle collides with the provided one, then act upon it.
     *
     * @param particle
     * @return true if the particles collided
     */
    public boolean checkCollision(VerletParticle particle)
      {
        boolean didCollide = false;
        if(collidable && particle.collidable)
        {
          didCollide = resolveCollision(particle);
        }
        return didCollide;
      }

    /**
     *
     * @param other
     * @return true if the particles collided
     */
    public boolean resolveCollision(VerletParticle other)
      {
        float distanceSquared = CollisionUtil.aabbThenDistanceSquaredTest(currentPosition.x, currentPosition.y, currentPosition.z, radius, other.currentPosition.x, other.currentPosition.y, other.currentPosition.z, other.radius);
        boolean didCollide = false;

        // Only a result above zero counts as a hit.
        if(distanceSquared > 0.0f)
        {
          Vector3f collisionNormal = scratch1;
          Vector3f veloX = scratch2;
          Vector3f veloXOther = scratch3;
          Vector3f veloXFinal = scratch4;
          Vector3f veloXOtherFinal = scratch5;

          // Shared static vectors; after a hit they hold the new velocities of both particles.
          getVelocity(velocity);
          other.getVelocity(velocityOther);

          float distance = (float)Math.sqrt(distanceSquared);
          // Negative when overlapping. Example: radii 1 and 1 at distance 1.5 give -0.5.
          float diff = distance - (radius + other.radius);

          // The correction is split by the other particle's mass, so the lighter one moves more.
          // Example: masses 1 and 3, diff -0.5 gives -0.375 for this and -0.125 for other.
          float cMassD = 1.0f / (mass + other.mass);
          float fixDiffMassOther = diff * cMassD * mass;
          float fixDiffMass = diff * cMassD * other.mass;

          //Position correction
          collisionNormal.sub(other.currentPosition, currentPosition);
          collisionNormal.scale(1.0f / distance);
          resultPosOffset.set(collisionNormal);
          resultPosOffsetOther.set(collisionNormal);
          resultPosOffset.scale(fixDiffMass);
          resultPosOffsetOther.scale(fixDiffMassOther);

          //Velocity
          veloX.set(collisionNormal);
          veloXOther.set(collisionNormal);
          veloX.scale(collisionNormal.dot(velocity));
          veloXOther.scale(collisionNormal.dot(velocityOther));
          velocity.sub(veloX);
          velocityOther.sub(veloXOther);

          // One-dimensional elastic collision. With equal masses cMass is 0 and cMassOther is 1,
          // so the particles swap normal components.
          float cMass = (mass - other.mass) * cMassD;
          float cMassOther = 2.0f * other.mass * cMassD;
          veloXFinal.x = veloX.x * cMass + veloXOther.x * cMassOther;
          veloXFinal.y = veloX.y * cMass + veloXOther.y * cMassOther;
          veloXFinal.z = veloX.z * cMass + veloXOther.z * cMassOther;

          cMass = 2.0f * mass * cMassD;
          cMassOther = (other.mass - mass) * cMassD;
          veloXOtherFinal.x = veloX.x * cMass + veloXOther.x * cMassOther;
          veloXOtherFinal.y = veloX.y * cMass + veloXOther.y * cMassOther;
          veloXOtherFinal.z = veloX.z * cMass + veloXOther.z * cMassOther;

          velocity.add(veloXFinal);
          velocityOther.add(veloXOtherFinal);

          didCollide = true;
        }

        return didCollide;
      }

  }
