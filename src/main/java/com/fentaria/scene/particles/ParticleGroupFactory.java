/*
 * Maps an integer type code to a ParticleGroup subclass instance. Codes with a dedicated subclass
 * pass billboarding and the code to its constructor, except SPRITE_2D and TEXT, whose constructors
 * take no arguments. QUAD and any unrecognized code fall through to a plain ParticleGroup with the
 * flag and code set on its fields.
 */
package com.fentaria.scene.particles;

public final class ParticleGroupFactory
{
   public final static int QUAD                 = 0;
   public final static int QUAD_ANIMATED        = 1;
   public final static int STRIP                = 2;
   public final static int SHAPE                = 3;
   public final static int SPRITE               = 4;
   public final static int TRIANGLE_BILLBOARDED = 5;
   public final static int TRIANGLE_ANCHORED    = 6;
   public final static int TEXT    			    = 7;
   public final static int SPRITE_2D            = 8;

   public static ParticleGroup makeParticleGroup( final int type )
   {
      // Defaults billboarding to true.
      return ParticleGroupFactory.makeParticleGroup( true, type );
   }

   public static ParticleGroup makeParticleGroup( final boolean billboarding, final int type )
   {
      ParticleGroup particleGroup;
      
      switch ( type )
      {
      case QUAD_ANIMATED:
         // A frame grid of 4 per side gives 16 animation frames.
         particleGroup = new ParticleGroupQuad( billboarding, type, 4 );
         break;
      case SHAPE:
         particleGroup = new ParticleGroupShape( billboarding, type );
         break;
      case SPRITE:
         particleGroup = new ParticleGroupSprite( billboarding, type );
         break;
      case SPRITE_2D:
         particleGroup = new ParticleGroupSprite2D();
         break;
      case TRIANGLE_ANCHORED:
         // Both triangle codes build the same class; only the code passed in tells them apart.
         particleGroup = new ParticleGroupTriangle( billboarding, type );
         break;
      case TRIANGLE_BILLBOARDED:
         particleGroup = new ParticleGroupTriangle( billboarding, type );
         break;
      case STRIP:
         particleGroup = new ParticleGroupStrip( billboarding, type );
         break;
      case TEXT:
    	 particleGroup = new TextParticleGroup();
    	 break;
      default:
         particleGroup = new ParticleGroup();
         particleGroup.billboardState = billboarding;
         particleGroup.type = type;
         break;
      }
      return particleGroup;
   }
}
