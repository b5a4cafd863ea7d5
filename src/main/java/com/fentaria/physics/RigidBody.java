/*
 * A particle body whose body-to-body checks, environment collision and water-level update are
 * switched off: the checks return false and the process and update steps do nothing. Water state
 * is a flag that callers set through setInWater, not one derived from a water level. Both
 * constructors delegate to ParticleBody.
 */
package com.fentaria.physics;

import com.fentaria.cosmic.Entity;

public class RigidBody   extends ParticleBody
{
  /**
   * Starts false and changes only through setInWater, which isInWater reports as stored.
   */
  boolean inWater = false;

  /**
   * @param entity
   * @param transformDelegate
   * @param updateDelegate
   * @param count
   */
  public RigidBody( final Entity entity
                 , final ParticleBodyTransformDelegate transformDelegate
                 , final ParticleBodyUpdateDelegate updateDelegate
                 , final int count )
  {
      super(entity, transformDelegate, updateDelegate, count);
  }

  /**
   * Default body update delegate.
   *
   * @param entity
   * @param transformDelegate
   * @param count
   */
  public RigidBody( final Entity entity
                 , final ParticleBodyTransformDelegate transformDelegate
                 , final int count )
  {
      // Each call creates its own update delegate, so bodies built this way never share one.
      this(entity, transformDelegate, new DefaultParticleBodyUpdateDelegate(), count);
  }

  @Override
  public boolean checkCollision( final PhysicalBody other )
  {
    return false;
  }

  @Override
  public boolean checkCollision( final VerletParticle otherParticle, final PhysicalBody other )
  {
    return false;
  }

  @Override
  public void environmentCollisionProcess()
  {
  }

  @Override
  public boolean environmentCollisionCheck()
  {
    return false;
  }

  @Override
  public void waterLevelUpdate( final float waterLevel )
  {
  }

  @Override
  public boolean isInWater()
  {
    return inWater;
  }

  public void setInWater( final boolean inWater )
  {
    this.inWater = inWater;
  }

}
