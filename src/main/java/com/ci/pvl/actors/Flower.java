package com.ci.pvl.actors;

import com.ci.pvl.PvL;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.scene.SceneInstance;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.MathUtils;

/**
 * The Flower is a kind of {@link GameObject} which the player can collect.  
 *
 */
public class Flower extends GameObjectBase implements GameComponent.CosmicCollision,GameObject.HasConfiguration
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A managed seed for the factory to get a consecutive variant number.
	 */
	public static int factorySeed = 0;

	/**
	 * Builds a {@link Flower} from a default configuration.
	 * @return the Flower.
	 */
	public static Flower buildFlower()
	{
		return buildFlower(new FlowerConfiguration().initializeConfig());
	}
	
	/**
	 * Builds a {@link Flower} from the given configuration.
	 * @param config The configuration to build the flower from.
	 * @return the Flower.
	 */
	public static Flower buildFlower(CosmicComponentConfiguration.GameComponentConfiguration config)
	{
		// The post-increment names the first flower Flower_0. The counter is shared by every build
		// in the process.
		Entity builtEntity = config.buildPrototype("Flower_" + factorySeed++);
		// This cast holds because initializeConfig registers Flower.class as the game object type.
		return (Flower) builtEntity.gameComponent.getGameObject();
	}
	
	/**
	 * Deserializes a {@link Flower} from the prototype resource and gives it a random type.
	 * @param prototypeResource The resource to deserialize the flower from.
	 * @return the Flower.
	 */
	public static Flower buildFlowerVariant_RandomType(CosmicResource prototypeResource)
	{
		Entity builtEntity = Entity.deserialize(prototypeResource);
		Flower point = (Flower) builtEntity.gameComponent.getGameObject();
		// The type is set before resolveResources and postLoad so that the generated scene and the
		// collision bounds use it.
		point.config.type = FlowerConfiguration.FlowerType.values()[MathUtils.randomIntInRange(0, FlowerConfiguration.FlowerType.values().length - 1)];
		builtEntity.resolveResources();
		builtEntity.postLoad();
		return point;
	}
	
	/**
	 * Gives the configuration a random type and builds a {@link Flower} from it.
	 * @param baseConfig The configuration to build the flower from.
	 * @return the Flower.
	 */
	public static Flower buildFlowerVariant_RandomType(CosmicComponentConfiguration.GameComponentConfiguration baseConfig)
	{
		// Changes the caller's configuration in place, so it keeps the random type after this
		// returns. The cast requires a FlowerConfiguration.
		FlowerConfiguration config = (FlowerConfiguration) baseConfig.gameObjectConfig;
		config.type = FlowerConfiguration.FlowerType.values()[MathUtils.randomIntInRange(0, FlowerConfiguration.FlowerType.values().length - 1)];
		return buildFlower(baseConfig);
	}
	
	/**
	 * The GameObjectConfiguration that defines this object fully. 
	 */
	FlowerConfiguration config;
	
	/**
	 * Ensures the collision bounding spheres are setup.
	 */
	public void postLoad()
	{
		setCollisionBounds();
	}
	
	/**
	 * Sets the collision component bounding sphere from the world bounds of the flower scene instance
	 */
	private void setCollisionBounds()
	{
		SceneInstance root = entity.renderComponent.getSceneInst();
		root.calculateWorldBounds();
		// Replaces the sphere built from collisionBoundsRadius with the world bounds of the
		// generated scene.
		entity.collisionComponent.getBoundingSphere().set(root.bounds);
	}
	
	/**
	 * 
	 * @param en The other {@link Entity} in question.
	 * @return Always false; the collision response is never cancelled.
	 */
	@Override
	public boolean cancelCollisionResponse(Entity en)
	{
		return false;
	}

	/**
	 * When the player flies through the flower, the flower is disabled and the level is notified.
	 */
	@Override
	public void colliding(CollisionComponent other)
	{
		//If the object that collided with this is a player
		if (other.getEntity().gameComponent != null
				&&other.getEntity().gameComponent.getGameObject() instanceof JetPack)
		{
			// Disabling before notifying the level means any later overlap is ignored.
			if(entity.isEnabled()) //Only count the flower once
			{
				entity.setEnabled(false);
				PvL.getLevel().onWayPoint(entity);
			}
		}
	}
	
	/**
	 * @return the configuration for the Flower.
	 */
	public FlowerConfiguration getConfiguration()
	{
		return config;
	}

	/**
	 * @param config sets the configuration for the Flower.
	 */
	public void setConfiguration(Object config)
	{
		// Any other configuration type throws ClassCastException.
		this.config = (FlowerConfiguration) config;
	}

	/**
	 * Used by the Flower factory to help configure a Flower {@link Entity}.
	 *
	 */
	public static class FlowerConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
	{
		private static final long serialVersionUID = 1L;
		public enum FlowerType  {YellowFlower, BlueFlower, BlueFlower_High, Bush};

		public float collisionBoundsRadius = 2.0f;
		public FlowerType type = FlowerType.YellowFlower;
		
		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
		{
			// Registers Flower.class, which is what buildFlower casts the built game object to.
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, Flower.class);

			CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
			cc.radius = collisionBoundsRadius;
			cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
			config.collisionComponentConfig = cc;
			
			CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
			// The generator keeps a reference to this configuration, so type and radius are read
			// when the scene is generated, not now.
			rc.generator = new FlowerFactory.FlowerProceduralScene(this);
			config.renderComponentConfig = rc;
			
			return config;
		}
		
		public void configure(Entity entity)
		{
		}
	}
}
