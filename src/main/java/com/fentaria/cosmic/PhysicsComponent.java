package com.fentaria.cosmic;

import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class is a component to be added to an entity. This component is updated
 * by the PhysicsComponentManager and is a handle for the PhysicalBody of the
 * entity's body.
 * </p>
 * <p>
 * A body that is in water can not be disabled, see {@link #canBeDisabled()}.
 * </p>
 * 
 */
public class PhysicsComponent extends EntityComponent implements DeltaUpdatable {
	private static final long serialVersionUID = 1L;

	// /////////////////////////////////////////////////////////
	
	/**
	 * A few callbacks of physical events on the body outside
	 * the framework of the physics system.
	 */
	public interface PhysicsComponentListener extends Serializable {		
		void onBodyEnabled( boolean enabled );
		void onEnvironmentCollision( boolean collided, float maxImpactForceValue );
		void onBodyToBodyCollision( PhysicalBody bodyA, PhysicalBody bodyB );
	}

	// /////////////////////////////////////////////////////////
	
	/** This list of listeners to notify on certain events. */
	protected final List<PhysicsComponentListener> listeners = new ArrayList<PhysicsComponentListener>();
	
	// /////////////////////////////////////////////////////////
	
	/** The physical body defined in the physics engine. */
	private final PhysicalBody body;
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * <p>
	 * Default PhysicsComponent constructor.
	 * </p>
	 * @param body Physical body this physics component is in charge of.
	 */
	public PhysicsComponent( PhysicalBody body ) {
		this.body = body;
	}

	// /////////////////////////////////////////////////////////
	
	// /////////////////////////////////////////////////////////////////

	@Override
	protected void activated() {
		// Registering puts the body into the manager's fixed-step update. Deactivation removes it
		// and passes the former owner to the manager's listeners.
		PhysicsComponentManager.inst.addComponent( this );
		body.activateVisualizer();
	}

	// /////////////////////////////////////////////////////////////////

	@Override
	protected void deactivated( Entity ent ) {
		PhysicsComponentManager.inst.removeComponent( this, ent );
		body.deactivateVisualizer();
	}

	// /////////////////////////////////////////////////////////
		
	/**
	 * @return The current physical body of this component.
	 */
	public PhysicalBody getBody() {
		return body;
	}
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * This method enables the body and sets its position.
	 * @param pos Position to place the body.
	 */
	public void setPosition( Vector3f pos ) {
		// The body is enabled before it is moved, so placing a disabled body also wakes it.
		body.setEnabled(true);
		body.setPosition( pos );
	}
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * This method gets th current position of the body.
	 * @param pos Storage
	 */
	public void getPosition( Vector3f pos ) {
		// Fills the caller's vector; this method allocates nothing.
		body.getPosition(pos);
	}
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * This method gets the matrix representation of the physical body.
	 * @return The transform of the given body.
	 */
	public Matrix getTransform() {
		return body.getTransform();
	}
	
	// /////////////////////////////////////////////////////////

	/**
	 * Called once every frame by the PhysicsComponentManager.
	 * @param deltaTime Time since last call.
	 */
	@Override
	public void update( float deltaTime ) {
		Environment env = Environment.get();
		// The water level is pushed to the body before its step, and only while the environment
		// has water enabled. With no environment, the body steps without it.
		if ( env != null && env.isWaterEnabled() ) {
			body.waterLevelUpdate( env.getWaterLevel() );
		}		
		body.update( deltaTime );
	}

	/**
	 * @return the material for this body.
	 */
	public PhysicsMaterial getMaterial() {
		return body.getMaterial();
	}
	
	/**
	 * @return If the body can be disabled or not.
	 */
	public boolean canBeDisabled() {
		return !body.isInWater();
	}
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * Add a physics component listener.
	 * @param lis
	 */
	public void addListener( PhysicsComponentListener lis ) {
		// Duplicates are ignored, so each listener is called once per event.
		if ( !listeners.contains( lis ) )
			listeners.add( lis );
	}

	// /////////////////////////////////////////////////////////
	
	/**
	 * Remove a physics component listener.
	 * @param lis
	 */
	public void removeListener( PhysicsComponentListener lis ) {
		listeners.remove( lis );
	}
	
	// /////////////////////////////////////////////////////////
	
	/**
	 * Removes all listeners.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}

	// /////////////////////////////////////////////////////////
	
	/**
	 * @return The number of listeners on this component.
	 */
	public int getListenerCount() {
		return listeners.size();
	}
	
	// /////////////////////////////////////////////////////////
	
	public void onBodyEnabled( boolean enabled ) {
		// The size is read once before the loop, so a listener added during dispatch is first
		// called on the next event.
		int size = listeners.size();
		for ( int i = 0; i < size; i++ ) {
			listeners.get( i ).onBodyEnabled( enabled );
		}
	}

	public void onEnvironmentCollision( boolean collided, float maxImpactForceValue ) {
		int size = listeners.size();
		for ( int i = 0; i < size; i++ ) {
			listeners.get( i ).onEnvironmentCollision( collided, maxImpactForceValue );
		}
	}
	
	public void onBodyToBodyCollision( PhysicalBody bodyA, PhysicalBody bodyB ) {
		int size = listeners.size();
		for ( int i = 0; i < size; i++ ) {
			listeners.get( i ).onBodyToBodyCollision( bodyA, bodyB );
		}
	}
	
	// /////////////////////////////////////////////////////////
	
}
