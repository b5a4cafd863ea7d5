/*
 * Holds a grid size plus a float distance and Vector2i per cell.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

public class Grid {
	public int				width;
	public int				height;
	public float[][]		distance;
	public Vector2i[][]		grid;
}
