/*
 * Builds an entity that holds one bubble particle group under the key "berries" and places berries
 * as particles one at a time. postLoad finds that group, registers this object as its attraction
 * listener and renders it through a child entity. The start and the end of each particle's
 * attraction are passed on to the current level. Every method that uses berries needs postLoad to
 * have run first.
 */
package com.ci.pvl.actors;

import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

public class Berries extends GameObjectBase implements GameObject.HasConfiguration,ParticleGroup.ParticleAttractionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Raised on every build, so each prototype gets its own name, such as Berries_0 and then
	 * Berries_1.
	 */
	public static int factorySeed = 0;

	public static final String fx_berries = "berries";

	public static Berries buildBerries()
	{
		return buildBerries(new BerriesConfiguration().initializeConfig());
	}

	public static Berries buildBerries(CosmicComponentConfiguration.GameComponentConfiguration config)
	{
		Entity builtEntity = config.buildPrototype("Berries_" + factorySeed++);
		return (Berries) builtEntity.gameComponent.getGameObject();
	}

	ParticleGroup berries;

	@Override
	public void postLoad()
	{
		postLoadParticleFX();
	}

	private void postLoadParticleFX()
	{
		// The key matches the one initializeComponent used when it stored the group.
		berries = entity.particleComponent.getParticleGroups().get(fx_berries);
		berries.particleAttractionListener = this;

		Entity particleEntity = new Entity("berriesFX");
		RenderComponent rcsg = new RenderComponentSceneGraph(berries.getSceneInstance());
		particleEntity.addComponent(RenderComponent.class,rcsg);

		entity.addEntity(particleEntity);
	}

	public void generateBerries(List<Vector3f> path,boolean waterLevel)
	{
		float waterHeight = Environment.get().getWaterLevel();
		// One shared scratch vector is reused for every point. This works because addBerry copies
		// its values into the particle rather than keeping the vector.
		Vector3f pos = Cosmic.scratch1;
		for(int i = 0;i < path.size();i++)
		{
			pos.set(path.get(i));
			// When waterLevel is set, only the height is replaced. For example, (3, 7, 5) with a
			// water level of 2 becomes (3, 2, 5).
			if (waterLevel)
				pos.y = waterHeight;
			addBerry(pos);
		}
	}

	public void particleAttractionCompleted(Vector3f position)
	{
		PvL.getLevel().onBubbleReached(position);
	}
	
	public void particleAttractionStarted(Vector3f position)
	{
		PvL.getLevel().onBubbleAttracted(position);
	}
	
	public void addBerry(Vector3f pos)
	{
		Particle p = berries.emitParticle();
		// If no particle was emitted, the berry is skipped without any error.
		if (p != null)
			p.position.set(pos);
	}

	Matrix berriesFXMat = new Matrix();
	public void setAttractorLocation(Vector3f position)
	{
		berries.attractLocation.set(position);
	}

	public void clearBerries()
	{
		berries.clearLiveList();
	}

	public ParticleGroup getBerries()
	{
		return berries;
	}

	BerriesConfiguration config;

	public static class BerriesConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
	{
		private static final long serialVersionUID = 1L;

		public int berryMaxCount = 1100;

		public BerriesConfiguration()
		{
		}

		public void configure(Entity entity)
		{
		}

		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
		{
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this,Berries.class);

			config.particleGroupComponentConfig = new CosmicComponentConfiguration.EntityComponentConfiguration()
			{
				public void initializeComponent(Entity entity)
				{
					ParticleGroupComponent pgComp = new ParticleGroupComponent();
					// berryMaxCount is read when the component is initialized, so any change to it
					// has to be made before buildPrototype runs.
					ParticleGroup berryFX = ParticleSystemFactory.makeBubbleParticleFX(berryMaxCount,25.0f);
					pgComp.getParticleGroups().put(fx_berries,berryFX);
					// With auto-emit turned off, berries only appear through addBerry or
					// generateBerries.
					pgComp.setAllAutoEmmit(false);
					entity.addComponent(pgComp);

				}
			};
			return config;
		}
	}

	@Override
	public BerriesConfiguration getConfiguration()
	{
		return config;
	}

	@Override
	public void setConfiguration(Object config)
	{
		this.config = (BerriesConfiguration) config;
	}

}
