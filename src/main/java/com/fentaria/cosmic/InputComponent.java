package com.fentaria.cosmic;

import com.fentaria.input.InputManager;

/**
 * <p>
 * This component contains a client Input Handler. Each component added to an
 * {@link Entity} will only add one input client. When added to a {@link Entity}, the input client
 * is automatically added to the gather input queue. If this component is
 * removed, the input client is removed from the queue.
 * </p>
 * 
 */
public class InputComponent extends EntityComponent {

	private static final long serialVersionUID = 1L;

	/** This is the input client for this component. */
	private InputManager.InputClient inputHandler = null;
	
	/**
	 * Creates an empty input component with no input client.
	 */
	public InputComponent() {
		
	}

	/**
	 * <p>
	 * Creates an input component with a reference to the input client.
	 * </p>
	 * @param inputHandler The client to be used for receiving input.
	 */
	public InputComponent( InputManager.InputClient inputHandler ) {
		this.inputHandler = inputHandler;
	}

	/**
	 * @return The input client for this component.
	 */
	public InputManager.InputClient getInputHandler() {
		return inputHandler;
	}

	/**
	 * Sets a new input client, it removes the previous input client from the
	 * input manager and adds the new one.
	 * @param inputHandler The client to receive input.
	 */
	public void setInputHandler( InputManager.InputClient inputHandler ) {
		// A handler is registered only while the component is live (see activated), so the old one
		// is removed from the manager only in that case.
		if ( this.inputHandler != null && isLive() )
			InputManager.inst.removeInputClient( this.inputHandler );
		
		this.inputHandler = inputHandler;
		
		if ( isLive() ) {				
			InputManager.inst.addInputClient( inputHandler );
		}
	}

	// /////////////////////////////////////////////////////////////////////

	@Override
	protected void activated() {
		// A component built with no handler registers nothing until one is set.
		if ( inputHandler != null ) {
			InputManager.inst.addInputClient( inputHandler );
		}
	}

	// /////////////////////////////////////////////////////////////////////

	@Override
	protected void deactivated( Entity ent ) {
		if ( inputHandler != null ) {
			InputManager.inst.removeInputClient( inputHandler );
		}
	}
}
