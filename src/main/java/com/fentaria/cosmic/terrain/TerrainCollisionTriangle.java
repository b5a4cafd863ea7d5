package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionTriangle;

/**
 * The fields are package-private, so only code in com.fentaria.cosmic.terrain can set them.
 */
public final class TerrainCollisionTriangle extends CollisionTriangle
{
	float A;
	float B;
	float C;
	float D;
	float inverseNormalY = 0f;
	
	public TerrainCollisionTriangle()
	{
		super();
	}
}
