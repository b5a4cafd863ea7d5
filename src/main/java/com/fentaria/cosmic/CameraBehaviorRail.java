package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector3f;

/**
 * This is a camera that has the camera following a spline curve. It travels this curve at a specified rate.
 *
 */
public final class CameraBehaviorRail extends CameraBehavior {


	/**
	 * This interface describes how input needs to be implemented.
	 * It is set as the inputHandler on construction.
	 */
	public interface CameraBehaviorRailInputHandler extends InputManager.InputClient {

		/**
		 * Called once per update, before checking other methods.
		 */
		public void update();

		/**
		 * @return x rotation delta.
		 */
		public float getXRotation();

		/**
		 * @return y rotation delta.
		 */
		public float getYRotation();

		/**
		 * Screen resize callback.
		 */
		public void setScreenSize(int width, int height);
	}

	/**
	 * Listener interface for handling end of path events.
	 *
	 */
	public static interface AnimationPathEventListener {

		/**
		 * Called at the end of a single animation path.
		 */
		void animationPathEnd();
	}

	/**
	 * Static, so all rail cameras share this scratch vector.
	 */
	private static final Vector3f scratch1 = new Vector3f();

	/** where the camera flies from */
	private Vector3f cameraOrigin = new Vector3f();

	/** camera's XYZ */
	private Vector3f cameraPos = new Vector3f();

	/** Optional fixed lookAt location */
	private Vector3f cameraLookAtPos = null;

	private CatmullRomCurve curve;

	private float loopsPerSecond = 1f;

	private double previousTime = 0.0;

	private float progress = 0f;

	private float xRotationInputFactor = 0.1f;
	private float yRotationInputFactor = 0.05f;

	public AnimationPathEventListener pathListener = null;

	/**
	 *
	 * @param points An array of points defining a spline curve.
	 * @param loopsPerSecond required speed.
	 */
	public CameraBehaviorRail(CosmicCamera camera, CameraBehaviorRailInputHandler inputHandler, Vector3f[] points, float loopsPerSecond) {
		super(camera, inputHandler);
		this.loopsPerSecond = loopsPerSecond;

		curve = new CatmullRomCurve(points);

	}

	@Override
	public void update() {

		// Calculate delta time
		double newTime = System.nanoTime() / 1e9;
		float deltaTime = (float) (newTime - previousTime);

		// Fixed step, slowed down near the end of the path
		deltaTime = 1f / 30f;
		deltaTime *= 1.5f;

		if (progress > 0.8f)
			deltaTime *= ((1f - progress) * 3f);

		if (deltaTime < 0.003f)
			deltaTime = 0.003f;

		previousTime = newTime;

		if (deltaTime > 1) {
			return;
		}

		// Get desired location of camera
		float previousProgress = progress;
		progress += loopsPerSecond * deltaTime;

		// Fires once, on the update where progress first passes 0.99 before the loop wraps.
		if (previousProgress <= 0.99f && progress > 0.99f && pathListener != null) {
			pathListener.animationPathEnd();
		}

		// Loopit
		if (progress > 1) {
			// Wraps to exactly 0 and drops any overshoot past 1.
			progress = 0f;
		}

		cameraPos.set(curve.getPoint(progress, scratch1));
		// The curve is relative to cameraOrigin, which is what setCameraPosition changes.
		cameraPos.add(cameraOrigin);

		// Check for "go below ground" situation. and fix it.

		Environment env = Environment.get();
		if (env != null) {
			scratch1.set(cameraPos);
			env.pickEnvironment(scratch1);

			if (scratch1.y != cameraPos.y) {
				// Lets snap the camera up to the ground plane
				if ( scratch1.y +1 > cameraPos.y){
					cameraPos.y = scratch1.y +1;
				}
			}
		}

		if (cameraLookAtPos == null) {
			// Rotate camera
			float x = 0, y = 0;

			CameraBehaviorRailInputHandler input = (CameraBehaviorRailInputHandler)inputHandler;
			if (input != null) {
				input.update();
				// The rotation values are used as absolute angles, not per-frame deltas.
				x = input.getXRotation() * xRotationInputFactor;
				y = input.getYRotation() * yRotationInputFactor;
			}
			camera.setCameraTransform(cameraPos,x,y);

		} else {
			// Set lookAtTransform
			camera.setCameraTransform(cameraPos,cameraLookAtPos);
		}

	}

	@Override
	public void setCameraPosition(Vector3f pos) {
		cameraOrigin.set(pos);
	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);
		CameraBehaviorRailInputHandler input = (CameraBehaviorRailInputHandler)inputHandler;
		if (input != null) {
			input.setScreenSize(width, height);
		}
	}

	public void resetCurve(Vector3f[] points) {
		curve = new CatmullRomCurve(points);

		// A new curve always restarts at its beginning.
		progress = 0;
	}

	public float getLoopsPerSecond() {
		return loopsPerSecond;
	}

	public void setLoopsPerSecond(float loopsPerSecond) {
		this.loopsPerSecond = loopsPerSecond;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public float getxRotationInputFactor() {
		return xRotationInputFactor;
	}

	public void setxRotationInputFactor(float xRotationInputFactor) {
		this.xRotationInputFactor = xRotationInputFactor;
	}

	public float getyRotationInputFactor() {
		return yRotationInputFactor;
	}

	public void setyRotationInputFactor(float yRotationInputFactor) {
		this.yRotationInputFactor = yRotationInputFactor;
	}

	public Vector3f getCameraLookAtPos() {
		return cameraLookAtPos;
	}

	public void setCameraLookAtPos(Vector3f cameraLookAtPos) {
		this.cameraLookAtPos = cameraLookAtPos;
	}

}
