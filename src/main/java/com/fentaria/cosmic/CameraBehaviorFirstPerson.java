package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.input.InputState;
import com.fentaria.input.impl.CameraBehaviorFirstPersonInputImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

/**
 * This is a first person camera type.
 *
 */
public final class CameraBehaviorFirstPerson extends CameraBehavior {


    /**
     * This interface describes how first person input needs to be implemented.
     * It is set as the inputHandler on construction. See CameraBehaviorFirstPersonInputImpl
     * for a default implementation.
     */
    public interface CameraBehaviorFirstPersonInputHandler extends InputManager.InputClient {

        /**
         * @return x rotation delta.
         */
        public float getXRotation();

        /**
         * @return y rotation delta.
         */
        public float getYRotation();


        /**
         * Resets the rotation.
         */
        public void resetRotation();


        public void setScreenSize(int width, int height);

        /**
         * Get left mouse click to view state.
         */
        public boolean isLeftMouseClickToViewEnabled();

        /**
         * Set if Left mouse button click causes "click to view" mode behavior.
         * @param enable
         */
        public void setLeftMouseClickToViewEnabled(boolean enable);


        /**
         * Get right mouse click to view state.
         */
        public boolean isRightMouseClickToViewEnabled();

        /**
         * Set if Right mouse button click causes "click to view" mode behavior.
         * @param enable
         */
        public void setRightMouseClickToViewEnabled(boolean enable);
    }

    private final Vector3f cameraPos = new Vector3f();

    private float xRotationInputFactor = 0.1f;
    private float yRotationInputFactor = 0.05f;

    /**
     * Starts at 0, so the first update sees a delta of the whole nanoTime clock in seconds. The
     * deltaTime < 1 guard skips movement for that frame.
     */
    private double previousTime = 0.0;

    private float metersPerSecond = 50.f;

	/**
	 * Multiplier for when speed modifier is held.
	 */
    private float metersPerSecondSpeedScalar = 3.f;

	private Vector3f trackPosition = null;
	private Vector3f trackingLookAtPosition = null;
	private Entity tracker = null;

	private Matrix4f cameraMat = new Matrix4f();

	/**
	 * The key codes are copied from the defaults at construction. Later changes to the defaults do
	 * not reach an existing behavior; use the setters instead.
	 */
	private int forwardKey = CameraBehaviorFirstPersonInputImpl.forwardKey;
	private int backwardKey = CameraBehaviorFirstPersonInputImpl.backwardKey;
	private int rightKey = CameraBehaviorFirstPersonInputImpl.rightKey;
	private int leftKey = CameraBehaviorFirstPersonInputImpl.leftKey;
	private int upKey = CameraBehaviorFirstPersonInputImpl.upKey;
	private int downKey = CameraBehaviorFirstPersonInputImpl.downKey;
	private int speedModifier = CameraBehaviorFirstPersonInputImpl.speedModifier;
	private int upKeyAlt = CameraBehaviorFirstPersonInputImpl.upKeyAlt;
	private int downKeyAlt = CameraBehaviorFirstPersonInputImpl.downKeyAlt;

    private final Vector3f scratch1 = new Vector3f();

	public float cameraAngle = 0f;
	private boolean DPadEnabled = true;
	Vector3f tempVec = new Vector3f();
	public float turn = 0;
	public float entityRotYRate = 8;

	private Matrix4f delta = new Matrix4f();

	private Matrix tempMat = new Matrix();

	public float cameraVertical = 5.5f;

	/**
	 * Last scaled rotation values read from the handler. They are used to turn its running totals
	 * into per-frame deltas.
	 */
	float lastX = 0, lastY = 0;

	/**
	 *
	 * @param camera Camera to control.
	 * @param inputHandler Pass in an input handler if you want this camera behavior to do anything.
	 */
    public CameraBehaviorFirstPerson(CosmicCamera camera, CameraBehaviorFirstPersonInputHandler inputHandler) {
        super(camera, inputHandler);
    }

