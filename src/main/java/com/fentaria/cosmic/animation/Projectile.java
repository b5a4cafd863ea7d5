/*
 * Animates one shape node as a flying fragment that is thrown out, tumbles, changes color, fades
 * and hides itself. explodeReset places the node at its source node's world transform and gives it
 * a velocity pointing away from a root point, plus a small random spin. update then advances it by
 * one frame per call, applying gravity, then the color and alpha changes, and finally disables it.
 * explodeReset has to run before update, because it sets the velocity, the lifetime and the enable
 * flag. node must be a ShapeNode with a child at index 0, and that child's colors are changed
 * along with the node's.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.JMEMathUtils;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

public class Projectile
{
	public static final float gravity = -0.02f;
	
	public Node node;
	public Node nodeSource;
	public Vector3f velocity = new Vector3f();
	public Matrix4f velocityMat = new Matrix4f();

	public int lifetimeBase = 20;
	public int lifetime = 10;
	public int frameCount = 0;
	private Matrix tmpMat = new Matrix();

	boolean enableState = true;
	Quat4f quat = new Quat4f();
	Matrix3f rotMat = new Matrix3f();
	Matrix orthoRotation = new Matrix();

	public Projectile()
	{
		
	}
	
	public void explodeReset(Vector3f rootPos)
	{
		// Math.random() stays below 1, so with the default base of 20 the lifetime falls between
		// 20 and 39 frames.
		lifetime = lifetimeBase + (int)(Math.random()*20);
		
		node.renderStop = false;
		enableState = true;
		Node child = ((ShapeNode)node).getChild(0);
		child.renderStop = false;
		
		frameCount = 0;
		
		// The source world matrix is normalized in place first, so the local and world matrices
		// below start as the same normalized copy.
		nodeSource.getTransform().getWorldMatrix().normalize();
		node.getTransform().getLocalMatrix().set(nodeSource.getTransform().getWorldMatrix());
		node.getTransform().getWorldMatrix().set(nodeSource.getTransform().getWorldMatrix());
		
		// reset velocity:
		nodeSource.getTransform().getWorldMatrix().getTranslation(velocity);

		// The direction runs from rootPos to the source's position, so each fragment flies out
		// away from that root point.
		velocity.sub(rootPos);
		velocity.normalize();

		// add random rotations.
		velocity.scale(0.2f + (float)Math.random()*0.2f);
		// The spin is a rotation of up to 0.3 about a random axis. Because update multiplies it
		// into the local matrix every frame, the fragment keeps tumbling at that rate.
		JMEMathUtils.fromAngleNormalAxis(quat, (float)Math.random()*0.3f, MathUtils.generateRandomNormalizedVector());
		rotMat.set(quat);
		
		// apply this change in rotation.
		orthoRotation.set(rotMat);
		// The rotation goes through a Matrix so that normalizeCP is applied before the 3x3 part is
		// stored in velocityMat.
		orthoRotation.normalizeCP();
		orthoRotation.getRotation(rotMat);
		velocityMat.set(rotMat);
		
		
		((ShapeNode)node).shape.appearance.color[0] = 1;
		((ShapeNode)node).shape.appearance.color[1] = 1;
		((ShapeNode)node).shape.appearance.color[2] = 0.7f;
		((ShapeNode)node).shape.appearance.color[3] = 1;
		
		((ShapeNode)child).shape.appearance.color[3] = 0;
	}

	public void update()
	{
		// After the fade finishes the fragment stays frozen and hidden until the next
		// explodeReset.
		if (!enableState)
			return;
		frameCount++;

		// apply gravity:
		velocity.y += gravity;

		// update the transform.
		tmpMat.set(velocityMat);
		// The spin is multiplied in first and the translation added after, so the rotation acts
		// around the fragment's own position and the position keeps moving by velocity.
		node.getTransform().getLocalMatrix().mul(tmpMat);
		node.getTransform().getLocalMatrix().addTranslation(velocity);
		// This flags the transform so that the changed local matrix is taken up.
		node.getTransform().dirty = true;
		
		// Frame 4 turns the fragment yellow and makes the outline opaque.
		if (frameCount == 4)
		{
			// change its color to yellow.
			((ShapeNode)node).shape.appearance.color[0] = 1;
			((ShapeNode)node).shape.appearance.color[1] = 1;
			((ShapeNode)node).shape.appearance.color[2] = 0;
			
			Node child = ((ShapeNode)node).getChild(0);
			((ShapeNode)child).shape.appearance.color[3] = 1;
		}

		// From frame 5 on, red drops by 0.01 and green by 0.02 each frame. For example, at frame
		// 24 red is 0.8 and green is 0.6.
		if (frameCount > 4)
		{
			((ShapeNode)node).shape.appearance.color[0] -= 0.01;
			((ShapeNode)node).shape.appearance.color[1] -= 0.02;
		}
		
		// Alpha blending is switched on for both node and child exactly at the lifetime, so the
		// alpha decrease that follows becomes visible.
		if (frameCount == lifetime)
		{
			// change to alpha...
			((ShapeNode)node).shape.appearance.hasAlpha = true;
			((ShapeNode)node).shape.appearance.ignoreVertexColors = true;
			Node child = ((ShapeNode)node).getChild(0);
			((ShapeNode)child).shape.appearance.hasAlpha = true;
			((ShapeNode)child).shape.appearance.ignoreVertexColors = true;
		}
		
		// Alpha drops 0.1 per frame from a start of 1, so it goes below zero about ten frames
		// after the lifetime.
		if (frameCount > lifetime)
		{
			((ShapeNode)node).shape.appearance.color[3] -= 0.1;
			((ShapeNode)node).shape.appearance.color[2] -= 0.05;
			Node child = ((ShapeNode)node).getChild(0);
			((ShapeNode)child).shape.appearance.color[3] -= 0.1;
			
			// last frame:
			if (((ShapeNode)node).shape.appearance.color[3] < 0)
			{
				((ShapeNode)node).shape.appearance.color[0] = 1;
				((ShapeNode)node).shape.appearance.color[1] = 1;
				((ShapeNode)node).shape.appearance.color[2] = 0;
				((ShapeNode)node).shape.appearance.color[3] = 1;
				((ShapeNode)child).shape.appearance.color[3] = 1;
				
				frameCount = 0;
				node.renderStop = true;
				child.renderStop = true;
				enableState = false;
			}
		}
	}
}
