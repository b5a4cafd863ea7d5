/*
 * Samples every TransformChannel of an animation into one shared TransformPose. It keeps one
 * Cursor per channel, so each channel's segment search resumes where it stopped. The pose and
 * cursors are sized from the set's channel names, and setAnimation resets the cursors whenever the
 * animation changes.
 */
package com.fentaria.cosmic.animation;

public class TransformChannelInterpolator extends Interpolator
{

	TransformChannel[] channels;
	TransformChannel.Cursor[] cursors;
	public TransformPose currentTransformPose;

	public TransformChannelInterpolator(AnimationSet _animSet)
	{
		currentTransformPose = new TransformPose(_animSet.channelNames.length);
		currentPose = currentTransformPose;
		cursors = new TransformChannel.Cursor[_animSet.channelNames.length];
		for(int i=0;i<_animSet.channelNames.length;i++)
		{
			cursors[i] = new TransformChannel.Cursor();
		}

		setAnimation(_animSet.defaultAnimation);
	}

	public void setAnimation(Animation _animation)
	{
		super.setAnimation(_animation);
		// The animation must hold TransformChannel instances, and starTime reads the first
		// channel's first translation key, so the translation table must already be filled.
		channels = (TransformChannel[]) animation.channels;
		starTime = channels[0].translation[0][0];
		// Skips the reset if the cursors array has not been created yet.
		if(cursors!=null)
		{
			for (int i = 0; i < channels.length; i++)
			{
				cursors[i].reset();
			}
		}
	}

	public void setAnimation(Animation _animation, float speed)
	{
		setAnimation(_animation);
		speedMult = speed;
	}

	public void interpolate(float time)
	{
		for (int i = 0; i < animation.channels.length; i++)
		{
			channels[i].getInterpolatedTransform(cursors[i], time,
					currentTransformPose.translation[i],
					currentTransformPose.rotationScale[i]);
		}
	}
	
	
}
