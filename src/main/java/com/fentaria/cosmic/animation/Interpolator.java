/*
 * Keeps playback time within starTime and the animation's duration. interpolateDelta advances the
 * time, wraps or reverses it at the ends, and then hands the result to the interpolate hook for
 * subclasses.
 */
package com.fentaria.cosmic.animation;

public class Interpolator
{
	public Animation animation;
	public Pose currentPose;

	float starTime;
	private float time;
	private boolean loop = false;
	public boolean playForward = true;
	public boolean repeat = true;

	public float speedMult = 1.0f;

	public void setCurrentTime(float _time)
	{
		time = _time;
	}

	public float getCurrentTime()
	{
		return time;
	}

	public void setAnimation(Animation _animation)
	{
		animation = _animation;
	}

	public void setAnimation(Animation _animation, float speed)
	{
		animation = _animation;
		speedMult = speed;
	}

	public float getDuration()
	{
		return animation.duration;
	}

	/**
	 * With loop on, starTime 0, duration 1 and a step of 0.3, time goes 0.3, 0.6, 0.9, then 1.2,
	 * which resets to 0 and returns true. Without loop, time becomes duration - step, here 0.7,
	 * and playback runs backward. With repeat false, time stays past the end and every call
	 * returns true.
	 */
	public boolean interpolateDelta(float deltaTime)
	{
		final float step = deltaTime * speedMult;

		boolean done = false;

		final float duration = getDuration();

		if(playForward)
		{
			time += step;
			if(time >= duration)
			{
				done = true;
				if(repeat)
				{
					if(isLoop())
					{
						time = starTime;
					}
					else
					{
						time = duration - step;
						playForward = false;
					}
				}
			}
		}
		else
		{
			time -= step;
			if(time < starTime)
			{
				done = true;
				if(repeat)
				{
					if(isLoop())
					{
						time = duration - step;
					}
					else
					{

						time = starTime;
						playForward = true;
					}
				}
			}
		}

		interpolate(time);
		return done;

	}

	protected void interpolate(float time)
	{}

	/**
	 * A per-element linear blend over output.length, so matA and matB must be at least that long;
	 * equal inputs are copied so they stay exact.
	 */
	public static void interpolate(float alpha, float[] matA, float[] matB, float[] output)
	{
		final int length = output.length;
		for(int i = 0; i < length; i++)
		{
			final float matAValue = matA[i];
			final float matBValue = matB[i];
			if(matAValue == matBValue)
			{
				output[i] = matAValue;
			}
			else
			{
				final float payload = (matBValue - matAValue) * alpha + matAValue;
				output[i] = payload;
			}
		}
	}

	/**
	 * The length comes from matA, so matB must be at least as long.
	 */
	public static boolean epsilonEquals(float[] matA, float[] matB, float epsilon)
	{
		final int length = matA.length;
		for(int i = 0; i < length; i++)
		{
			if(Math.abs(matA[i] - matB[i]) > epsilon)
			{
				return false;
			}
		}
		return true;
	}

	public boolean isLoop()
	{
		return loop;
	}

	public void setLoop(boolean _loop)
	{
		loop = _loop;
	}
}
