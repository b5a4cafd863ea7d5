/*
 * Stores a joint's current pose, the inverse of its bind matrix, and their product, which is used
 * for skinning.
 */
package com.fentaria.scene.animation;

import com.fentaria.vecmath.Matrix4f;

import java.io.Serializable;

public final class Joint implements Serializable {
	public final Matrix4f pose = new Matrix4f();
	public final Matrix4f bindInv = new Matrix4f();
	public final Matrix4f concat = new Matrix4f();
	
	public Matrix4f getPose(){
		return pose;
	}
	public Matrix4f getBindInverse(){
		return bindInv;
	}
	
	public void setPoseAndBind(Matrix4f matIn ){
		pose.set(matIn);
		bindInv.set(matIn);
		// Orthonormal inversion assumes the bind matrix holds only rotation plus translation.
		bindInv.orthonormalInvert();
	}
}
