package com.fentaria.cosmic;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.ParticleGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This component contains a map of {@link ParticleGroup}s. For each key in the
 * {@link ParticleGroupComponent#particleGroups} map, a {@link Node} with that
 * name is searched for in the scene instance of the entity's render component.
 * If this node is not found, it will be created.
 * </p>
 * 
 */
public final class ParticleGroupComponent extends EntityComponent {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * <p>
	 * A map<String,ParticleGroup> of all particle groups, keyed by the name of
	 * the scene node used as their emitter.
	 * </p>
	 */
	Map<String,ParticleGroup> particleGroups = new HashMap<String,ParticleGroup>();

	// /////////////////////////////////////////////////////////////////
	
	/**
	 * Tells all particle groups to visible or not.
	 * @param visible True if the particle groups should be visible.
	 */
	public void setAllVisible( boolean visible ) {
		for ( ParticleGroup group : particleGroups.values() ) {
			// Visibility is the inverse of the shape node's render-stop flag.
			group.getShapeNode().setRenderStop( !visible );
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * Tells all particle groups to start/stop the automatically emitting
	 * particles.
	 * @param autoEmmit True if the particle groups should automatically emit
	 *            particles.
	 */
	public void setAllAutoEmmit( boolean autoEmmit ) {
		for ( ParticleGroup group : particleGroups.values() ) {
			group.setAutoEmit( autoEmmit );
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * This method clears all the alive particles of each particle group.
	 */
	public void clearAllLiveParticles() {
		for ( ParticleGroup group : particleGroups.values() ) {
			group.clearLiveList();
		}
	}

	// /////////////////////////////////////////////////////////////////

	/**
	 * This method refreshes the texture of all the particle groups.
	 */
	public void refreshTextures() {
		for ( ParticleGroup group : particleGroups.values() ) {
			group.refreshTexture();
		}
	}

	// /////////////////////////////////////////////////////////////////

	/**
	 * Get the map of particle groups used by this component.
	 * @return The map of particle groups.
	 */
	public Map<String,ParticleGroup> getParticleGroups() {
		return particleGroups;
	}

	// /////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * This method loops through all the particleGroups and passes the
	 * initialize and start callbacks to them.
	 * </p>
	 */
	public void initializeParticleGroups() {
		for ( String pgName : particleGroups.keySet() ) {
			// Keys mapped to null are skipped.
			ParticleGroup group = particleGroups.get( pgName );
			if ( group != null ) {
				group.initialize();
				group.start();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////

	@Override
	public void postLoad() {
		super.postLoad();			
		
		// Groups are initialized and started before this component is cached on the entity as its
		// particle component.
		initializeParticleGroups();
		
		entity.particleComponent = entity.getComponent( ParticleGroupComponent.class );
	}

	// /////////////////////////////////////////////////////////////////

	public void addRenderNodeForAllParticleGroups() {
		for ( String pgName : particleGroups.keySet() ) {
			addRenderNodeForParticleGroup( pgName );
		}
	}

	// /////////////////////////////////////////////////////////////////

	/**
	 * Finds or creates the scene node named after the given particle group and
	 * uses its world matrix as the group's emitter matrix.
	 * @param PGName The key of the particle group.
	 */
	public void addRenderNodeForParticleGroup( String PGName ) {
		ParticleGroup group = particleGroups.get( PGName );
		if ( group != null ) {
			// If the entity, its render component or its scene instance is missing, the emitter
			// matrix is set to null.
			if ( entity != null && entity.renderComponent != null ) {
				Node root = entity.renderComponent.getSceneInst();
				if ( root != null ) {
					// An existing node with this name is reused, and its local translation is
					// overwritten by emitLocation. Otherwise a new child with a fresh Transform is
					// attached to the scene root.
					Node node = root.findChild( PGName );
					if ( node == null ) {
						node = new Node( PGName , new Transform() );
						root.addChild( node );
					}
					
					// Set the starting location of the particle group to be the local translation offset from parent.
					node.getTransform().getLocalMatrix().setTranslation( group.emitLocation );
					
					group.setEmitterMatrix( node.getTransform().getWorldMatrix() );
				} else
					group.setEmitterMatrix( null );
			} else
				group.setEmitterMatrix( null );

			// test() runs whenever the group exists, whether or not an emitter node was set.
			group.test();
		}
	}

	// /////////////////////////////////////////////////////////////////

}
