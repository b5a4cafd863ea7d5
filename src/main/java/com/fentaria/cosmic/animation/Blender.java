/*
 * An Interpolator subclass that adds only a public blending flag, which defaults to false.
 */
package com.fentaria.cosmic.animation;

public class Blender extends Interpolator
{
	public boolean blending = false;
}
