/*
 * A keyframe at a given time holding a float array. Arrays of size 12 are treated as a 3x4 matrix,
 * in rows of four, that starts as identity.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class FloatArrayKeyframe implements Serializable
{
	public float time = 0;
	public final float[] data;

	/**
	 * Sets the translation column at indices 3, 7 and 11 on top of identity.
	 */
	public FloatArrayKeyframe(float _time, float x, float y, float z)
	{
		data = new float[12];
		time = _time;
		setIdentity();
		data[3] = x;
		data[7] = y;
		data[11] = z;
	}

	public FloatArrayKeyframe(float _time, int size)
	{
		data = new float[size];
		if(size == 12)
		{
			setIdentity();
		}
		time = _time;
	}

	public FloatArrayKeyframe(int size)
	{
		data = new float[size];
		if(size == 12)
		{
			setIdentity();
		}
	}

	/**
	 * Copies data.length values from mat starting at index, which overwrites the identity.
	 */
	public FloatArrayKeyframe(int size, float _time, int index, float[] mat)
	{
		data = new float[size];
		time = _time;
		if(size == 12)
		{
			setIdentity();
		}
		System.arraycopy(mat, index, data, 0, data.length);
	}

	public void setIdentity()
	{
		setIdentity(data);
	}

	/**
	 * Puts 1 on the diagonal at indices 0, 5 and 10 and zeros everywhere else, including
	 * translation; mat needs at least 12 elements.
	 */
	public static void setIdentity(float[] mat)
	{
		mat[0] = 1.0f;
		mat[1] = 0f;
		mat[2] = 0f;
		mat[3] = 0;
		mat[4] = 0.0f;
		mat[5] = 1;
		mat[6] = 0f;
		mat[7] = 0;
		mat[8] = 0.0f;
		mat[9] = 0f;
		mat[10] = 1;
		mat[11] = 0;
	}
}
