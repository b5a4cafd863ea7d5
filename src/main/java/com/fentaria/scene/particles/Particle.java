/*
 * Holds the mutable per-particle state that particle groups read and write each frame: position,
 * velocity, scale and rotation values, age counters and a link to another particle.
 */
package com.fentaria.scene.particles;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

public class Particle implements Serializable {
	private static final long serialVersionUID = 1L;	
   public static final int INFINITE_LIFE = -1;
   public boolean live = false;
   public float[] color1;
   public float[] color2;
   public boolean show = true;
   public final Vector3f position = new Vector3f();
   public final Vector3f velocity = new Vector3f();
   public float scaleX = 1.0f;
   public float scaleY = 1.0f;
   public final Vector2f startScale = new Vector2f( 3.0f, 3.0f );
   public final Vector2f finalScale = new Vector2f( 0.5f, 0.5f );
   public float rotation = 0.0f;
   public float rotationDR = 0.0f;
   public int lifetime = 300;
   /**
    * Kept equal to 1/lifetime so that groups can compute an age ratio as
    * frameCount*lifetimeInverse; with the default lifetime of 300, frame 150 gives 0.5.
    */
   public float lifetimeInverse = 1.f / (float)lifetime;
   public int frameCount = 0;
   public int animationCount = 0;
   public float currentFrame = 0;
   public final Vector3f upperLeftVec = new Vector3f( -1.0f, 1.0f, 0.0f );
   public final Vector3f upperRightVec = new Vector3f( 1.0f, 1.0f, 0.0f );
   public final Vector3f forward = new Vector3f( 1.0f, 0.0f, 0.0f );
   public final Vector3f resetPos = new Vector3f();
   /**
    * ParticleGroupAxis reads this link to pair each even-numbered particle with the particle its
    * quad stretches to.
    */
   public Particle next;
   public Vector3f data[] = null;
   public float shading = 1.0f;
   
   public boolean attract = false;

   /**
    * Updates both lifetime fields together; assigning lifetime directly leaves lifetimeInverse
    * stale.
    */
   public void computeLifetimeInverse( int newLifetime )
   {
      lifetime = newLifetime;
      lifetimeInverse = 1.f / (float)lifetime;
   }
   
   public String toString()
   {
      return super.toString() + " " + position.x + " " + position.y + " " + position.z + " " + frameCount;
   }
}
