package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * This is a base class for all camera behaviors. Generally has to do with moving
 * the game camera based on user and/or game logic input.
 *
 */
public class CameraBehavior implements Serializable {

	/**
	 * Fixed serial version so serialized behaviors still load after the class changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only one behavior is the main camera at a time; setMainCamera keeps the previous one
	 * disabled.
	 */
	static CameraBehavior mainCamera = null;

	public static void setMainCamera(CameraBehavior cam) {

		// The old camera is disabled before the new one is enabled. Passing the current main
		// camera again unregisters it and registers it again.
		if (mainCamera != null) {
			mainCamera.setEnabled(false);
		}
		mainCamera = cam;
		if (cam != null) {
			cam.setEnabled(true);
		}

		// Associates the HUD root with this camera to render into
		if (RenderComponentManager.inst.getHUD() != null) {
			// A null cam is passed on too, which detaches the HUD from any camera.
			RenderComponentManager.inst.getHUD().setCameraBehavior(cam);
		}
	}

	/**
	 * @return The main game camera.
	 */
	public static CameraBehavior getMainCamera() {
		return mainCamera;
	}

	/**
	 * The camera controlled by this behavior.
	 */
	protected CosmicCamera camera;

	/**
	 * Not needed for all cameras, so may be left to null.
	 */
	protected InputManager.InputClient inputHandler = null;

	private boolean enabled = false;

	/**
	 * Screen width, as last set by setScreenSize.
	 */
	protected int screenWidth = 0;

	/**
	 * Screen height, as last set by setScreenSize.
	 */
	protected int screenHeight = 0;

	/**
	 * @param camera Camera to control.
	 * @param inputHandler Input handler, may be null.
	 */
	public CameraBehavior(CosmicCamera camera, InputManager.InputClient inputHandler) {
		this.camera = camera;
		this.inputHandler = inputHandler;
	}

	/**
	 * Called once per main rendering loop and applies rotation transforms to the camera.
	 */
	public void update() {}

	/**
	 * This sets the camera's position. Does nothing unless overridden.
	 */
	public void setCameraPosition(Vector3f pos) {}


	/**
	 * Sets the screen size, for cameras that care about it like mouse position.
	 * @param width
	 * @param height
	 */
	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * @return The input handler, may be null.
	 */
	public InputManager.InputClient getInputHandler() {
		return inputHandler;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	public void setEnabled(boolean enable) {
		// Acts only on a real change, so repeated calls never register the behavior or its input
		// handler twice.
		if (this.enabled != enable) {
			this.enabled = enable;
			if (enable) {
				RenderComponentManager.inst.addCameraBehavior(this);
				// Behaviors without an input handler register only with the render manager.
				if (inputHandler != null) {
					InputManager.inst.addInputClient(inputHandler);
				}
			} else {
				RenderComponentManager.inst.removeCameraBehavior(this);
				if (inputHandler != null) {
					InputManager.inst.removeInputClient(inputHandler);
				}
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CosmicCamera getCamera() {
		return camera;
	}

}
