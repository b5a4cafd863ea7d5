/*
 * Writes a TransformPose into scene nodes by copying each channel's translation and rotation-scale
 * arrays into the matching node's local matrix and marking it dirty. The nodes array is sized from
 * the pose's channel count and filled in by AnimationComponent.initialize.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Matrix4f;

public class NodeTransformAnimationTarget extends AnimationTarget
{
	public TransformPose pose;

	public Node[] nodes;

	Matrix4f tmpMat = new Matrix4f();

	public NodeTransformAnimationTarget(TransformPose _pose)
	{
		super();
		pose = _pose;

		nodes = new Node[pose.translation.length];
	}

	@Override
	public void update()
	{
		final int length = nodes.length;
		float[][] translations = pose.translation;
		float[][] rotScale = pose.rotationScale;
		for(int i = 0; i < length; i++)
		{
			// Every entry in nodes must be non-null here.
			Transform xForm = nodes[i].transform;
			xForm.getLocalMatrix().setAndTransposeFAST(translations[i], rotScale[i]);
			xForm.dirty = true;
		}
	}
}
