/*
 * Pairs a joint index with the weight it applies to one vertex.
 */
package com.fentaria.scene.animation;

public final class JointWeight {
	public JointWeight(short i, float w) {
		index = i;
		weight = w;
	}
	public short	index	;
	public float	weight	;
}
