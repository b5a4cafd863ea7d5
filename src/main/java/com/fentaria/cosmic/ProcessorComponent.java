package com.fentaria.cosmic;

/**
 * <p>
 * An interface to add functionality to an entity. This may be an AI component,
 * spawn component, behavior component, etc. This is not a render component nor
 * physics component, because they have specific roles. This is an "other"
 * component. The relationship between entity and this component is defined as: "Has-A".
 * The callbacks extending this abstract component are: updateComponent.
 * </p>
 *
 */
public class ProcessorComponent extends EntityComponent {

	private static final long serialVersionUID = 1L;
	
	// //////////////////////////////////////////////////////////////

	/**
	 * If {@link #runInRenderThread} is false, the processor manager thread
	 * invokes the update method; if true, the rendering thread invokes the
	 * update method.
	 */
	private boolean runInRenderThread = true;
	
	/**
	 * Render-thread components are re-sorted by this value on each add, lowest first.
	 * Processor-thread components run in the order they were added.
	 */
	public int priority = 0;

	// //////////////////////////////////////////////////////////////
	
	/**
	 * Default Constructor.
	 */
	public ProcessorComponent() { }
	
	// //////////////////////////////////////////////////////////////
	
	/**
	 * <p>
	 * Creates a processor component.
	 * </p>
	 * @param runInRenderThread True if this component is to be ran in the render thread.
	 */
	public ProcessorComponent( boolean runInRenderThread ) {
		this.runInRenderThread = runInRenderThread;
	}
	
	// //////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Called on every update tick of the {@link ProcessorComponentManager}.
	 * </p>
	 */
	public void updateComponent() {		
	}
	
	// //////////////////////////////////////////////////////////////

	@Override
	protected void activated() {
		// The list is chosen from runInRenderThread as it is at this moment.
		ProcessorComponentManager.inst.addComponent( this );
	}

	// //////////////////////////////////////////////////////////////
	
	@Override
	protected void deactivated( Entity ent ) {
		ProcessorComponentManager.inst.removeComponent( this, ent );
	}

	// //////////////////////////////////////////////////////////////

	/**
	 * @return true if this component is running in the render thread.
	 */
	public boolean isRunInRenderThread() {
		return runInRenderThread;
	}

	// //////////////////////////////////////////////////////////////
	
	/**
	 * Sets the thread that runs the updates of this component. If the
	 * component is live, it is re-registered with the manager.
	 * @param runInRenderThread Tells if this should run in the processor thread (false) or the render thread (true).
	 */
	public void setRunInRenderThread( boolean runInRenderThread ) {
		if ( this.runInRenderThread != runInRenderThread ) {
			if ( isLive() ) {
				// Removal must happen while the flag still holds its old value, because the
				// manager picks the list from the flag. The new value then picks the list to add
				// to.
				ProcessorComponentManager.inst.removeComponent( this, getEntity() );
				this.runInRenderThread = runInRenderThread;
				ProcessorComponentManager.inst.addComponent( this );
			} else {
				// When not live, only the flag changes; activated() reads it later.
				this.runInRenderThread = runInRenderThread;
			}
		}
	}

	// //////////////////////////////////////////////////////////////
	
}
