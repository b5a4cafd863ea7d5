/*
 * Serializable base type for animation channels; it holds no data here.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class Channel implements Serializable
{
	static final long serialVersionUID = 1L;
}
