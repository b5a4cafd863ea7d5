/*
 * Stores one animated transform channel as keyframes and samples it over time. compact(delta)
 * turns the raw keyframes in frames into two time-tagged tables, translation and rotationScale,
 * then drops rows that linear interpolation already reproduces. getInterpolatedTransform asks a
 * Cursor for the current segment of each table via getCurrentFrame and then interpolates inside
 * that segment. The Cursor carries the last segment found from one call to the next, and sampling
 * reads only the tables that compact fills.
 */
package com.fentaria.cosmic.animation;

import java.util.ArrayList;

public class TransformChannel extends Channel
{
	/**
	 * Raw keyframes; transient, so default Java serialization keeps only the compacted tables
	 * below.
	 */
	public transient FloatArrayKeyframe[] frames;
	/**
	 * After compact each row is [time, data[3], data[7], data[11]], and times must ascend for the
	 * segment search to work.
	 */
	public float[][] translation;
	/**
	 * After compact each row is time followed by data indexes 0,4,8, then 1,5,9, then 2,6,10; the
	 * nine values reach TransformPose.rotationScale in that order.
	 */
	public float[][] rotationScale;

	/**
	 * Returns i with pts[i][0] <= time < pts[i+1][0]. Times at or before the first key clamp to 0,
	 * and times from the second-to-last key on clamp to pts.length-2. Needs at least two rows and
	 * currentFrame in 0..pts.length-2. Example: with times 0,1,2,3 and currentFrame 0, time 1.5
	 * scans forward and returns 1, and time 2.5 returns 2. If no row matches, it returns -1.
	 */
	public int getCurrentFrame(float[][] pts, float time, int currentFrame)
	{
		int curNdx = -1;

		if (time <= pts[0][0])
		{
			curNdx = 0;
		}
		else if (time >= pts[pts.length - 2][0])
		{
			curNdx = pts.length - 2;
		}
		else if (time >= pts[currentFrame][0])
		{
			// search forwards from the current keyFrame
			for (int i = currentFrame; i < pts.length - 1; i++)
			{
				float timeLow = pts[i][0];
				float timeHigh = pts[i + 1][0];
				if (timeLow <= time && timeHigh > time)
				{
					return i;
				}

			}

		}
		else
		{
			// search backwards from the current key frame
			for (int i = currentFrame; i >= 0; i--)
			{
				float timeLow = pts[i][0];
				float timeHigh = pts[i + 1][0];
				if (timeLow <= time && timeHigh > time)
				{
					return i;
				}

			}
		}

		return curNdx;
	}

	/**
	 * Holds separate search hints for the two tables, because each table is compacted on its own
	 * and can end up with a different row count.
	 */
	public static final class Cursor
	{
		int currentFrameTrans = 0;
		int currentFrameRotate = 0;

		public void update(TransformChannel channel, float time)
		{
			currentFrameTrans = channel.getCurrentFrame(channel.translation, time, currentFrameTrans);
			currentFrameRotate = channel.getCurrentFrame(channel.rotationScale, time, currentFrameRotate);
		}

		/**
		 * Called on animation change, since old indexes may lie past the end of the new tables.
		 */
		void reset()
		{
			currentFrameTrans = 0;
			currentFrameRotate = 0;
		}
	}

	/**
	 * Updates the cursor first so both lookups use segments that contain time, then writes 3
	 * values into xlate and 9 into xForm.
	 */
	public void getInterpolatedTransform(Cursor cursor, float time, float[] xlate, float[] xForm)
	{
		cursor.update(this, time);
		getInterpolatedFloats(translation, xlate, cursor.currentFrameTrans, time);
		getInterpolatedFloats(rotationScale, xForm, cursor.currentFrameRotate, time);
	}

	/**
	 * Clamps time into the segment so alpha stays within 0..1; for example, segment times 2 and 4
	 * with time 3 give alpha 0.5.
	 */
	public void getInterpolatedFloats(float[][] frames, float[] result, int curNdx, float time)
	{
		float timeLow = frames[curNdx][0];
		float timeHigh = frames[curNdx + 1][0];
		if (time < timeLow)
		{
			time = timeLow;
		}
		if (time > timeHigh)
		{
			time = timeHigh;
		}
		if (timeLow <= time && timeHigh >= time)
		{
			float alpha = (time - timeLow) / (timeHigh - timeLow);
			interpolateSkipZeroIndex(alpha, frames[curNdx], frames[curNdx + 1], result);
		}
		else
		{
			float alpha = (time - timeLow) / (timeHigh - timeLow);
		}

	}

	/**
	 * Linear interpolation that skips index 0, the time column, so resultFloats[k] comes from
	 * t1[k+1] and t2[k+1], and the result length sets how many values are read. Equal inputs are
	 * copied exactly, so constant values pick up no rounding error. Example: alpha 0.25 with t1
	 * [0,2] and t2 [4,6] gives 3.
	 */
	public static void interpolateSkipZeroIndex(float alpha, float t1[], float t2[], float resultFloats[])
	{
		int length = resultFloats.length + 1;

		for (int i = 1; i < length; i++)
		{
			float t1Val = t1[i];
			float t2Val = t2[i];
			if (t1Val == t2Val)
			{
				resultFloats[i - 1] = t1Val;
			}
			else
			{
				resultFloats[i - 1] = (t2Val - t1Val) * alpha + t1Val;
			}
		}
	}

