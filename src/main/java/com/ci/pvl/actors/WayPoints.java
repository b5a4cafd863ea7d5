/*
 * Builds the course the player flies along and plays the effects tied to it. The nested
 * configuration creates the entity prototype with six particle groups stored under the fx_ keys.
 * postLoad reads those groups back and gives each its own child render entity. generateWayPoints
 * turns the road sculptor's 2D points into 3D points above the ground, resamples them on a
 * Catmull-Rom curve, may reverse them, and computes one unit heading per point. The play methods
 * reuse one emitter matrix, so postLoad must run before any of them and setConfiguration before
 * generateWayPoints.
 */
package com.ci.pvl.actors;

import com.ci.pvl.GameAudio;
import com.ci.pvl.GameAudio.Sounds;
import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CosmicComponentConfiguration.EntityComponentConfiguration;
import com.fentaria.cosmic.CosmicComponentConfiguration.GameComponentConfiguration;
import com.fentaria.cosmic.CosmicComponentConfiguration.GameObjectConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameObject.HasConfiguration;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.terrain.RoadSculptorUtils;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.game.ParticleSystemFactory.ExplosionParticleGroup;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.utils.MathUtils;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains a high resolution collection of points along the plan course that can be flown along. 
 *
 */
public class WayPoints extends GameObjectBase implements HasConfiguration {

	private static final long serialVersionUID = 1L;

	public static class WayPointsConfiguration implements GameObjectConfiguration {
		private static final long serialVersionUID = 1L;

		/** Reverses the order of the generated path. */
		public boolean reversePath = false;
		
		/** Number of points the smoothed path is resampled to. */
		public int wayPointCount = 100;
		
		/**
		 * Extra padding applied to hight of node points. 
		 */
		public float pathGroundYOffset = 25;
		/**
		 * Bound of the random height jitter, applied as plus or minus this value. With the offset
		 * of 25, each point ends 10 to 40 units above the picked ground.
		 */
		public float pathGroundYNoiseMax = 15;
		
		public float longRunDot = .9f;
		public float minBalloonHeight = 10f;
		public float pathXOffsetMax = 10;
		public float deepestUmbrella = 1.5f;
		public float shalowestTentacle = 20;
		public int tentacleMaxCount = 5; 
		public int earliestTentacle = 50;
		public float shalowestMine = 10;
		public int mineMaxCount = 30;
		public int earliestMine = 20;
		public int latestMine = 97;
		
		public String goodWaypointFXTexture = "textures/buoyBoom.png";
		public String mineExplosionFXTexture = "textures/toonExplosion.png";
		public String ropeSnapFXTexture = "textures/toonExplosionBW.png";
		public String jetHitGroundFXTexture = "textures/smoke.png";
		public String levelPlan = "com.ci.pvl.levels.Level6";
		
		@Override
		public GameComponentConfiguration initializeConfig() {
			GameComponentConfiguration config = new GameComponentConfiguration(this, WayPoints.class);
			
			// Stores each particle group under an fx_ key that postLoadParticleFX reads back, so
			// the keys must match in both places.
			config.particleGroupComponentConfig = new EntityComponentConfiguration() {
				
				@Override
				public void initializeComponent(Entity entity) {
					ParticleGroupComponent pgComp = new ParticleGroupComponent();
					
					// Only the flower puff is given a texture from this configuration.
					ParticleGroup flowerExplosion = ParticleSystemFactory.makeFlowerPuffParticleFX(new Matrix(), goodWaypointFXTexture);
					pgComp.getParticleGroups().put(fx_flowerExplosion, flowerExplosion);
					flowerExplosion = ParticleSystemFactory.makeBadRingParticleFX(new Matrix());
					pgComp.getParticleGroups().put(fx_flowerRedExplosion, flowerExplosion);
					
					ParticleGroup rope = ParticleSystemFactory.makeRope();
					pgComp.getParticleGroups().put(fx_rope, rope);
					ParticleGroup ropeSnape = ParticleSystemFactory.makeRopeSnap();
					pgComp.getParticleGroups().put(fx_ropeSnap, ropeSnape);
					ParticleGroup mine = ParticleSystemFactory.makeExplosionParticleFX2();
					pgComp.getParticleGroups().put(fx_navalMineExplosion, mine);
					ParticleGroup hitGround = ParticleSystemFactory.makeGroundHitParticleFX();
					pgComp.getParticleGroups().put(fx_jetHitGround, hitGround);
					// Auto-emit is off, so the groups emit only when a play method calls them.
					pgComp.setAllAutoEmmit(false);
					entity.addComponent(pgComp);
				}
			};
			
			return config;
		}
		
		public void configure(Entity entity) {
		}

	}
	
