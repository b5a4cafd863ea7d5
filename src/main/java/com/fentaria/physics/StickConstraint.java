package com.fentaria.physics;

import java.io.Serializable;

/**
 * Verlet Physics Stick Contraint, envPhysics, 3D software maths
 * A class which holds the state of a stick constraint
 * @see VerletParticle
 */
public final class StickConstraint implements Serializable
{
    /**
     * Pair of indices of particles in the particle list.
     *   Requires that the constraint operates on the particle list in
     *   a body, so the particles must be in that body's list.
     */
    private int particle1;
    /**
     * The other particle.
     */
    private int particle2;
    /**
     * The length we're trying to keep the sticks at between the two particles.
     */
    private float restDistance;
    /**
     * The square of the length we're trying to keep the sticks at between the two particles.
     *   Mainly for performance optimization reasons.
     */
    private float restDistanceSqr;
    /**
     * Marks particle1 as staying fixed.
     */
    private boolean dontMoveParticle1;


    /**
      * Creates a new StickConstraint instance. You pass it the two indices of the particles and its rest distance.
      * @param fParticle1 int
      * @param fParticle2 int
      * @param fRestDistance float
      */
    public StickConstraint( final int fParticle1, final int fParticle2, final float fRestDistance )
    {
      dontMoveParticle1 = false;
      // Indices and rest distance must be non-negative. A zero index or a zero distance is
      // accepted.
      if ( fParticle1 < 0 || fParticle2 < 0 || fRestDistance < 0 )
      {
        throw new IllegalArgumentException( "Negative restDistance or 0 index param, particle1: " + fParticle1 + ", particle2: " + fParticle2 + ", restDistance: " + fRestDistance );
      }
      this.particle1     = fParticle1;
      this.particle2     = fParticle2;
      this.restDistance    = fRestDistance;
      // The square is cached for comparisons, for example 0.5 → 0.25, and setRestDistance keeps it
      // in step.
      this.restDistanceSqr = fRestDistance * fRestDistance;
    }
    /** Returns the restDistance.
      * @return float
      */
    public float getRestDistance()
    {
      return restDistance;
    }
    /** Returns the restDistance squared, used for optimization.
      * @return float
      */
    public float getRestDistanceSqr()
    {
      return restDistanceSqr;
    }
    /** Sets the restDistance.
     * @param fRestDistance
      */
    public void setRestDistance( final float fRestDistance )
    {
      // Unlike the constructor, this setter does no range check. A negative value still gives a
      // non-negative square.
      this.restDistance = fRestDistance;
      this.restDistanceSqr = restDistance * restDistance;
    }
    /** Returns the particle1.
      * @return int
      */
    public int getParticle1()
    {
      return particle1;
    }
    /** Sets the particle1.
     * @param fParticle1
      */
    public void setParticle1( final int fParticle1 )
    {
      // The index is not checked here for sign or against the body's particle list.
      particle1 = fParticle1;
    }
    /** Returns the particle2.
      * @return int
      */
    public int getParticle2()
    {
      return particle2;
    }
    /** Sets the particle2.
     * @param fParticle2
      */
    public void setParticle2( final int fParticle2 )
    {
      particle2 = fParticle2;
    }

    public boolean isDontMoveParticle1()
    {
      return dontMoveParticle1;
    }

    public void setDontMoveParticle1( final boolean fDontMoveParticle1 )
    {
      dontMoveParticle1 = fDontMoveParticle1;
    }
}
