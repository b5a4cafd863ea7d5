/*
 * A serializable named animation holding an array of channels and a duration, which
 * Interpolator.getDuration uses as the end of playback.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class Animation implements Serializable
{
	static final long serialVersionUID = 1L;
	public final String name;
	public Channel[] channels;
	public float duration;

	public Animation(String _name, Channel[] _channels, float _duration)
	{
		name = _name;
		channels = _channels;
		duration = _duration;
	}
}
