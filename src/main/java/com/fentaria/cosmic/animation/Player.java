/*
 * Drives an Interpolator and pushes its result into an AnimationTarget. play advances by delta,
 * updates the target and returns whether an end was reached. The one-argument constructor leaves
 * the target null, so setTarget must come first.
 */
package com.fentaria.cosmic.animation;

public class Player
{
	public Interpolator interpolator;
	AnimationTarget target;

	public Player(Interpolator _interpolator)
	{
		interpolator = _interpolator;
	}

	public Player(Interpolator _interpolator, AnimationTarget _target)
	{
		interpolator = _interpolator;
		target = _target;
	}

	public boolean play(float delta)
	{
		boolean done = interpolator.interpolateDelta(delta);
		updateTarget();
		return done;
	}

	public void updateTarget()
	{
		target.update();
	}

	public AnimationTarget getTarget()
	{
		return target;
	}

	public void setTarget(AnimationTarget target)
	{
		this.target = target;
	}
}
