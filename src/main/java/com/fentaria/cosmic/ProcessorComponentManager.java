package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RendererManagerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * This class is a manager on a thread for processor components.
 * </p>
 * <p>
 * This thread loops through the components that do not run in the render
 * thread and sleeps 30ms between passes. Components that run in the render
 * thread are updated in {@link #renderThreadUpdate(Object)}.
 * </p>
 * 
 */
public final class ProcessorComponentManager extends Thread {

	/** Instance of individual class */
	public static final ProcessorComponentManager inst = new ProcessorComponentManager();

	/** True if this class has been initialized. */
	private boolean initialized = false;

	/** Tells if this thread should be ended. */
	private volatile boolean killSwitch = false;

	/** Tells if we should pause the updating this thread. */
	private volatile boolean pause = false;

	/** Holds all components that are updated in this tick. */
	private final List<ProcessorComponent> comps = new ArrayList<ProcessorComponent>();

	/** Holds all components that are updated in the render thread of the tick. */
	private final List<ProcessorComponent> renderThreadComps = new ArrayList<ProcessorComponent>();

	/**
	 * Holds pending removals from the update loop in
	 * {@link #comps}.
	 */
	private final List<ProcessorComponent> pendingRemovals = new ArrayList<ProcessorComponent>();

	/**
	 * Holds pending removals from the update loop in
	 * {@link #renderThreadComps}.
	 */
	private final List<ProcessorComponent> pendingRemovalsRenderThread = new ArrayList<ProcessorComponent>();

	// ////////////////////////////////////////////////////////////////////////////

	public interface ProcessorComponentManagerListener {
		public void processorComponentAdded( ProcessorComponent comp );
		public void processorComponentRemoved( ProcessorComponent comp, Entity previousOwner );
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/** Set of listeners on this class. */
	private List<ProcessorComponentManagerListener> listeners = new ArrayList<ProcessorComponentManagerListener>();

	/**
	 * <p>
	 * Singleton pattern used to construct a single instance that manages all
	 * {@link ProcessorComponent}s.
	 * </p>
	 */
	private ProcessorComponentManager() {
		setName( "Processor Manager Thread" );
	}

	/**
	 * Start this thread.
	 */
	public void initialize() {
		if ( !initialized ) {
			initialized = true;
			// Guarded because Thread.start throws IllegalThreadStateException when called a second
			// time.
			start();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	
	public void setPause( boolean pause ) {
		this.pause = pause; 
	}
	
	public boolean getPause() {
		return pause;
	}
	
	@Override
	public void run() {
		while ( !killSwitch ) {
			
			// A pause takes effect between passes, and the flag is rechecked every 300 ms.
			while ( pause && !killSwitch ) {
				try {
					Thread.sleep( 300, 0 );
				} catch ( InterruptedException e ) {
					System.out.println( e );
				}
			} 
		
			// Holding the comps lock blocks adds and removals from other threads for the whole
			// pass.
			synchronized ( comps ) {
				int i;
				for ( i = 0; i < comps.size(); i++ )
					comps.get( i ).updateComponent();
		
				// Removals are applied only after every component has updated, so a removal made
				// inside updateComponent does not shift indices. A component queued for removal
				// still gets its update in that pass.
				for ( i = 0; i < pendingRemovals.size(); i++ )
					comps.remove( pendingRemovals.get( i ) );
				pendingRemovals.clear();
			}
			
			Thread.yield(); 
			
			try {
				// With the 30 ms sleep, each pass takes at least 30 ms plus the update time, so
				// there are at most about 33 passes per second.
				Thread.sleep( 30, 0 );
			} catch ( InterruptedException e ) {
				System.out.println( e );
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////

	void addComponent( ProcessorComponent comp ) {
		if ( comp.isRunInRenderThread() ) {
			synchronized ( renderThreadComps ) {
				renderThreadComps.add( comp );
				// Collections.sort is stable, so components with equal priority keep their
				// insertion order.
				Collections.sort( renderThreadComps, new PQsort() );
			}
		}
		else {
			synchronized ( comps ) {
				comps.add( comp );
			}
		}
		
		// Listeners are called outside the list locks.
		for ( int i = 0; i < listeners.size(); i++ )
			listeners.get( i ).processorComponentAdded( comp );				
	}

	// ////////////////////////////////////////////////////////////////////////////

	void removeComponent( ProcessorComponent comp, Entity previousOwner ) {
		if ( comp.isRunInRenderThread() ) {
			synchronized ( renderThreadComps ) {
				// Removal is deferred until the owning thread finishes its current or next pass.
				pendingRemovalsRenderThread.add( comp );
			}
		}
		else {
			synchronized ( comps ) {
				pendingRemovals.add( comp );
			}
		}
				
		for ( int i = 0; i < listeners.size(); i++ )
			listeners.get( i ).processorComponentRemoved( comp, previousOwner );		
	}

	// ////////////////////////////////////////////////////////////////////////////

	public void renderThreadUpdate( Object glHandle ) {
		synchronized ( renderThreadComps ) {
			int i;
			
			for ( i = 0; i < renderThreadComps.size(); i++ ) {
				ProcessorComponent comp = renderThreadComps.get( i );
				// updateComponent runs before renderUpdate for each component in the same pass.
				comp.updateComponent();

				if ( comp instanceof RendererManagerBase.RenderUpdatable )
					( (RendererManagerBase.RenderUpdatable) comp ).renderUpdate( glHandle );
			}

			for ( i = 0; i < pendingRemovalsRenderThread.size(); i++ )
				renderThreadComps.remove( pendingRemovalsRenderThread.get( i ) );

			pendingRemovalsRenderThread.clear();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return the killSwitch
	 */
	public boolean isKillSwitch() {
		return killSwitch;
	}

	// ////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @param killSwitch
	 *            the killSwitch to set
	 */
	public void setKillSwitch(boolean killSwitch) {
		this.killSwitch = killSwitch;
	}

	// ////////////////////////////////////////////////////////////////////////////
	
	static class PQsort implements Comparator<ProcessorComponent> {
		@Override
		public int compare(ProcessorComponent pc1, ProcessorComponent pc2) {
			return (pc1.priority - pc2.priority);
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @param lis Listener for events on this class
	 */
	public void addListener( ProcessorComponentManagerListener lis ) {
		listeners.add( lis );
	}

	/**
	 * @param lis Listener for events on this class
	 */
	public void removeListener( ProcessorComponentManagerListener lis ) {
		listeners.remove( lis );
	}
	
	/**
	 * Removes all listeners.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}
	
	// ////////////////////////////////////////////////////////////////////////////

}