	public static final String fx_flowerExplosion = "flowerExplosion";
	public static final String fx_navalMineExplosion = "navalMineExplosion";
	public static final String fx_flowerRedExplosion = "flowerRedExplosion";
	public static final String fx_rope = "rope";
	public static final String fx_ropeSnap = "ropeSnap";
	public static final String fx_jetHitGround = "jetHitGround";
	
	/**
	 * Static counter shared by all builds, used to give each prototype a distinct name:
	 * WayPoints_0, WayPoints_1, and so on.
	 */
	public static int factorySeed = 0;
	
	public static WayPoints buildWayPoints() {
		GameComponentConfiguration config = new WayPointsConfiguration().initializeConfig(); 
		return buildWayPoints(config);
	}
	
	public static WayPoints buildWayPoints(GameComponentConfiguration config) {
		Entity entity = config.buildPrototype("WayPoints_" + factorySeed++);
		// The cast relies on the configuration naming WayPoints.class as its game object type.
		return (WayPoints) entity.gameComponent.getGameObject();
	}

	ParticleGroup flowerExplosion, rope, ropeSnap, flowerRedExplosion, navalMine, jetHitGround;
	/**
	 * Scratch emitter matrix shared by every play method. Each method overwrites it in full before
	 * passing it to a group.
	 */
	Matrix particleFXMat = new Matrix();
	
	WayPointsConfiguration config;
	/**
	 * Transient, so Java serialization skips it. It is null until generateWayPoints runs.
	 */
	transient List<Vector3f> path;
	transient List<Vector3f> pathDirections;
	
