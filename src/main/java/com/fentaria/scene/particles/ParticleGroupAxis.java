/*
 * Renders particles as ribbon segments, where every two particles form one textured quad spanning
 * from a particle to the one in its next field. initalizeGeometry sizes the index, vertex, colour
 * and UV buffers for two vertices per particle. doParticleEmission emits in pairs to keep that
 * pairing. updateParticleGeometry writes four vertices per even-numbered particle, offset sideways
 * from the line between the two positions. UV coordinates come from resetUVs, which runs again
 * whenever auto emission is switched on.
 */
package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public final class ParticleGroupAxis extends ParticleGroup
{
	private static final long serialVersionUID = 1L;
	public float uVelocity = 0.2f;
   public float vVelocity = 0.0f;
   public float uScale = 1.0f;
   public float vScale = 1.0f;
   
   /**
    * Scratch vectors overwritten on each geometry update; they carry no values from one call to
    * the next.
    */
   Vector3f camDir = new Vector3f();
   Vector3f particlePerp = new Vector3f();
   Vector3f pDir = new Vector3f();
   Vector3f particleY = new Vector3f();
   Particle pPrev = null;
   
   @Override
   public void set( final ParticleGroup clone )
   {
      super.set( clone );
      // UV settings are copied only when the source is a ParticleGroupStrip or a ParticleGroupAxis.
      // Any other source leaves them as they are.
      if ( clone instanceof ParticleGroupStrip )
      {
         ParticleGroupStrip cloneStrip = (ParticleGroupStrip)clone;
         uVelocity = cloneStrip.uVelocity;
         vVelocity = cloneStrip.vVelocity;
         uScale = cloneStrip.uScale;
         vScale = cloneStrip.vScale;
      }
      else if ( clone instanceof ParticleGroupAxis )
      {
         ParticleGroupAxis cloneAxis = (ParticleGroupAxis)clone;
         uVelocity = cloneAxis.uVelocity;
         vVelocity = cloneAxis.vVelocity;
         uScale = cloneAxis.uScale;
         vScale = cloneAxis.vScale;
      }
   }
   
   public ParticleGroupAxis( boolean billboarding, int type )
   {
      billboardState = billboarding;
      this.type = type;
   }
   
   @Override
   public void initalizeGeometry( final int numberOfParticles )
   {
      // Each particle contributes two vertices, so a pair of particles gives the four corners of
      // one quad.
      final int VERTICES_PER_PARTICLE = 2;
      int vertexCount = numberOfParticles * VERTICES_PER_PARTICLE;
      indicesPerParticle = 3;
      // two triangles for every pair of particles
      short indices[] = new short[(numberOfParticles/2)*indicesPerParticle*2];
      short index = 0;
      for ( int i = 0; i < indices.length; i+=indicesPerParticle*2 )
      {
         // Triangles (i, i+1, i+2) and (i+3, i+2, i+1) share the edge between vertices i+1 and
         // i+2, covering a quad whose corners updateParticleGeometry writes as first-plus,
         // first-minus, second-plus, second-minus.
         indices[i] = index;
         indices[i+1] = (short)( index + 1 );
         indices[i+2] = (short)( index + 2 );

         indices[i+3] = (short)( index + 3 );
         indices[i+4] = (short)( index + 2 );
         indices[i+5] = (short)( index + 1 );

         index += 4;
      }
      
      getShape().getGeometry().indicesBuffer.allocateBuffer( indices );
      vertexArray.data = new float[vertexCount*3];
      
      colorArray.data = new float[vertexCount*4];
      // Every colour component starts at 1, giving opaque white until updateParticleGeometry
      // overwrites it.
      for ( int i = 0; i < colorArray.data.length; i++ )
      {
         colorArray.data[i] = 1.0f;
      }
      
      uvArray.data = new float[vertexCount*2];
      resetUVs();
      
      getShape().getGeometry().vertexBuffer.allocateBuffer( vertexArray.data );
      getShape().getGeometry().colorBuffer.allocateBuffer( colorArray.data );
      getShape().getGeometry().textureCoordArray = new DataBuffer[1];
      getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
      getShape().getGeometry().textureCoordArray[0].allocateBuffer( uvArray.data );
      // Marks the geometry as changing, since updateParticleGeometry rewrites the vertex and
      // colour arrays.
      getShape().getGeometry().staticHint = false;
   }

   /**
    * Both vertices of a particle share one u, with v running from 0 to vScale. Since u
    * steps by one and is multiplied by uScale, uScale 2 gives u values 0, 2, 4.
    */
   public void resetUVs()
   {
      float u =0.0f;
      for ( int i = 0; i < uvArray.data.length; i += 4 )
      {
         uvArray.data[i] = ( 0.0f + u ) * uScale;
         uvArray.data[i+1] = 0.0f;
         uvArray.data[i+2] = ( 0.0f + u ) * uScale;
         uvArray.data[i+3] = 1.0f * vScale;
         u += 1.0f;
      }
   }
   
   @Override
   public void setAutoEmit( boolean emit )
   {
      // UVs are reset only on the transition from off to on, so calling with true while already
      // emitting leaves them alone.
      if ( emit && autoEmit == false )
      {
         resetUVs();
      }
      super.setAutoEmit( emit );
   }
   
   @Override
   public void doParticleEmission()
   {
      if ( autoEmit )
      {
         frameCountSinceLast++;
         // With numFramesPerEmit 3, the counter reaches 3 on the third call and two particles are
         // emitted; emitting in twos keeps particles paired for the quad layout.
         if ( frameCountSinceLast >= numFramesPerEmit )
         {
            frameCountSinceLast = 0;
            emitParticle();
            emitParticle();
         }
      }
   }

   public void updateParticleGeometry( Particle particle, int particleNumber )
   {
      // Only even-numbered particles build geometry; each odd one is drawn as the far end of the
      // preceding even particle's quad.
      if ( particleNumber % 2 != 1 )
      {
         // When next is null, nothing is written for this pair.
         if (particle.next != null )
         {
            // Age ratio, 0 at birth and 1 at end of life, drives both the width interpolation and
            // the colour.
            final float alphaRatio = particle.frameCount*particle.lifetimeInverse;
            scale.interpolate( startScale, finalScale, alphaRatio );
            Particle p2 = particle.next;
            
            // Rebuild geometry
            pDir.sub( p2.position, particle.position );
            camDir.sub( cameraPos, particle.position );
            // The cross product of the camera's z axis and the segment direction is perpendicular
            // to both, so the ribbon's width lies across the segment as seen from the camera.
            particleY.cross( cameraZAxis, pDir );
            particleY.normalize();
            upperLeftScaled.set( particleY );
            upperLeftScaled.scale( scale.x );
            
            // Each end is offset both ways by the same vector, giving a band of width 2*scale.x,
            // in the vertex order the index pattern expects.
            vertexArray.addAndSetCoord( particle.position, upperLeftScaled );
            vertexArray.subAndSetCoord( particle.position, upperLeftScaled );
            vertexArray.addAndSetCoord( p2.position, upperLeftScaled );
            vertexArray.subAndSetCoord( p2.position, upperLeftScaled );
            
            MathUtils.interpolate4f( startColor, finalColor, alphaRatio, colorInterp );
            // Called twice so that both ends of the quad get the same interpolated colour.
            colorArray.setColor4x2( colorInterp );
            colorArray.setColor4x2( colorInterp );
         }
         pPrev = particle;
      }
   }
}
