package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RendererManagerBase;

/**
 * <p>
 * This component is used to run methods in the rendering thread, for example
 * to modify a VertexGeometry. This class runs the
 * {@link #renderUpdate(Object)} method in the rendering thread.
 * </p>
 * 
 */
public class ProcessorComponentRenderUpdate extends ProcessorComponent implements
		RendererManagerBase.RenderUpdatable {

	private static final long serialVersionUID = 1L;

	// //////////////////////////////////////////////////////////////

	/** Initializes this component to run in the render thread. */
	public ProcessorComponentRenderUpdate() {
		// The flag is set through the constructor because the setter is overridden to ignore
		// changes.
		super( true );
	}

	// //////////////////////////////////////////////////////////////

	/**
	 * Does nothing; the work is done in {@link #renderUpdate(Object)}.
	 */
	@Override
	public void updateComponent() {
		
	}

	// //////////////////////////////////////////////////////////////

	/**
	 * <p>Render update callback.</p>
	 */
	@Override
	public void renderUpdate( Object handle ) {
		
	}

	// //////////////////////////////////////////////////////////////

	/**
	 * This component is not allowed to change the update thread.
	 */
	@Override
	public void setRunInRenderThread( boolean runInRenderThread ) {
		System.out.println( "setRunInRenderThread is ignored by ProcessorComponentRenderUpdate" );
	}
	
	// //////////////////////////////////////////////////////////////
	
	/**
	 * A {@link ProcessorComponentRenderUpdate} that registers itself on
	 * creation and unregisters after its first update, so its render update
	 * runs once.
	 */
	public static class ProcessorComponentSingleRenderUpdate extends ProcessorComponentRenderUpdate {

		public ProcessorComponentSingleRenderUpdate() {
			// Registers directly with the manager, with no owning entity.
			activated();
		}
		
		@Override
		public void updateComponent() {
			// Queues its own removal. The manager calls renderUpdate after updateComponent and
			// applies removals after the pass, so renderUpdate still runs once. Listeners receive
			// a null previous owner.
			deactivated( null );
		}
		
	}
	
	// //////////////////////////////////////////////////////////////
	
}