	/**
	 * Looks up the particle FX and attaches them to the entity after loading.
	 */
	@Override
	public void postLoad() {
		postLoadParticleFX();
	}
	
	
	private void postLoadParticleFX() {
		flowerExplosion = entity.particleComponent.getParticleGroups().get(fx_flowerExplosion);
		flowerRedExplosion = entity.particleComponent.getParticleGroups().get(fx_flowerRedExplosion);
		rope = entity.particleComponent.getParticleGroups().get(fx_rope);
		ropeSnap = entity.particleComponent.getParticleGroups().get(fx_ropeSnap);
		navalMine = entity.particleComponent.getParticleGroups().get(fx_navalMineExplosion);
		// The cast makes sure this group is an ExplosionParticleGroup, which
		// playJetHitGroundExplosionFX needs for setColorScheme.
		jetHitGround = (ExplosionParticleGroup) entity.particleComponent.getParticleGroups().get(fx_jetHitGround);
		
		{
			// Each group's scene instance goes into its own child entity with a scene-graph render
			// component, so the particles draw as part of this entity.
			Entity particleEntity = new Entity("flowerExplosionFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(flowerExplosion.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
		{
			Entity particleEntity = new Entity("flowerRedExplosionFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(flowerRedExplosion.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
		
		{
			Entity particleEntity = new Entity("ropeFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(rope.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
		{
			Entity particleEntity = new Entity("ropeSnapFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(ropeSnap.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
		{
			Entity particleEntity = new Entity("navalMineExplosionFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(navalMine.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
		{
			Entity particleEntity = new Entity("jetHitGroundFX");
			RenderComponent renderComponent;
			particleEntity.addComponent(RenderComponent.class, renderComponent = new RenderComponentSceneGraph(jetHitGround.getSceneInstance()));
			entity.addEntity(particleEntity);
		}
	}

	public List<Vector3f> generateWayPoints() {
		// This sets the shared MathUtils generator to the environment's fast random, and the
		// height noise below draws from it.
		MathUtils.random = PvL.currentEnvironment.getFastRandom();
		Vector2f[] pathPointsSource = Environment.get().getRoadSculptor().pathPointsSource.points;
		
		Vector2f[] pathPoints = new Vector2f[pathPointsSource.length];
		// Converts the source points to terrain space into a new array of the same length.
		RoadSculptorUtils.toTerrainSpace(Environment.get().getTerrain(), pathPointsSource, pathPoints);

		path = new ArrayList<Vector3f>(pathPoints.length);
		int i; for(i=0; i<pathPoints.length; i++) {
			Vector2f point2D = pathPoints[i];
			Vector3f ppos = new Vector3f();
			ppos.x = point2D.x;
			// The 2D y becomes world z. Height is left for the pick.
			ppos.z = point2D.y;
			// The pick happens before the offsets, so both offsets are added to the height it
			// leaves in ppos.y.
			Environment.pick(ppos);
			ppos.y+=config.pathGroundYOffset;
			ppos.y+=MathUtils.randomFloatInRange(-config.pathGroundYNoiseMax, config.pathGroundYNoiseMax);
			path.add(ppos);
		}
		
		// Smoothing runs before the reversal, so the reversal and the headings apply to the
		// resampled points.
		smoothPathPoints();
		
		if(config.reversePath)
			Collections.reverse(path);
		
		pathDirections = new ArrayList<Vector3f>(path.size());
		for(i=0; i<path.size(); i++) {
			Vector3f legHeading = new Vector3f();
			// The first point uses the forward leg and the last uses the backward leg. Interior
			// points add the incoming and outgoing legs before normalizing. For example, legs
			// (10,0,0) and (0,0,10) give (0.707,0,0.707). At least two resampled points are
			// needed, or path.get(1) fails.
			if(i==0) {
				// First element
				legHeading.set(path.get(1));
				legHeading.sub(path.get(0));
			} else if(i == path.size() -1) {
				legHeading.set(path.get(i));
				legHeading.sub(path.get(i-1));
			} else {
				// Shared scratch vector. Its contents are overwritten here on every interior
				// point.
				Vector3f tempVec = Cosmic.scratch4;
				legHeading.set(path.get(i));
				legHeading.sub(path.get(i-1));
				
				tempVec.set(path.get(i+1));
				tempVec.sub(path.get(i));
				
				legHeading.add(tempVec);
			}
			
			legHeading.normalize();

			pathDirections.add(legHeading);
		}
		
		return path;
	}

	private void smoothPathPoints() {
		// The current points become the control points of the curve.
		Vector3f[] source = path.toArray(new Vector3f[path.size()]);
		
		CatmullRomCurve curve = new CatmullRomCurve(source);
		List<Vector3f> newPath = new ArrayList<Vector3f>();
		for(int i = 0; i<config.wayPointCount; i++) {
			Vector3f point = new Vector3f();
			// The parameter runs from 0 in steps of 1/wayPointCount but never reaches 1. With 100
			// points the last sample is at 0.99.
			curve.getPoint((float)i/config.wayPointCount, point);
			newPath.add(point);
		}
		
		path = newPath;
	}
	
	/**
	 * Three emits per call, and the good-waypoint sound always plays.
	 */
	public void playFlowerPuffFX(Matrix mat) {
		particleFXMat.set(mat);
		flowerExplosion.setEmitterMatrix(particleFXMat);
		for(int i = 0; i<3; i++)
			flowerExplosion.emitParticle();
		
		GameAudio.playSound(Sounds.WaypointGood);
	}
	
	/**
	 * Same as the flower puff but with the red ring group, and the sound is optional.
	 */
	public void playRedFlowerPuffFX(Matrix mat, boolean sound) {
		particleFXMat.set(mat);
		flowerRedExplosion.setEmitterMatrix(particleFXMat);
		for(int i = 0; i<3; i++)
			flowerRedExplosion.emitParticle();
		
		if(sound)
			GameAudio.playSound(Sounds.WaypointBad);
	}
	
	public void playRopeSnapFX(Vector3f pos, boolean sound) {
		// Only the position is kept. Rotation is reset to identity.
		particleFXMat.setIdentity();
		particleFXMat.setTranslation(pos);
		ropeSnap.setEmitterMatrix(particleFXMat);
		ropeSnap.emitParticles();
		
		if(sound)
			GameAudio.playSound(Sounds.RopeSnap);
	}
	
	public void playNavalMineExplosionFX(Vector3f pos) {
		particleFXMat.setIdentity();
		particleFXMat.setTranslation(pos);
		// Each call makes a fresh explosion group and attaches it to the environment's root scene
		// instead of this entity. It replaces the field, so the group looked up in postLoad is no
		// longer held here.
		navalMine = ParticleSystemFactory.makeExplosionParticleFX2();
		Environment.get().getRenderComponent().getRoot().addChild(navalMine.getSceneInstance());
		navalMine.setEmitterMatrix(particleFXMat);
		navalMine.emitParticles();
		
		GameAudio.playSound(Sounds.ExplosionUnderwater);
	}
	
	public void playJetHitGroundExplosionFX(Vector3f pos) {
		particleFXMat.setIdentity();
		particleFXMat.setTranslation(pos);
		jetHitGround.setEmitterMatrix(particleFXMat);
		// Below the water level the explosion uses color scheme 1, otherwise scheme 0.
		if(pos.y < Environment.get().getWaterLevel())
			((ExplosionParticleGroup)jetHitGround).setColorScheme(1);
		else
			((ExplosionParticleGroup)jetHitGround).setColorScheme(0);
		jetHitGround.emitParticles();
		
		GameAudio.playSound(Sounds.HitGround);
	}

	/**
	 * Returns the live list, not a copy. It is null before generateWayPoints.
	 */
	public List<Vector3f> getPath() {
		return path;
	}

	/** Corresponding directions for all path points. */
	public List<Vector3f> getPathDirections() {
		return pathDirections;
	}

	/**
	 * Exposes the rope group so other code can drive it.
	 */
	public ParticleGroup getRope() {
		return rope;
	}

	@Override
	public WayPointsConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void setConfiguration(Object config) {
		// The argument is cast, so anything other than a WayPointsConfiguration throws
		// ClassCastException.
		this.config = (WayPointsConfiguration) config;
	}
}
