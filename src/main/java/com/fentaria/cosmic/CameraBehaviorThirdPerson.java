package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Transform;
import com.fentaria.scene.TransformMotionListener;
import com.fentaria.vecmath.Vector3f;

/**
 * This is a camera that is placed relative to a space with the objects canonical reference being controlled.
 * Places a camera at positionOffset from the target, and positions the camera to look at lookAtOffset relative
 * to the target. For third person cameras.
 *
 */
public final class CameraBehaviorThirdPerson extends CameraBehavior implements TransformMotionListener {

	/**
	 * This interface describes how third person input needs to be implemented.
	 * It is set as the inputHandler on construction.
	 */
	public interface CameraBehaviorThirdPersonInputHandler extends InputManager.InputClient {

		public boolean isZoomingIn();

		public boolean isZoomingOut();

		public void setCameraBehavior(CameraBehaviorThirdPerson cb);
	}

	/**
	 * Cameras position.
	 */
	private final Vector3f cameraPos = new Vector3f();

	/**
	 * What the camera is looking at.
	 */
	private final Vector3f lookAtPosition = new Vector3f();

	private double previousTime = 0.0;

	private float xRotationInputFactor = 0.05f;
	private float yRotationInputFactor = 0.01f;

	private final Matrix targetTransform = new Matrix();

	private final Vector3f positionOffset = new Vector3f();
	private final Vector3f homePositionOffset = new Vector3f();

	private final Vector3f lookAtOffset = new Vector3f();
	private final Vector3f homeLookAtOffset = new Vector3f();

	private int zoom = 0;
	private int zoomLimitPos = 10;
	private int zoomLimitNeg = -200;

	/** Slide back to original positions */
	private boolean reset = false;

	private boolean disableYAxisRotation = false;

	private boolean enableGround0CameraCollision = true;

	private float ground0Height = 1f;

	private final Vector3f scratch1 = new Vector3f();



	/**
	 *
	 * @param camera
	 * @param inputHandler
	 * @param positionOffset location offset of the camera relative to the position of the reference transform
	 * @param lookAtOffset location offset the camera looks at, relative to the reference transform
	 */
	public CameraBehaviorThirdPerson(CosmicCamera camera, CameraBehaviorThirdPersonInputHandler inputHandler, Vector3f positionOffset, Vector3f lookAtOffset) {

		super(camera, inputHandler);

		if (positionOffset == null || lookAtOffset == null) {
			// The offsets are checked, but inputHandler must also be non-null because it is linked
			// back below.
			throw new IllegalArgumentException("Null param(s), position offset: " +positionOffset + ", lookAtOffse: " +lookAtOffset);
		}

		// It reverse-links
		inputHandler.setCameraBehavior(this);

		// The offsets are copied, so later changes to the caller's vectors do not move the camera.
		this.positionOffset.set(positionOffset);
		this.lookAtOffset.set(lookAtOffset);

		homePositionOffset.set(positionOffset);
		homeLookAtOffset.set(lookAtOffset);

	}

	@Override
	public void update() {

		// Calculate delta time, used for movement;
		double newTime = System.nanoTime() / 1e9;
		float deltaTime = (float) (newTime - previousTime);
		previousTime = newTime;

		// Check zoom input.
		CameraBehaviorThirdPersonInputHandler input = (CameraBehaviorThirdPersonInputHandler)inputHandler;
		if (input != null) {
			// Zooming in wins when both are reported. At most one click is applied per update.
			if (input.isZoomingIn()) {
				zoomChange(1);
			} else if (input.isZoomingOut()) {
				zoomChange(-1);
			}
		}

		reset(Math.min(deltaTime, 1f));

		this.updateCameraTransform();
	}

	private void updateCameraTransform() {
		if (trackTransform != null) {
			// When set, trackTransform replaces whatever setTargetTransform or the motion listener
			// callbacks stored.
			targetTransform.set(trackTransform.getWorldMatrix());
		}
		targetTransform.transformPoint(positionOffset, cameraPos);
		targetTransform.transformPoint(lookAtOffset, lookAtPosition);

		// Check for "go below ground" situation. and fix it.
		Environment env = Environment.get();
		if (env != null && enableGround0CameraCollision) {
			scratch1.set(cameraPos);
        	env.pickEnvironment(scratch1);

        	if (scratch1.y != cameraPos.y) {
        		// Lets snap the camera up to the ground plane
        		if ( scratch1.y + ground0Height > cameraPos.y){
        			// Keeps the camera at least ground0Height above the picked ground height.
        			cameraPos.y = (scratch1.y + ground0Height);
        		}
        	}
		}

		// Zoom point = cameraPos + (lookAt - cameraPos) * zoom * 0.1. Zoom 0 gives the camera
		// position, 10 gives the look-at point, and -200 gives 20 times that distance behind the
		// camera.
		scratch1.set(lookAtPosition);
		scratch1.sub(cameraPos);
		scratch1.scale(zoom * .1f);
		scratch1.add(cameraPos);

		this.camera.setCameraTransform(cameraPos, lookAtPosition, scratch1);
	}

