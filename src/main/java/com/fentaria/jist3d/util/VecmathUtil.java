package com.fentaria.jist3d.util;

import com.fentaria.vecmath.Vector3f;

/**
 * Vector helpers that work on the horizontal (XZ) plane.
 */
public final class VecmathUtil
{
	/** The world Z axis (0, 0, 1). Shared; do not modify. */
	public static Vector3f WorldZ = new Vector3f(0, 0, 1);

	private VecmathUtil()
	{
	}

	/**
	 * Compares two directions about the Y axis only: both are projected onto the XZ plane (their Y
	 * is dropped) and normalized there.
	 * 
	 * @param from the reference direction
	 * @param to the direction measured against it
	 * @param out out[0] receives the cosine of the angle between them, clamped to [-1, 1];
	 *            out[1] receives the Y component of from x to, the sine of the signed angle:
	 *            positive when to lies counterclockwise from from seen from +Y (for example from
	 *            +Z to +X), negative on the other side. A zero projection gives NaN.
	 */
	public static void computeSignedAngleFromNormalsClampedY(Vector3f from, Vector3f to, float[] out)
	{
		float fx = from.x, fz = from.z;
		float tx = to.x, tz = to.z;
		float rf = 1.0f / (float) Math.sqrt(fx * fx + fz * fz);
		float rt = 1.0f / (float) Math.sqrt(tx * tx + tz * tz);
		fx *= rf;
		fz *= rf;
		tx *= rt;
		tz *= rt;
		float cos = fx * tx + fz * tz;
		if (cos > 1.0f)
		{
			cos = 1.0f;
		}
		else if (cos < -1.0f)
		{
			cos = -1.0f;
		}
		out[0] = cos;
		out[1] = fz * tx - fx * tz;
	}
}
