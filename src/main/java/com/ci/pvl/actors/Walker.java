/*
 * Defines a game object with a sphere collider and a same-radius sphere render, built from a
 * configuration through factory methods. Its configuration can be loaded from and saved to a JSON
 * parameter resource. Its update, postLoad and collision hooks do nothing, and it never cancels
 * the collision response.
 */
package com.ci.pvl.actors;

import com.ci.pvl.JSONLoader;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.physics.ParticleBody;
import com.fentaria.tools.CosmicResource;

public class Walker extends GameObjectBase implements GameComponent.CosmicCollision, GameComponent.HasConfigurationResource {
	private static final long serialVersionUID = 1L;

	/**
	 * Appended to each built entity's name to keep prototype names distinct; it only ever
	 * increments.
	 */
	public static int factorySeed = 0;
	
	WalkerConfiguration config;
	/**
	 * Default resource that loadConfiguration reads and saveConfiguration writes unless
	 * setConfigurationResource replaces it.
	 */
	CosmicResource configResource = new CosmicResource("params/walkerConfiguration.prm");
	
	public static Walker buildWalker(){
		return buildWalker(new WalkerConfiguration().initializeConfig());
	}

	/**
	 * The cast expects the configuration to build a Walker game object.
	 */
	public static Walker buildWalker(CosmicComponentConfiguration.GameComponentConfiguration config){
		Entity builtEntity = config.buildPrototype("Walker_" + factorySeed++);
		return (Walker) builtEntity.gameComponent.getGameObject();
	}
	
	@Override
	public void update(float deltaTime) {
	}

	public ParticleBody getBody(){
		// The cast expects the entity's physics body to be a ParticleBody.
		return (ParticleBody) entity.physicsComponent.getBody();
	}
	
	@Override
	public void postLoad() {
	}
	
	@Override
	public boolean cancelCollisionResponse(Entity en) {
		return false;
	}

	@Override
	public void colliding(CollisionComponent other) {
	}


	@Override
	public WalkerConfiguration getConfiguration() {
		return config;
	}


	@Override
	public void setConfiguration(Object config) {
		this.config = (WalkerConfiguration) config;		
	}


	@Override
	public CosmicResource getConfigurationResource() {
		return configResource;
	}


	@Override
	public void setConfigurationResource(CosmicResource configResource) {
		this.configResource = configResource;
	}


	@Override
	public void loadConfiguration() {
		JSONLoader loader = new JSONLoader();
		// Replaces config with a new object read from the resource; components already built keep
		// their old settings.
		setConfiguration(loader.load(configResource, WalkerConfiguration.class));
	}
	
	@Override
	public void saveConfiguration() {
		JSONLoader jsonLoader = new JSONLoader();
		// Writes the current config to the same resource that loadConfiguration reads.
		jsonLoader.save(configResource, config);
	}

	public static class WalkerConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration {
		private static final long serialVersionUID = 1L;

		public float collisionBoundsRadius = 1f;
		
		public WalkerConfiguration(){
		}

		@Override
		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig() {
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, Walker.class);
			config.updateComponentConfig = true;

			// NOTE: we simply use the sphere collider and its response class
			CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
			// The collider and the render sphere share this radius, so the drawn sphere matches
			// the collision bounds.
			cc.radius = collisionBoundsRadius;
			cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
			config.collisionComponentConfig = cc;

			CosmicComponentConfiguration.RenderComponentSphereConfiguration rc = new CosmicComponentConfiguration.RenderComponentSphereConfiguration();
			rc.radius = collisionBoundsRadius;
			// RGBA channels in 0 to 1: full red and green, 0.6 blue, opaque.
			rc.color[0] = 1.0f;
			rc.color[1] = 1.0f;
			rc.color[2] = .6f;
			rc.color[3] = 1.0f;
			config.renderComponentConfig = rc;

			return config;
		}

		public void configure(Entity entity) {
		    
		}
	}
	

}
