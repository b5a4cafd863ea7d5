package com.fentaria.scene.particles;

import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.util.VecmathUtil;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

/**
 * A sprite quad that either turns about world up or, in discrete mode, picks one of eight heading
 * rows from a texture sheet.
 */
public class ParticleGroupSprite extends ParticleGroup
{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	// Dot products for finding the frame based on directions
	final static float angle22 = (float) Math.cos(Math.toRadians(22.5f));

	/**
	 * Together with angle22, these are about 0.92, 0.38, -0.38 and -0.92, splitting a dot product
	 * into 45-degree sectors.
	 */
	final static float angle67 = (float) Math.cos(Math.toRadians(67.5f));

	final static float angle112 = (float) Math.cos(Math.toRadians(112.5f));

	final static float angle157 = (float) Math.cos(Math.toRadians(157.5f));
	
	/** The y-axis that the particles will face. */
	public Vector3f yAxisLocal = null;
	
	/** Position to camera for use in discreet y-axis rotation */
	Vector3f toCam = new Vector3f();
	
	/** Delta time on particle animation movement */
	public float deltaTime = 1f;
	
	/** Defines if this particle group uses inidivual y-axes or the camera */
	public boolean yAxisDiscrete = false;
	
	/** The angle rotation of the particle animation */
	public float angle = 0;
	
	/** The particles y-axis will be ground clamped to match the terrain */
	public boolean autoGroundClamp = false;

	public ParticleGroupSprite(final boolean billboard, final int type)
	{
		this.billboardState = billboard;
		this.type = type;
		this.useColorArray = false;
	}

	@Override
	public void set(ParticleGroup srcGroup)
	{
		super.set(srcGroup);

		if (srcGroup instanceof ParticleGroupSprite)
		{
			ParticleGroupSprite pg = (ParticleGroupSprite) srcGroup;

			// Make a copy of the y axis that this particle will face instead of the camera
			if (pg.yAxisLocal != null)
			{
				// The existing vector is reused when there is one. A null source axis leaves this
				// group's axis unchanged.
				if (this.yAxisLocal != null)
				{
					this.yAxisLocal.set(pg.yAxisLocal);
				}
				else
				{
					this.yAxisLocal = new Vector3f(pg.yAxisLocal);
				}
			}
		}
	}

	@Override
	public void resetParticle(Particle particle, Matrix4f emitMat)
	{
		dir.set(emitVec);
		float alpha = getNextRandom();
		// Speed is a linear blend of min and max, weighted by the random alpha.
		float emitSpeed = alpha * emitSpeedMax + (1 - alpha) * emitSpeedMin;
		dir.scale(emitSpeed);
		// Without an emit matrix, only velocity, lifetime and frame count are reset. Position and
		// corner vectors keep their earlier values.
		if (emitMat != null)
		{
			emitMat.getTranslation(particle.position);
			particle.upperLeftVec.set(this.upperLeftVecSrc);
			particle.upperRightVec.set(this.upperRightVecSrc);
			emitMat.transformVector(particle.upperLeftVec);
			emitMat.transformVector(particle.upperRightVec);
		}
		particle.velocity.set(dir);
		particle.computeLifetimeInverse(this.lifetime);
		particle.frameCount = 0;
	}

	// Cached angle and neg flag to prevent array allocation
	float angleBack[] = new float[2];

	float angleBack2[] = new float[2];

	Matrix localMat = new Matrix();