	@Override
	public void setCameraPosition(Vector3f pos) {
		cameraPos.set(pos);
	}

	/**
	 * Lerps back to reset position.
	 */
	private void reset(float deltaTime) {
		// Each call moves both offsets by a deltaTime fraction of the remaining distance. It stops
		// once a step's squared length is under 0.00001.
		if (reset) {
			System.out.println("Reseting");
			float proximity = .00001f;

			scratch1.set(homePositionOffset);
			scratch1.sub(positionOffset);
			scratch1.scale(deltaTime);
			positionOffset.add(scratch1);
			boolean posThere = scratch1.lengthSquared() < proximity;

			scratch1.set(homeLookAtOffset);
			scratch1.sub(lookAtOffset);
			scratch1.scale(deltaTime);
			lookAtOffset.add(scratch1);
			boolean lookAtThere = scratch1.lengthSquared() < proximity;

			if (posThere && lookAtThere) {
				reset = false;
			}

		}
	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);
	}

	/**
	 * Slide camera back to home position.
	 */
	public void reset() {
		System.out.println("Reset camera");
		reset = true;
	}

	/**
	 * Stop sliding back.
	 */
	public void dontReset() {
		reset = false;
	}

	public void getTargetTransform(Matrix out) {
		out.set(this.targetTransform);
	}

	public void getTargetTranslation(Vector3f out) {
		this.targetTransform.getTranslation(out);
	}

	public void setTargetTransform(Matrix targetTransform) {
		this.targetTransform.set(targetTransform);
	}

	public void setTargetTranslation(Vector3f position) {
		this.targetTransform.setTranslation(position);
	}

	public void setTargetTranslation(float x, float y, float z) {
		this.targetTransform.setTranslation(x, y, z);
	}

	public Vector3f getPositionOffset(Vector3f out) {
		out.set(positionOffset);
		return out;
	}

	/**
	 * Returns the live internal vector; changing it moves the camera.
	 */
	public Vector3f getPositionOffset() {
		return positionOffset;
	}

	public void getLookAtOffset(Vector3f out) {
		out.set( this.lookAtOffset);
	}

	public void setLookAtOffset(Vector3f lookAtOffset) {
		this.lookAtOffset.set(lookAtOffset);
	}

	public void getHomePositionOffset(Vector3f out) {
		out.set(homePositionOffset);
	}

	public void setHomePositionOffset(Vector3f homePositionOffset) {
		this.homePositionOffset.set( homePositionOffset);
	}

	public void getHomeLookAtOffset(Vector3f out) {
		out.set(homeLookAtOffset);
	}

	public void setHomeLookAtOffset(Vector3f homeLookAtOffset) {
		this.homeLookAtOffset.set(homeLookAtOffset);
	}

	public void zoomChange(int clicks) {
		zoom+=clicks;

		// Clamped to [zoomLimitNeg, zoomLimitPos].
		zoom =
			zoom > zoomLimitPos ? zoomLimitPos :
				zoom < zoomLimitNeg ? zoomLimitNeg :
					zoom;
		System.out.println("CameraBehaviorThirdPerson Zoom: " + zoom);
	}


	public void setZoom(int zoom) {
		this.zoom = zoom > zoomLimitPos ? zoomLimitPos : zoom < zoomLimitNeg ? zoomLimitNeg : zoom;
	}

	public int getZoom() {
		return this.zoom;
	}

	public int getZoomLimitPos() {
		return zoomLimitPos;
	}

	public void setZoomLimitPos(int z) {
		// Changing a limit does not re-clamp the current zoom.
		zoomLimitPos = z;
	}

	public int getZoomLimitNeg() {
		return zoomLimitNeg;
	}

	public void setZoomLimitNeg(int zoomLimitNeg) {
		this.zoomLimitNeg = zoomLimitNeg;
	}

	public boolean isDisableYAxisRotation() {
		return disableYAxisRotation;
	}

	public void setDisableYAxisRotation(boolean disable) {
		disableYAxisRotation = disable;
	}

	public boolean isEnableGround0CameraCollision() {
		return enableGround0CameraCollision;
	}

	public void setEnableGround0CameraCollision(boolean enable) {
		enableGround0CameraCollision = enable;
	}

	public float getGround0Height() {
		return ground0Height;
	}

	public void setGround0Height(float ground0Height) {
		this.ground0Height = ground0Height;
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

	@Override
	public void transformUpdate(Matrix transform) {
		this.targetTransform.set(transform);
	}

	@Override
	public void translationUpdate(Vector3f translation) {
		this.targetTransform.setTranslation(translation);
	}

	/**
	 * Optional transform whose world matrix the camera follows on each update.
	 */
	public Transform trackTransform = null;
}
