/*
 * Draws each particle as a four-vertex quad whose texture coordinates come from a grid of
 * animation frames precomputed in the constructor. Each update interpolates scale and colour by
 * the particle's age ratio, lifts the particle above the terrain if one exists, then writes four
 * corner positions, colours and the UVs of the particle's current frame. set copies the frame data
 * from another quad group.
 */
package com.fentaria.scene.particles;

import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.utils.MathUtils;

import java.lang.reflect.Array;

public class ParticleGroupQuad extends ParticleGroup
{
	private static final long serialVersionUID = 1L;
	public int numberOfFrames;
   /**
    * One row per frame, each holding eight floats that form four u,v pairs in the same order as
    * the corners written by updateParticleGeometry.
    */
   float uvArrayAnimation[][] = null;
   
   @Override
   public void set( final ParticleGroup clone )
   {
      super.set( clone );
      if ( clone instanceof ParticleGroupQuad )
      {
         final ParticleGroupQuad cloneQuad = (ParticleGroupQuad)clone;
         numberOfFrames = cloneQuad.numberOfFrames;
         // Deep copy, so editing this group's frames never alters the source group's.
         uvArrayAnimation = ParticleGroupQuad.cloneArray( cloneQuad.uvArrayAnimation );
      }
   }

   static public float[][] cloneArray( float array[][] )
   {
      // The copy is rectangular and sized from the first row, so the input needs at least one row
      // and no row longer than the first.
      float newArray[][] = (float[][])Array.newInstance( float.class, array.length, array[0].length );
      
      for ( int i = 0; i < array.length; i++ )
      {
         System.arraycopy( array[i], 0, newArray[i], 0, array[i].length );
      }
      return newArray;
   }
   
   public ParticleGroupQuad( boolean billboarding, int type, int numberOfTextureFrames )
   {
      billboardState = billboarding;
      this.type = type;
      numberOfFrames = numberOfTextureFrames * numberOfTextureFrames;
      uvArrayAnimation = new float[numberOfFrames][8];
      final float t = 1.0f / (float)numberOfTextureFrames;
      float ustart, vstart;
      // index is never advanced, so each frame's coordinates occupy entries 0 to 7.
      for ( int index = 0, j = 0; j < numberOfTextureFrames; j++ )
      {
         for ( int i = 0; i < numberOfTextureFrames; i++ )
         {
            // Frames are numbered across each row first; with 4 per side, frame 6 is column 2, row
            // 1, covering u 0.5 to 0.75 and v 0.25 to 0.5.
            int frame = i+ j*numberOfTextureFrames;
            ustart = (float)i * t;
            vstart = (float)j * t;
            
            uvArrayAnimation[frame][index] = ustart;
            uvArrayAnimation[frame][index+1] = vstart;

            uvArrayAnimation[frame][index+2] = ustart;
            uvArrayAnimation[frame][index+3] = vstart +t;
            
            uvArrayAnimation[frame][index+4] = ustart + t;
            uvArrayAnimation[frame][index+5] = vstart;
            
            uvArrayAnimation[frame][index+6] = ustart + t;
            uvArrayAnimation[frame][index+7] = vstart+t;
         }
      }
   }
   
   public void updateParticleGeometry( Particle particle, int particleNumber )
   {
      final float alphaRatio = particle.frameCount*particle.lifetimeInverse;
      scale.interpolate( startScale, finalScale, alphaRatio );
      // Vert #1 (Upper Left)
      upperLeftScaled.set( upperLeftVec );
      // scale.x and particle.scaleX size the upper-left vector, and scale.y and particle.scaleY
      // size the upper-right one; each opposite corner is the position minus the same vector.
      upperLeftScaled.scale( scale.x );
      upperLeftScaled.scale( particle.scaleX );

      // Vert #2 (Upper Right)
      upperRightScaled.set( upperRightVec );
      upperRightScaled.scale( scale.y );
      upperRightScaled.scale( particle.scaleY );

      // Clamping writes the new height back into the particle; with ground 2.0 and offset 0.5, a
      // particle at y 1.8 is lifted to 2.5.
      if ( TerrainFactory.mainTerrain != null )
      {
         float groundY = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight( particle.position.x, particle.position.z );
         if ( groundYOffset + groundY > particle.position.y )
         {
            particle.position.y = groundYOffset + groundY;
         }
      }
      
      // Upper left
      vertexArray.addAndSetCoord( particle.position, upperLeftScaled );
      // Lower left
      vertexArray.subAndSetCoord( particle.position, upperRightScaled );
      
      // Upper right
      vertexArray.addAndSetCoord( particle.position, upperRightScaled );
      // Lower right
      vertexArray.subAndSetCoord( particle.position, upperLeftScaled );

      MathUtils.interpolate4f( startColor, finalColor, alphaRatio, colorInterp );
      colorArray.setColor4x4( colorInterp );
      
      int pFrameCount = particle.animationCount;
      // Wraps to frame 0 once the count passes the last frame and stores that back, so the next
      // update continues from the start.
      if(pFrameCount >= this.numberOfFrames)
      {
         pFrameCount = 0;
         particle.animationCount = pFrameCount;
      }

      // UV pairs go out in the same order as the four corner positions above.
      uvArray.set( uvArrayAnimation[pFrameCount][0], uvArrayAnimation[pFrameCount][1] );
      uvArray.set( uvArrayAnimation[pFrameCount][2], uvArrayAnimation[pFrameCount][3] );
      uvArray.set( uvArrayAnimation[pFrameCount][4], uvArrayAnimation[pFrameCount][5] );
      uvArray.set( uvArrayAnimation[pFrameCount][6], uvArrayAnimation[pFrameCount][7] );
   }

}
