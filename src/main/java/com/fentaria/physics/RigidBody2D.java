package com.fentaria.physics;

import com.fentaria.cosmic.Entity;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-particle bar in the xy plane. The static vectors are shared scratch for every instance, and
 * collisionResponse reuses several of them.
 */
public class RigidBody2D extends ParticleBody
{
  static final Vector3f collisionPoint = new Vector3f();
  static final Vector3f force1 = new Vector3f();
  static final Vector3f force2 = new Vector3f();
  static final Vector3f collisionAxis1 = new Vector3f();
  static final Vector3f collisionAxis2 = new Vector3f();
  static final Vector3f U1x            = new Vector3f();
  static final Vector3f U1y            = new Vector3f();
  static final Vector3f U2x            = new Vector3f();
  static final Vector3f U2y            = new Vector3f();
  static final Vector3f V1x            = new Vector3f();
  static final Vector3f V2x            = new Vector3f();
  static final Vector3f temp           = new Vector3f();
  static final Vector3f localX         = new Vector3f();
  static final Vector3f localY         = new Vector3f();
  static final Vector3f localZ         = new Vector3f();
  boolean inWater = false;
  VerletParticle p0;
  VerletParticle p1;

  public RigidBody2D( final Entity       entity
                  ,   final Matrix       transform
                  ,   final PhysicsMaterial material )
  {
    super( entity
         , new RigidBody2DParticleBodyTransformDelegate( transform )
         , new DefaultParticleBodyUpdateDelegate( false )
         , 2 );

    setMaterial( material );

    // The particles start 2 units apart along x, at -1 and +1.
    Vector3f p0Vec = new Vector3f( -1, 0, 0 );
    Vector3f p1Vec = new Vector3f(  1, 0, 0 );
    p0 = particles.get( 0 );
    p1 = particles.get( 1 );
    p0.init( p0Vec, true, true, 0.1f, (float) 0.5 );
    p1.init( p1Vec, true, true, 0.1f, (float) 0.5 );
    initializeWorstConstraints();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getVelocity( final Vector3f vel )
  {
      // Velocity is the mean of both particles' last-step displacements. For example, p0 moving
      // (2,0,0) and p1 moving (0,0,0) gives (1,0,0).
      vel.set(0,0,0);
      vel.x += p0.currentPosition.x - p0.previousPosition.x;
      vel.y += p0.currentPosition.y - p0.previousPosition.y;
      vel.z += p0.currentPosition.z - p0.previousPosition.z;
      vel.x += p1.currentPosition.x - p1.previousPosition.x;
      vel.y += p1.currentPosition.y - p1.previousPosition.y;
      vel.z += p1.currentPosition.z - p1.previousPosition.z;
      vel.scale( 0.5f );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public float getMass()
  {
      return p0.mass + p1.mass;
  }

  private void debugVisualizeProjection()
  {
    CosmicDebug.removeShapeNode( this );
    List<Vector3f> points = new ArrayList<Vector3f>();
    Vector3f p = new Vector3f(entity.collisionComponent.getBoundingSphere().center);
    points.add(p);
    Vector3f p1 = new Vector3f(entity.collisionComponent.getBoundingSphere().center);
    p1.add(projection);
    points.add(p1);
    ShapeNode line = new ShapeNode( "Projection Debug Line",
                                    GeoUtils.makeLineShape( 1, points ));
    CosmicDebug.putShapeNode( this, line );
  }

  @Override
  public boolean checkCollision( final PhysicalBody other )
  {
    // TEMP - HACK
    projection.z = 0;

    // separate the bodies for the collision response, // HACK
    projection.scale( 0.50f );
    // Projection is halved with z dropped, and each body moves half of it in opposite directions.
    // For example, (4,2,3) becomes (2,1,0): this body moves +(2,1,0) and the other moves -(2,1,0).
    scratch1.set( projection );
    scratch1.add( entity.collisionComponent.getBoundingSphere().center );
    this.teleport(scratch1);
    projection.negate();
    scratch1.set( projection );
    scratch1.add( other.entity.collisionComponent.getBoundingSphere().center );
    other.teleport( scratch1 );

    // The collision point is the midpoint of the two centres after separation.
    collisionPoint.set( entity.collisionComponent.getBoundingSphere().center );
    collisionPoint.add( other.entity.collisionComponent.getBoundingSphere().center );
    collisionPoint.scale( 0.5f );
    CosmicDebug.createDebugSphere( collisionPoint, null );

    collisionAxis1.set( other.entity.collisionComponent.getBoundingSphere().center );
    collisionAxis1.sub( entity.collisionComponent.getBoundingSphere().center );
    collisionAxis1.normalize();
    collisionAxis2.set( collisionAxis1 );
    collisionAxis2.negate();

    // scratch1 is free again here because both teleports have already used it.
    Vector3f vel1 = scratch1;
    Vector3f vel2 = scratch2;
    this.getVelocity( vel1 );
    other.getVelocity( vel2 );

    calculateCollisionVelocities( collisionAxis1, collisionAxis2, vel1, getMass(), vel2, other.getMass(), force1, force2 );
    // Each side's full post-collision velocity is passed in as its response force.
    final Vector3f otherForce = new Vector3f( force2 );
    this.collisionResponse( collisionPoint, force1 );
    other.collisionResponse( collisionPoint, otherForce );

    return true;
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
  public boolean isInWater()
  {
    return inWater;
  }

  public void setInWater( final boolean inWater )
  {
    this.inWater = inWater;
  }

  /**
   * U1x is the velocity of P1 along the collision axis when closing
   * V1x is the velocity of P1 along the collision axis after collision
   *
   * @param collisionAxis1 A Vector of the collision axis from P1 to P2 (unit vector)
   * @param collisionAxis2 A Vector of the collision axis from P2 to P1
   * @param vel1           A Velocity vector for P1
   * @param mass1          The weight of particle 1
   * @param vel2           A Velocity vector for P2
   * @param mass2          The weight of particle 2
   * @param force1         Receives the response for P1
   * @param force2         Receives the response for P2
   */
  private void calculateCollisionVelocities( final Vector3f collisionAxis1
                                           , final Vector3f collisionAxis2
                                           , final Vector3f vel1
                                           , final float mass1
                                           , final Vector3f vel2
                                           , final float mass2
                                           , final Vector3f force1
                                           , final Vector3f force2)
  {
    // Find the components of velocity which are affected by collision
      float tempDot = collisionAxis1.dot(vel1);
      // The unit axis splits velocity into its part along the axis, (axis·v)·axis, and the
      // remainder perpendicular to it.
      U1x.set( collisionAxis1 );
      U1x.scale( tempDot );
      U1y.set( vel1 );
      U1y.sub( U1x );

      tempDot = collisionAxis2.dot(vel2);
      U2x.set( collisionAxis2 );
      U2x.scale( tempDot );
      U2y.set( vel2 );
      U2y.sub( U2x );

      // One-dimensional elastic collision along the collision axis
      V1x.set( U1x );
      // Standard one-dimensional elastic exchange, which needs a non-zero total mass. With equal
      // masses V1x = U2x and V2x = U1x, so the axial parts swap.
      V1x.scale(((mass1 - mass2) / (mass1 + mass2)));
      temp.set( U2x );
      temp.scale( 2 * mass2 / (mass1 + mass2) );
      V1x.add( temp );

      V2x.set(U1x);
      V2x.scale( 2 * mass1 / (mass1 + mass2) );
      temp.set( U2x );
      temp.scale( (mass2 - mass1) / (mass1 + mass2) );
      V2x.add( temp );

      // collision response forces
      force1.set(V1x);
      force1.add(U1y);
      force2.set(V2x);
      force2.add(U2y);
  }

  /**
   * Override/implement general collisionResponse so that is does the right thing
   * for a 2D rigid body.  Mainly from a simplification of a unique 3 force type
   * (1 translation and 2 rotation) to a single penetration force.
   * @param collisionPoint
   * @param force
   */
  // static class variables are used as scratch space here as this portion
  // of the code runs single threaded.
  @Override
  protected void collisionResponse( Vector3f collisionPoint, Vector3f force )
  {
      // These alias the static fields, so this call overwrites temp, collisionAxis1,
      // collisionAxis2, force1, force2 and V1x.
      Vector3f bodyCenter = temp;
      Vector3f collisionAxis = collisionAxis1;
      Vector3f translationForce = collisionAxis2;
      Vector3f rotationForce = force1;
      Vector3f centerToParticle = force2;
      Vector3f rotationParticleForce = V1x;

      float colAxisMag;
      float colAxisMagVar;
      float tForce;
      float rotForce;

      // currently assume the body center is the average of the two particles -
      // a very rough approximation.
      bodyCenter.set( p0.currentPosition );
      bodyCenter.add( p1.currentPosition );
      bodyCenter.scale( 0.5f );

      collisionAxis.set( bodyCenter );
      collisionAxis.sub( collisionPoint );
      colAxisMag = collisionAxis.length();
      // collisionPoint must differ from the body centre, or the length is zero and the factor is
      // infinite.
      colAxisMagVar = 1 / colAxisMag;

      // first project the collisionForce onto the collisionAxis.
      tForce = force.dot( collisionAxis ) * colAxisMagVar;
      if ( tForce < 0 )
      {
        // This add the force in the opposite direction which is what should
        // NOT happen, this indicates something other than the location of the
        // collision point is off.  I.E. The visually penetrating point is
        // not the same as the physical system's collision point.
        System.out.println("ERROR tForce: " + tForce + " colAxisMag: " + colAxisMag + " colAxisMagVar:" + colAxisMagVar);
        tForce = 0;
      }
      translationForce.set( collisionAxis );
      translationForce.scale( colAxisMagVar * tForce );

      // now determine the rotation force on the body
      rotationForce.set( force );
      rotationForce.sub( translationForce );

      // now get the magnitude of the rotation force.
      rotForce = rotationForce.length();

      for ( int i = 0; i < 2; ++i )
      {
          centerToParticle.set( particles.get(i).currentPosition );
          centerToParticle.sub( bodyCenter );
          rotationParticleForce.x = -centerToParticle.y;
          rotationParticleForce.y =  centerToParticle.x;
          rotationParticleForce.normalize();
          rotationParticleForce.scale( centerToParticle.length() * rotForce * colAxisMagVar );
      }
      // Both particles get the same translation through their previous positions, so the bar moves
      // without turning.
      p0.previousPosition.sub( translationForce );
      p1.previousPosition.sub( translationForce );
  }

  public static class RigidBody2DParticleBodyTransformDelegate   implements ParticleBodyTransformDelegate
  {
    private final Matrix transform;

    public RigidBody2DParticleBodyTransformDelegate( final Matrix transform )
    {
      this.transform = transform;
    }

    @Override
    public void updateTransform( final ParticleBody body )
    {
      // The translation is set before the matrix is handed to the collision component and cleared
      // afterwards, so the returned matrix holds only orientation.
      transform.setIdentity();
      transform.setTranslation(body.entity.collisionComponent.getBoundingSphere().center);
      body.entity.collisionComponent.setTransform( transform );
      // Local X points from particle 0 to particle 1. Z is fixed to world z, so Y = Z × X, and the
      // two particles must not coincide.
      localX.set( body.particles.get( 1 ).currentPosition );
      localX.sub( body.particles.get( 0 ).currentPosition );
      localX.normalize();
      localZ.set( 0, 0, 1f );
      // Calculate for the localY.
      localY.cross(localZ, localX);
      localY.normalize();
      transform.setLocalX(localX);
      transform.setLocalY(localY);
      transform.setLocalZ(localZ);

      transform.setTranslation(0,0,0);
    }

    @Override
    public Matrix getMatrix()
    {
      return transform;
    }

    @Override
    public boolean isUp()
    {
      return true;
    }

  }
}
