/*
 * Holds an ordered array of 2D points and reshapes it. copy makes a deep copy, smoothPathPoints
 * replaces the array with samples from a Catmull-Rom curve through the points, and perturbPoints
 * shifts the interior points sideways by a bounded random walk.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

public class PointPath2D
{
	public Vector2f[] points;

	public PointPath2D(Vector2f[] _points)
	{
		// The caller's array is stored as is, so perturbPoints also changes the caller's Vector2f
		// objects.
		points = _points;
	}

	public PointPath2D copy()
	{
		PointPath2D pathOut = new PointPath2D(new Vector2f[points.length]);
		
		for (int i = 0; i < points.length; i++)
		{
			// Each point is a new Vector2f, so changes to the copy leave this path untouched.
			pathOut.points[i] = new Vector2f(points[i]);
		}

		return pathOut;
	}

	public void smoothPathPoints(int subdivisionCount)
	{
		Vector3f[] points3f = new Vector3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			points3f[i] = new Vector3f();
			points3f[i].x = points[i].x;
			points3f[i].y = points[i].y;
		}

		// A path with zero or one point is left unchanged.
		if (points3f.length > 1)
		{
			CatmullRomCurve curve = new CatmullRomCurve(points3f);

			Vector3f curvePt = new Vector3f();
			// For example, 4 points with subdivisionCount 5 give 20 samples at t = i/19, from 0 to
			// 1 inclusive; subdivisionCount 0 gives an empty array.
			int pointCount = points3f.length * subdivisionCount;
			Vector2f[] smoothedPoints = new Vector2f[pointCount];

			for (int i = 0; i < pointCount; i++)
			{
				smoothedPoints[i] = new Vector2f();
				curve.getPoint((float) i / (float) (pointCount - 1), curvePt);
				smoothedPoints[i].x = curvePt.x;
				smoothedPoints[i].y = curvePt.y;
			}

			points = smoothedPoints;
		}
	}

	public void perturbPoints(float maxDeviation)
	{
		Vector2f pos = new Vector2f();
		Vector2f endPt = new Vector2f();
		Vector2f dir = new Vector2f();
		Vector2f perp = new Vector2f();
		float wander = 0;
		float max = 10;
		int mode = 0;

		// The first and last points stay fixed, and perp is the direction to the next point turned
		// a quarter turn.
		for (int count = 1; count < (points.length - 1); count++)
		{
			pos.set(points[count]);
			endPt.set(points[count + 1]);
			dir.set(endPt);
			dir.sub(pos);
			dir.normalize();

			perp.x = dir.y;
			perp.y = -dir.x;
 
			// Mode 0 moves wander by up to ±0.5 per point until it reaches ±10, then mode 1 halves
			// it each point; from 10 it falls below 0.01 after 10 halvings.
			if (mode == 0)
			{
				// Random walk of the offset
				wander += ((float) Math.random() - 0.5f) * 1;
				if (wander > max)
				{
					wander = max;
					mode = 1;
				}

				if (wander < -max)
				{
					wander = -max;
					mode = 1;
				}
			}
			else
			{
				// Decay the offset back toward zero
				wander *= 0.5f;

				if ((wander > -0.01f) && (wander < 0.01f))
				{
					mode = 0;
				}
			}

			// The offset is at most 10 × maxDeviation.
			perp.scale(wander * maxDeviation);

			points[count].add(perp);
		}
	}
}