	@Override
    public void update() {

        // Calculate delta time, used for movement;
        double newTime = System.nanoTime() / 1e9;
        float deltaTime = (float) (newTime - previousTime);
        previousTime = newTime;

        //If you're in trackposition mode...
        if (trackPosition != null ){
        	// While tracking, the position comes only from trackPosition every frame. Keyboard
        	// movement and mouse rotation are ignored.
        	cameraPos.set(trackPosition);

	        // Check for "go below ground" situation.
			Environment env = Environment.get();
	        if (env != null) {
	        	scratch1.set(cameraPos);
	        	env.pickEnvironment(scratch1);
	
	        	if (scratch1.y != cameraPos.y) {
	        		if ( scratch1.y +1 > cameraPos.y){
	        		}
	        	}
	        }

			scratch1.set(trackingLookAtPosition);
            scratch1.y -= 0.f;
            // Any exception from the look-at transform is reported and update returns normally.
            try {
                camera.setCameraTransform(cameraPos, scratch1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
			// Lets see if we have some DPad key events.
			// Ignore the behavior if the frame time is too long.
			if (DPadEnabled && deltaTime < 1.f) {

				InputState keys = InputManager.inst.getKeys();

				// Distance per frame. For example, 50 m/s over a 0.016 s frame gives 0.8 m, or 2.4
				// m while the speed modifier is held.
				float step = metersPerSecond * deltaTime;

				if (keys.isKeyPressed(speedModifier)) {
					step *= this.metersPerSecondSpeedScalar;
				}

				// Handle the strafing case
				if (keys.isKeyPressed(leftKey)) {
					// Offsets are built in camera space (-x left, -z forward, +y up) and turned
					// into world space by the camera. Opposite keys held together cancel out.
					scratch1.set(-step, 0, 0);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}

				if (keys.isKeyPressed(rightKey)) {
					scratch1.set(step, 0, 0);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}

				// Handle the forward and backward case
				if (keys.isKeyPressed(forwardKey)) {
					scratch1.set(0, 0, -step);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}

				if (keys.isKeyPressed(backwardKey)) {
					scratch1.set(0, 0, step);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}
				// Handle up and down
				if (keys.isKeyPressed(upKey)) {
					scratch1.set(0, step, 0);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}
				if (keys.isKeyPressed(downKey)) {
					scratch1.set(0, -step, 0);
					camera.transformVector(scratch1);
					cameraPos.add(scratch1);
				}
			}

    		// Rotate camera
    		float x = 0, y = 0;

    		// The cast relies on the constructor accepting only a
    		// CameraBehaviorFirstPersonInputHandler.
    		CameraBehaviorFirstPersonInputHandler input = (CameraBehaviorFirstPersonInputHandler)inputHandler;
    		if (input != null) {

    			x = input.getXRotation() * xRotationInputFactor;
    			y = input.getYRotation() * yRotationInputFactor;
    		}

    		// Pick the environment under the camera
			Environment env = Environment.get();
    		if (env != null) {
    			scratch1.set(cameraPos);
    			env.pickEnvironment(scratch1);
    		}
            // Make relative.
			float delX = x - lastX;
			float delY = y - lastY;
			lastX = x;
			lastY = y;
            
    		camera.setCameraTransformRelative(cameraPos, delX, delY);
        }
	}

	public void setTracking(Vector3f position, Vector3f lookAtPosition, Entity entity) {
		if(lookAtPosition!=null){
			// A NaN x only dumps a stack trace; the value is still stored and used.
			if(Float.isNaN(lookAtPosition.x)){
				Thread.dumpStack();
			}
		}

		trackPosition = position;
		trackingLookAtPosition = lookAtPosition;
		// The previous tracker entity is removed from its parent before it is replaced; a null
		// entity just clears it.
		if (this.tracker != null) {
			// RemoveTracker
			tracker.removeFromParent();
		}
		tracker = entity;
	}

	/**
	 * This overload leaves the current tracker entity in place.
	 */
	public void setTracking(Vector3f position, Vector3f lookAtPosition) {
		if(lookAtPosition!=null){
			if(Float.isNaN(lookAtPosition.x)){
				Thread.dumpStack();
			}
		}
		trackPosition = position;
		trackingLookAtPosition = lookAtPosition;
	}

	public Vector3f getTrackPosition() {
		return trackPosition;
	}

	public Vector3f getTrackingLookAtPosition() {
		return trackingLookAtPosition;
	}

	/**
	 * Reset the rotation in an additive rotation camera.
	 */
	public void resetRotation() {
		((CameraBehaviorFirstPersonInputHandler)inputHandler).resetRotation();
	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);
		// The screen size is also forwarded to the input handler, if there is one.
		CameraBehaviorFirstPersonInputHandler input = (CameraBehaviorFirstPersonInputHandler)inputHandler;
		if (input != null) {
			input.setScreenSize(width, height);
		}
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
    public void setCameraPosition(Vector3f pos) {
		cameraPos.set(pos);
    }

    public void setCameraPosition(float x, float y, float z) {
		cameraPos.set(x, y, z);
    }

	public float getMetersPerSecond() {
		return metersPerSecond;
	}

	public void setMetersPerSecond(float metersPerSecond) {
		this.metersPerSecond = metersPerSecond;
	}

	public int getBackwardKey() {
		return backwardKey;
	}

	public void setBackwardKey(int backwardKey) {
		this.backwardKey = backwardKey;
	}

	public int getDownKey() {
		return downKey;
	}

	public void setDownKey(int downKey) {
		this.downKey = downKey;
	}

	public int getForwardKey() {
		return forwardKey;
	}

	public void setForwardKey(int forwardKey) {
		this.forwardKey = forwardKey;
	}

	public int getLeftKey() {
		return leftKey;
	}

	public void setLeftKey(int leftKey) {
		this.leftKey = leftKey;
	}

	public int getRightKey() {
		return rightKey;
	}

	public void setRightKey(int rightKey) {
		this.rightKey = rightKey;
	}

	public int getUpKey() {
		return upKey;
	}

	public void setUpKey(int upKey) {
		this.upKey = upKey;
	}

	public boolean isDPadEnabled() {
		return DPadEnabled;
	}

	public void setDPadEnabled(boolean enabled) {
		this.DPadEnabled = enabled;
	}

    /**
     * Set if Left mouse button click causes "click to view" mode behavior.
     * @param enable
     */
	public void setLeftMouseClickToViewEnabled(boolean enable) {
		((CameraBehaviorFirstPersonInputHandler)inputHandler).setLeftMouseClickToViewEnabled(enable);

	}

    /**
     * Requires a non-null input handler, as do the other click-to-view accessors.
     */
    public boolean isLeftMouseClickToViewEnabled() {
    	return ((CameraBehaviorFirstPersonInputHandler)inputHandler).isLeftMouseClickToViewEnabled();

    }

    /**
     * Set if Right mouse button click causes "click to view" mode behavior.
     * @param enable
     */
	public void setRightMouseClickToViewEnabled(boolean enable) {
		((CameraBehaviorFirstPersonInputHandler)inputHandler).setRightMouseClickToViewEnabled(enable);

	}

    public boolean isRightMouseClickToViewEnabled() {
    	return ((CameraBehaviorFirstPersonInputHandler)inputHandler).isRightMouseClickToViewEnabled();

    }
}