	@Override
	public void updateParticleGeometry(final Particle particle, final int index)
	{
		
		// These alias the group's camera axes, and the scaling below overwrites them. Every branch
		// therefore sets them again on each call before use.
		Vector3f pXAxis = this.cameraXAxis;
		Vector3f pYAxis = this.cameraYAxis;
		
		if(!yAxisDiscrete)
		{
			pYAxis.set(0, 1, 0);
			// Crossing world up with the camera z-axis gives a horizontal x-axis, so the sprite
			// turns only about y.
			pXAxis.cross(pYAxis, this.cameraZAxis);	// compute cam x-axis
			pXAxis.normalize();
		}
		else
		{
			// Use discrete 8 frame updates on terrain 
			
			particle.frameCount += deltaTime;
			
			// With deltaTime 1, this returns the particle to resetPos every 500 updates. The test
			// is an exact equality, so it fires only when frameCount lands exactly on such a
			// value.
			if (particle.frameCount % 500 == 0)
			{
				particle.position.set(particle.resetPos);
				particle.frameCount = 0;
			}
			
			
			// Get the height from the terrain if enabled
			if(autoGroundClamp)
			{
				if(TerrainFactory.mainTerrain != null)
				{
					// Clamping happens only when a main terrain exists. Otherwise the height is
					// left as is.
					particle.position.y = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(particle.position.x, particle.position.z);
				}
			}
			
			float uShift = 0;
			float vShift = 0;
			float uvWidth = 1.0f / 8;

			// Find the direction the fx is heading for 8 frame animation
			toCam.set(particle.position);
			toCam.sub(this.cameraPos);
			// Both vectors are flattened to the XZ plane, so the angle is measured about y only.
			toCam.y = 0;
			toCam.normalize();
			
			particle.forward.y = 0;
			particle.forward.normalize();
			
			// angleBack[0] is compared against cosines, so it acts as a dot product, and
			// angleBack[1] gives the side.
			VecmathUtil.computeSignedAngleFromNormalsClampedY(particle.forward, toCam, angleBack);
			float angle = angleBack[0];
			float angleDir = angleBack[1];
			
			VecmathUtil.computeSignedAngleFromNormalsClampedY(VecmathUtil.WorldZ, toCam, angleBack2);
			float angle2 = angleBack2[0];
			float angle2Dir = angleBack2[1];
			
			localMat.setIdentity();
			localMat.setLocalZ(particle.forward);
			 
			// These define where the vec is by 45 degrees and where it can rotate
			if(angle < -angle22)
			{
				// The row is picked from the heading relative to the camera in 45-degree sectors.
				// Each row is an eighth of the texture.
				vShift = uvWidth * 2;
			}
			else if(angleDir < 0 && angle < angle112 && angle >= angle157)
			{
				vShift = uvWidth * 1;
			}
			else if(angleDir < 0 && angle >= angle112 && angle < angle67)
			{
				vShift = uvWidth * 0;
			}
			else if(angleDir >= 0 && angle < angle112 && angle >= angle157)
			{
				vShift = uvWidth * 3;
			}
			else if(angleDir >= 0 && angle >= angle112 && angle < angle67)
			{
				vShift = uvWidth * 4;
			}
			else if(angleDir < 0 && angle < angle22 && angle >= angle67)
			{
				vShift = uvWidth * 7;
			}
			else if(angleDir >= 0 && angle < angle22 && angle >= angle67)
			{
				vShift = uvWidth * 5;
			}
			else
			{
				vShift = uvWidth * 6;
			}
			
			if(this.yAxisLocal == null)
			{
				// no directions are overriden so update for vectors
				pYAxis.set(0, 1, 0);
				
				if(angle2 < -angle22)
				{
					pXAxis.set(1, 0, 0);		// right
				}
				else if(angle2Dir < 0 && angle2 < angle112 && angle2 >= angle157)
				{
					pXAxis.set(1, 0, 1);		// top right
					pXAxis.normalize();
				}
				else if(angle2Dir >= 0 && angle2 < angle112 && angle2 >= angle157)
				{
					pXAxis.set(1, 0, -1);		// down right
					pXAxis.normalize();
				}
				else if(angle2Dir < 0 && angle2 >= angle112 && angle2 < angle67)
				{
					pXAxis.set(0, 0, 1);		// top 
				}
				else if(angle2Dir >= 0 && angle2 >= angle112 && angle2 < angle67)
				{
					pXAxis.set(0, 0, -1);		// down
				}
				else if(angle2Dir < 0 && angle2 < angle22 && angle2 >= angle67)
				{
					pXAxis.set(-1, 0, 1);		// top left
					pXAxis.normalize();
				}
				else if(angle2Dir >= 0 && angle2 < angle22 && angle2 >= angle67)
				{
					pXAxis.set(-1, 0, -1);		// down left
					pXAxis.normalize();
				}
				else
				{
					pXAxis.set(-1, 0, 0);	// left
				}
	
				// The column follows the animation frame. currentFrame is below 8 here, so the
				// column is 0 to 7. When yAxisLocal is set, uShift stays 0.
				uShift = uvWidth * (int) particle.currentFrame;
			}
			else
			{
				pYAxis.set(this.yAxisLocal);
				
				// compute cam x-axis based on facing y-axis
				pXAxis.cross(pYAxis, this.cameraZAxis);	// compute cam x-axis
				pXAxis.normalize();
			}
			
			// Corner UV order must match the vertex order below: upper left, lower left, upper
			// right, lower right.
			uvArray.set(uShift, vShift);
			uvArray.set(uShift, vShift + uvWidth);
			uvArray.set(uShift + uvWidth, vShift);
			uvArray.set(uShift + uvWidth, vShift + uvWidth);

			// At 0.3 per update a column lasts about three updates. After 7.8 the next step passes
			// 8 and wraps to 0.
			particle.currentFrame += 0.3f;
			if (particle.currentFrame > 8)
			{
				particle.currentFrame = 0;
			}
		}

		// compute world space up-left vec
		pXAxis.scale(particle.scaleX);
		// The axes are scaled in place, so the corners are pY minus or plus pX at particle size.
		pYAxis.scale(particle.scaleY);
		particle.upperLeftVec.set(pYAxis);
		particle.upperLeftVec.sub(pXAxis);
		// compute world space up-right vec
		particle.upperRightVec.set(pYAxis);
		particle.upperRightVec.add(pXAxis);
		// create copies of vec since they are modified in several places
		upperLeftScaled.set(particle.upperLeftVec);
		upperRightScaled.set(particle.upperRightVec);

		// compute particle shape
		if (this.groundCenter)
		{
			// upper corners are raised, lower corners sit at the particle height
			vertexArray.set(particle.position.x + upperLeftScaled.x, particle.position.y + upperLeftScaled.y + upperLeftScaled.y, particle.position.z + upperLeftScaled.z);
			vertexArray.set(particle.position.x - upperRightScaled.x, particle.position.y, particle.position.z - upperRightScaled.z);
			// When pXAxis is horizontal, both upper corners rise by twice pYAxis.y. With scaleY 1,
			// the top sits 2 above the particle.
			vertexArray.set(particle.position.x + upperRightScaled.x, particle.position.y + upperRightScaled.y + upperLeftScaled.y, particle.position.z + upperRightScaled.z);
			vertexArray.set(particle.position.x - upperLeftScaled.x, particle.position.y, particle.position.z - upperLeftScaled.z);
		}
		else
		{
			// A centered quad with corners at the position plus or minus the two diagonals.
			vertexArray.addAndSetCoord(particle.position, upperLeftScaled);
			vertexArray.subAndSetCoord(particle.position, upperRightScaled);
			vertexArray.addAndSetCoord(particle.position, upperRightScaled);
			vertexArray.subAndSetCoord(particle.position, upperLeftScaled);
		}
	}
}
