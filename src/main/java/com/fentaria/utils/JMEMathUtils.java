package com.fentaria.utils;

import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

/**
 * Quaternion helpers in the manner of jME's math classes.
 */
public final class JMEMathUtils
{
	private JMEMathUtils()
	{
	}

	/**
	 * Sets q to the rotation of angle radians about axis, which must already be unit length.
	 */
	public static void fromAngleNormalAxis(Quat4f q, float angle, Vector3f axis)
	{
		float half = 0.5f * angle;
		float sin = (float) Math.sin(half);
		q.w = (float) Math.cos(half);
		q.x = sin * axis.x;
		q.y = sin * axis.y;
		q.z = sin * axis.z;
	}
}