	/**
	 * Compares t1[k] with t2[k+1], because t1 lacks the time column, as interpolateSkipZeroIndex
	 * produces it.
	 */
	public static boolean epsilonEqualsSkipZeroIndex(float t1[] /* smaller array */, float t2[], float delta)
	{
		int length = t1.length + 1;
		for (int i = 1; i < length; i++)
		{
			if (Math.abs(t1[i - 1] - t2[i]) > delta)
				return false;
		}
		return true;
	}

	/**
	 * Rebuilds both tables from frames on every call, then compacts them. Rotation uses a
	 * tolerance 100 times tighter: delta 0.1 allows an error of 0.001 in the matrix values.
	 */
	public void compact(float delta)
	{
		translation = new float[frames.length][];
		rotationScale = new float[frames.length][];
		for (int i = 0; i < frames.length; i++)
		{
			translation[i] = new float[4];
			translation[i][0] = frames[i].time;
			translation[i][1] = frames[i].data[3];
			translation[i][2] = frames[i].data[7];
			translation[i][3] = frames[i].data[11];

			rotationScale[i] = new float[10];
			rotationScale[i][0] = frames[i].time;
			rotationScale[i][1] = frames[i].data[0];
			rotationScale[i][2] = frames[i].data[4];
			rotationScale[i][3] = frames[i].data[8];
			rotationScale[i][4] = frames[i].data[1];

			rotationScale[i][5] = frames[i].data[5];
			rotationScale[i][6] = frames[i].data[9];
			rotationScale[i][7] = frames[i].data[2];
			rotationScale[i][8] = frames[i].data[6];
			rotationScale[i][9] = frames[i].data[10];
		}

		translation = compact(translation, delta);
		rotationScale = compact(rotationScale, 0.01f * delta);
	}

	/**
	 * Keeps row i+1 only if interpolating between the last kept row and row i+2 misses it by more
	 * than delta. Measuring from the last kept row stops errors from adding up across dropped
	 * rows. The first and last rows are always kept, so a single input row comes out twice.
	 * Example: times 0,1,2 with values 0,5,10 drop the middle row.
	 */
	static float[][] compact(float[][] keyFrames, float delta)
	{
		float[] interpolatedVal = new float[keyFrames[0].length - 1];

		ArrayList<float[]> list = new ArrayList<float[]>();
		int startIndex = 0;
		list.add(keyFrames[startIndex]);
		for (int i = 0; i < keyFrames.length - 2; i++)
		{
			float timeLow = keyFrames[startIndex][0];
			float time = keyFrames[i + 1][0];

			float timeHigh = keyFrames[i + 2][0];
			// A row whose time does not fall strictly before the next row's time is dropped
			// without any check.
			if (timeLow <= time && timeHigh > time)
			{
				float alpha = (time - timeLow) / (timeHigh - timeLow);

				interpolateSkipZeroIndex(alpha, keyFrames[startIndex], keyFrames[i + 2], interpolatedVal);

				if (!epsilonEqualsSkipZeroIndex(interpolatedVal, keyFrames[i + 1], delta))
				{
					startIndex = i + 1;
					list.add(keyFrames[i + 1]);
				}
			}
		}

		list.add(keyFrames[keyFrames.length - 1]);
		float[][] retvalKeyFrames = list.toArray(new float[0][0]);

		return retvalKeyFrames;
	}

	/**
	 * Runs the same pass over whole keyframes, comparing all of data through Interpolator, since
	 * time is a separate field here.
	 */
	static FloatArrayKeyframe[] compact(FloatArrayKeyframe[] keyFrames, float delta)
	{
		float[] interpolatedVal = new float[keyFrames[0].data.length];

		ArrayList<FloatArrayKeyframe> list = new ArrayList<FloatArrayKeyframe>();
		int startIndex = 0;
		list.add(keyFrames[startIndex]);
		for (int i = 0; i < keyFrames.length - 2; i++)
		{
			float timeLow = keyFrames[startIndex].time;
			float time = keyFrames[i + 1].time;

			float timeHigh = keyFrames[i + 2].time;
			if (timeLow <= time && timeHigh > time)
			{
				float alpha = (time - timeLow) / (timeHigh - timeLow);

				Interpolator.interpolate(alpha, keyFrames[startIndex].data, keyFrames[i + 2].data, interpolatedVal);

				if (!Interpolator.epsilonEquals(interpolatedVal, keyFrames[i + 1].data, delta))
				{
					startIndex = i + 1;
					list.add(keyFrames[i + 1]);
				}
			}
		}

		list.add(keyFrames[keyFrames.length - 1]);
		FloatArrayKeyframe[] retvalKeyFrames = list.toArray(new FloatArrayKeyframe[0]);

		return retvalKeyFrames;
	}

	public static void compact(TransformChannel[] channels, float delta)
	{
		for (int i = 0; i < channels.length; i++)
		{
			channels[i].compact(delta);
		}
	}

}
