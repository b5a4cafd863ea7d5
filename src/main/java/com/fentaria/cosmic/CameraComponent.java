package com.fentaria.cosmic;

/**
 * {@link EntityComponent} for {@link CameraBehavior}.
 * The activation and deactivation of this component control where the 
 * {@link CameraBehavior} is active.
 */
public class CameraComponent extends EntityComponent {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The {@link CameraBehavior} controlled by this {@link EntityComponent}.
	 */
	CameraBehavior cameraBehavior = null;

	/**
	 * Should the {@link CameraBehavior} be set as the main camera when
	 * this component is active.
	 */
	boolean setMainCamera  = true;

	/**
	 * Constructor
	 * @param cameraBehavior -- The {@link CameraBehavior} this component controls.
	 */
	public CameraComponent (CameraBehavior cameraBehavior) {
		this.cameraBehavior = cameraBehavior;
	}
	/**
	 * Constructor
	 * @param cameraBehavior -- The {@link CameraBehavior} this component controls.
	 * @param setMainCamera -- Should the camera be set as the main camera. See
	 * {@link CameraBehavior#setMainCamera(CameraBehavior)}.
	 */
	public CameraComponent (CameraBehavior cameraBehavior, boolean setMainCamera) {
		this.cameraBehavior = cameraBehavior;
		this.setMainCamera = setMainCamera;
	}


	/**
	 * With setMainCamera true, the behavior is made the main camera through the static setter
	 * instead of being enabled directly. With no behavior set, activation does nothing.
	 */
	@Override
	protected void activated() {
		if (cameraBehavior != null) {
			if (setMainCamera) {
				CameraBehavior.setMainCamera(cameraBehavior);
			} else {
				cameraBehavior.setEnabled(true);
			}
		}
	}

	@Override
	protected void deactivated(Entity ent) {
		if (cameraBehavior != null) {
			// The main camera is cleared only while this behavior still holds it, so a camera
			// another component has since made main stays in place. In every other case only this
			// behavior is disabled.
			if (setMainCamera && CameraBehavior.getMainCamera() == cameraBehavior) {
				CameraBehavior.setMainCamera(null);
			} else {
				cameraBehavior.setEnabled(false);
			}
		}
	}

	public CameraBehavior getCameraBehavior() {
		return cameraBehavior;
	}
	public void setCameraBehavior(CameraBehavior cameraBehavior) {
		this.cameraBehavior = cameraBehavior;
	}

	/**
	 * Is the this component's {@link #getCameraBehavior()}
	 * set as the main camera when this component is active.
	 * @return True if set the main camera.
	 */
	public boolean isSetMainCamera() {
		return setMainCamera;
	}

	/**
	 * Set if this component's {@link #getCameraBehavior()}
	 * should be set as the main camera when this component
	 * is active.
	 * @param setMain True if setting the main camera.
	 */
	public void setSetMainCamera(boolean setMain) {
		this.setMainCamera = setMain;
	}
}
