/*
 * Base type for objects a Player pushes values into; update does nothing here.
 */
package com.fentaria.cosmic.animation;

public class AnimationTarget
{
	public void update()
	{
	}
}
