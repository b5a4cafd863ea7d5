/*
 * Pairs an integer grid point with a float distance so that sorting a collection of them puts the
 * nearest first.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

public class DistancePoint implements Comparable {
	public Vector2i	point;
	public float	distance;
	
	public DistancePoint() {
		point 	 = new Vector2i();
		distance = 0.0f;
	}
	
	/**
	 * Orders by ascending distance.
	 */
	public int	compareTo(Object point) {
		return Float.compare(this.distance, ((DistancePoint)point).distance);
	}
}
