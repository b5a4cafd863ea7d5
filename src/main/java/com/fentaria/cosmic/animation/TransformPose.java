/*
 * Per-channel output buffers of 3 translation floats and 9 rotationScale floats: the
 * TransformChannel row widths minus the time column.
 */
package com.fentaria.cosmic.animation;

public class TransformPose extends Pose {
public float[][] translation;
public float[][] rotationScale;

public TransformPose(int count) {
	translation = new float[count][];
	rotationScale = new float[count][];
	for(int i=0;i<count;i++)
	{
		translation[i] = new float[3];
		rotationScale[i] = new float[9];
		
		
	}
}

	
}
