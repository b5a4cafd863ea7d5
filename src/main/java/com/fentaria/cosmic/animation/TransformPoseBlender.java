/*
 * Plays one animation through mainInterp and cross-fades to a new one through interpB.
 * setAnimation starts a blend. interpolateDelta then advances both interpolators for
 * BLEND_DURATION calls, mixes their poses, and swaps them so the new animation becomes mainInterp.
 * Blended rotation values are rebuilt so their axes keep the lengths from the main pose.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.vecmath.Vector3f;

public class TransformPoseBlender extends Blender
{
	public Interpolator mainInterp;
	public Interpolator interpB;
	public AnimationSet animSet;
	int blendingCount = 0;
	/**
	 * Blend length is counted in interpolateDelta calls, not in time.
	 */
	public int BLEND_DURATION = 10;
	public TransformPose currentTransformPose;
	/**
	 * Scratch vectors reused by orthonormalizeAndCopyScale, so one blender must not blend from two
	 * threads at once.
	 */
	Vector3f tmpXAxis=new Vector3f();
	Vector3f tmpYAxis=new Vector3f();
	Vector3f tmpZAxis=new Vector3f();
	

	public TransformPoseBlender(AnimationSet _animSet)
	{
		currentTransformPose = new TransformPose(_animSet.channelNames.length);
		currentPose = currentTransformPose;
		mainInterp = new TransformChannelInterpolator(_animSet);
		interpB = new TransformChannelInterpolator(_animSet);
		animSet =_animSet;
		// mainInterp already plays the default animation, so this call starts no blend.
		setAnimation(_animSet.defaultAnimation, 1.0f);
	}

	public void setAnimation(int index, float speed)
	{
		setAnimation(animSet.animationList[index], speed);
	}

	public void setAnimation(Animation _animation, float speed)
	{
		// Requesting the current animation again does nothing.
		if(animation!=_animation)
		{
		
		animation = _animation;
		if (interpB != null)
		{
			if (mainInterp.animation != _animation)
			{
				blending = true;
				// If interpB already holds this animation, the blend keeps its progress instead of
				// restarting.
				if(interpB.animation!=animation)
				{
					blendingCount = 0;
				}
				interpB.setAnimation(_animation, speed);
				
				
			}
			else
			{
				// Going back to the animation that mainInterp still plays ends the blend at once,
				// with no fade back.
				blending = false;
				blendingCount = 0;
			}
		}
		}
	}

	public float getDuration()
	{
		return mainInterp.getDuration();
	}

	public boolean interpolateDelta(float deltaTime)
	{
		// done reports only mainInterp's result, so it stays false while a blend runs.
		boolean done = false;
		if (!blending)
		{
			done = mainInterp.interpolateDelta(deltaTime);
			for (int i = 0; i < currentTransformPose.translation.length; i++)
			{
				System.arraycopy(((TransformPose) mainInterp.currentPose).translation[i], 0,
						currentTransformPose.translation[i], 0, 3);
				System.arraycopy(((TransformPose) mainInterp.currentPose).rotationScale[i], 0,
						currentTransformPose.rotationScale[i], 0, 9);
			}
		}
		else
		{
			blendingCount++;
			// With BLEND_DURATION 10, the swap happens on the 11th call after the blend starts.
			if (blendingCount > BLEND_DURATION)
			{
				blending = false;
				blendingCount = 0;
				Interpolator tmpTerp = mainInterp;
				mainInterp = interpB;
				interpB = tmpTerp;
				done = mainInterp.interpolateDelta(deltaTime);
				for (int i = 0; i < currentTransformPose.translation.length; i++)
				{
					System.arraycopy(((TransformPose) mainInterp.currentPose).translation[i], 0,
							currentTransformPose.translation[i], 0, 3);
					System.arraycopy(((TransformPose) mainInterp.currentPose).rotationScale[i], 0,
							currentTransformPose.rotationScale[i], 0, 9);
				}
			}
			else
			{
				mainInterp.interpolateDelta(deltaTime);
				interpB.interpolateDelta(deltaTime);
				
				// blendingCount runs from 1 to BLEND_DURATION here, so with 10 alpha goes 0.1,
				// 0.2, up to 1.0.
				float alpha = (float) blendingCount / BLEND_DURATION;
				blendPoses(alpha);
			}
		}
		return done;
	}

	public void blendPoses(float alpha)
	{
		for (int i = 0; i < currentTransformPose.translation.length; i++)
		{
			float[] matRef = ((TransformPose) mainInterp.currentPose).rotationScale[i];
			interpolate(alpha,((TransformPose)mainInterp.currentPose).translation[i],
					((TransformPose)interpB.currentPose).translation[i],currentTransformPose.translation[i]);
			interpolate(alpha, matRef,
					((TransformPose) interpB.currentPose).rotationScale[i], currentTransformPose.rotationScale[i]);
			// Mixing two matrices element by element shortens and skews their axes, so the result
			// is rebuilt with the main pose as the scale reference.
			orthonormalizeAndCopyScale(currentTransformPose.rotationScale[i], matRef);
		}
	}
	
	/**
	 * Normalizes the first two triples of mat and gives them the lengths of matRef's matching
	 * triples. It then replaces the third triple with their normalized cross product, scaled to
	 * the length of matRef's third triple, so the third triple is perpendicular to both.
	 */
	public void orthonormalizeAndCopyScale(float[] mat, float[] matRef)
	{
		copyScale(tmpXAxis, 0, mat, matRef);
		copyScale(tmpYAxis, 3, mat, matRef);
		float zScale = (float)Math.sqrt(matRef[6 + 0] * matRef[6 + 0] + matRef[6 + 1] * matRef[6 + 1] + matRef[6 + 2]
				* matRef[6 + 2]);
		tmpZAxis.cross(tmpXAxis, tmpYAxis);
		tmpZAxis.normalize();
		tmpZAxis.scale(zScale);
		
		mat[0] = tmpXAxis.x;
		mat[1] = tmpXAxis.y;
		mat[2] = tmpXAxis.z;
		mat[3] = tmpYAxis.x;
		mat[4] = tmpYAxis.y;
		mat[5] = tmpYAxis.z;
		mat[6] = tmpZAxis.x;
		mat[7] = tmpZAxis.y;
		mat[8] = tmpZAxis.z;
		
	}

	/**
	 * Example: matRef triple (2,0,0) and mat triple (0.6,0.8,0) give axis (1.2,1.6,0).
	 */
	public void copyScale(Vector3f axis, int index, float[] mat, float[] matRef)
	{
		float scale = (float)Math.sqrt(matRef[0 + index] * matRef[0 + index] + matRef[1 + index] * matRef[1 + index] + matRef[2 + index]
					* matRef[2 + index]);
		axis.x = mat[0 + index];
		axis.y = mat[1 + index];
		axis.z = mat[2 + index];
		axis.normalize();
		axis.scale(scale);
	}

}
