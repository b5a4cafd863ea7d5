/*
 * Plain sphere holding a center point and a radius; the constructor sets both.
 */
package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

public class Sphere
{
	public Vector3f center = new Vector3f();
	public float radius = 1;

	public Sphere(float x, float y, float z, float _radius)
	{
		center.set(x,y,z);
		this.radius = _radius;
	}
}
