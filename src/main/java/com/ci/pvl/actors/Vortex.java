/*
 * Drives a whirlpool that stays hidden while sleeping, rises to the water surface and grows to
 * full size once woken and ready, or spits naval mines instead when woken but not ready. When the
 * jetpack touches it while active, it takes the driver's position and drags it in timed stages:
 * down toward a sunken point, then up above the water while the end-game stats pan in. It then
 * holds the jetpack high until setPlayerReady, steers it toward a picked point, and moves on to
 * the next level near the ground. The flags active, sleeping, readyToActivate and playerReady,
 * plus the target vector, carry this state between update, colliding and the timer listeners.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.game.ModelFactory;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.utils.CosmicTimer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public class Vortex extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration {
	private static final long serialVersionUID = 1L;

	/**
	 * Appended to each built entity's name so every prototype gets a distinct name; it only ever
	 * increments.
	 */
	public static int factorySeed = 0;
	
	public static float targetPullSpeed = .05f;
	/**
	 * Units per second for both the rise toward water level and the growth of scale from 0 to 1,
	 * so at 1.0 full size is reached after one second of updates.
	 */
	public static float activationAnimationSpeed = 1.0f;
	/**
	 * Depth below water of the stage-1 pull point: with water at 0 the jetpack is dragged toward y
	 * = -5.
	 */
	public static float targetSunkenDepth = 5f;
	/**
	 * Height above water of the stage-2 pull point: with water at 0 the jetpack is lifted toward y
	 * = 35.
	 */
	public static float targetStage2Height = 35f;
	
	VortexConfiguration config;
	transient ShapeNode shapeNode;
	public transient ParticleGroup vortexParticleGroup;
    
	/**
	 * active is set when the rise reaches water level, sleeping is cleared by activate,
	 * readyToActivate is cleared in postLoad on level index 9, and playerReady is set once by
	 * setPlayerReady.
	 */
	boolean active = false;
	boolean readyToActivate = true;
	boolean sleeping = true;
	boolean playerReady = false;
	
	/**
	 * Update stops this stage once the jetpack is within 1 unit of the sunken point; each stop
	 * starts stage 2, so the stages always run in order.
	 */
	CosmicTimer pullStage1 = new CosmicTimer("Vortex_pull1", 100.5f, new CosmicTimer.CosmicTimerListenerAdapter(){
		@Override
		public void onTimerStarted(CosmicTimer timer) {
			System.out.println("Vortex - Start Stage1 - pull to sunken level");
			PvL.getLevel().getGuideArrow().clearLiveList();
			PvL.getGameUI().getFlyButton().getButton().setPannedOut();
			PvL.getGameUI().getPadButton().getButton().setPannedOut();
			PvL.getGameUI().getPadCrown().getComponent().setPannedOut();
		}
		@Override
		public void onTimerStopped(CosmicTimer timer) {
			pullStage2.startTimer();
		}
	});
	/**
	 * When stage 2 stops, update falls through to the holding branch, which lasts until
	 * setPlayerReady is called.
	 */
	CosmicTimer pullStage2 = new CosmicTimer("Vortex_pull2", 3.0f, new CosmicTimer.CosmicTimerListenerAdapter(){
		@Override
		public void onTimerStarted(CosmicTimer timer) {
			GameAudio.playSound(GameAudio.Sounds.WaypointGood);
			System.out.println("Vortex - Start Stage2 - pull to high level");
			PvL.getGameUI().setTimerText(PvL.getLevel().getLevelWinTime());
			PvL.getGameUI().getFuelMeter().getComponent().panOutIfPannedIn();
			PvL.getGameUI().getPauseButton().getComponent().panOutIfPannedIn();
			PvL.getGameUI().getGameBubbleCounterLabel().getComponent().setVisible(false);
			PvL.getGameUI().getGamePointCounterLabel().getComponent().setVisible(false);
			PvL.getGameUI().getGameBubbleCounterImage().getComponent().setVisible(false);
			PvL.getGameUI().getGamePointCounterImage().getComponent().setVisible(false);
			PvL.getGameUI().getEndGameStatsContainer().getContainer().setPannedOut();
			PvL.getGameUI().getEndGameStatsContainer().getContainer().panIn();
			PvL.getGameUI().setEndGameMenuNav();
			PvL.getLevel().getJetPack().setForceGlow(true);
		}
		@Override
		public void onTimerStopped(CosmicTimer timer) {
			GameAudio.playSound(GameAudio.Sounds.WaypointGood);
			System.out.println("Vortex - Start Stage3 - wait for player input");
		}
	});
	/**
	 * Pulses the point counter image for 3 seconds when the jetpack touches the vortex before it
	 * is active.
	 */
	CosmicTimer pointImageScaleTimer = new CosmicTimer("Vortex_PointImageScale", 3.0f, new CosmicTimer.CosmicTimerListenerAdapter(){
		@Override
		public void onTimerStarted(CosmicTimer timer) {
			PvL.getGameUI().setGamePointCounterImageScaleAnimationOn(true);
		}
		@Override
		public void onTimerStopped(CosmicTimer timer) {
			PvL.getGameUI().setGamePointCounterImageScaleAnimationOn(false);
		}
	});
	/**
	 * Render scale, starting at 0 from postLoad and clamped at 1 during the rise.
	 */
	float scale = 0f;
	/**
	 * While it runs, no mine is spawned; each spawn restarts it with a random 2 to 5 second
	 * duration.
	 */
	CosmicTimer spitMinesTimer = new CosmicTimer("Vortex spit mines");
	/**
	 * Holds the driver's drive handle position from colliding, so adding to it moves the jetpack
	 * itself; null means no capture is in progress, and it is cleared again before nextLevel.
	 */
	transient Vector3f target = null;
	/**
	 * Reused per frame instead of allocating; update overwrites scratch several times in one call.
	 */
	final Vector3f scratch = new Vector3f();
	final Vector3f scratchPos = new Vector3f();
	
	public static Vortex buildVortex(){
		return buildVortex(new VortexConfiguration().initializeConfig());
	}

	/**
	 * The name suffix comes from factorySeed, and the cast expects the configuration to build a
	 * Vortex game object.
	 */
	public static Vortex buildVortex(CosmicComponentConfiguration.GameComponentConfiguration config){
		Entity builtEntity = config.buildPrototype("Vortex_" + factorySeed++);
		return (Vortex) builtEntity.gameComponent.getGameObject();
	}
	
	@Override
	public void update(float deltaTime) {
		if (Environment.get() == null)
		{
			System.out.println("   *** ERROR - Vortex is trying to update but there is no environment available.");
			return;
		}

		// These timers advance every frame, whatever the state, so the mine cooldown and the point
		// pulse keep counting even while sleeping or active.
		spitMinesTimer.update(deltaTime);
		
		pointImageScaleTimer.update(deltaTime);
		
		float waterLevel = Environment.get().getWaterLevel();
		
		// Mines are spat only when the vortex is awake, not yet active and not ready to activate;
		// once active, this block does nothing.
		if (sleeping || active)
		{
			// do nothing
		}
		else if (readyToActivate) {
			entity.gameComponent.getPosition(scratch);
			
			// rise
			{
				// Example: speed 1 and a delta of 0.016 raise y by 0.016 per frame; on reaching
				// water level y snaps to it and active ends this branch from the next frame on.
				scratch.y += activationAnimationSpeed * deltaTime;
				if (scratch.y >= waterLevel)
				{
					scratch.y = waterLevel;
					active = true;
				}
				
				entity.gameComponent.setPosition(scratch);
			}
	
			// scale
			{
				scale += activationAnimationSpeed * deltaTime;
				if (scale > 1f)
				{
					scale = 1f;
				}
				
				entity.renderComponent.setScale(scale);
			}
		} else {
			spitMines(deltaTime);
		}
		
		// Pull logic runs only between an active collision and the hand-off to nextLevel.
		if (target != null) {
			
			// The stage timers advance only here, so they count only during a capture.
			pullStage1.update(deltaTime);
			pullStage2.update(deltaTime);
			
			// With water at 0 these are -5 and 35.
			float sunkenHeight = waterLevel - targetSunkenDepth;
			float stage2Height = waterLevel + targetStage2Height;
	
			entity.gameComponent.getPosition(scratch);
			// In the player-ready branch the offset has unit length, so this default moves the
			// jetpack 0.05 units per frame.
			float speed = .05f;
			
			if (pullStage1.isRunning()) {
				scratch.y = sunkenHeight;
				scratch.sub(target);
				// normalizeMag leaves a unit vector and returns the old length, so stage 1 moves
				// 0.05 units per frame whatever the distance.
				float distance = scratch.normalizeMag();
				if (distance < 1f)
				{
					pullStage1.stopTimer();
				}
				speed = .05f;
			}
			else if (pullStage2.isRunning()) {
				scratch.y = stage2Height;
				scratch.sub(target);
				float distance = scratch.length();
				if (distance < 2f)
				{
					pullStage2.stopTimer();
				}
				// The offset stays unnormalised, so the step is 0.0001·d²: 1 unit per frame at
				// distance 100, 0.01 at distance 10, slowing near the top.
				speed = .0001f * distance;
				
				PvL.getLevel().getJetPack().getInputHandler().moveCameraRight(deltaTime * .85f);
			}
			else {
				// Keeps easing toward the stage-2 point by 0.1% of the offset per frame while the
				// camera keeps panning.
				if (!playerReady) {
					scratch.y = stage2Height;
					scratch.sub(target);
					speed = .001f;
					
					PvL.getLevel().getJetPack().getInputHandler().moveCameraRight(deltaTime * .85f);
				}
				else {
					// Aims at the point Environment.pick writes into scratch, at unit speed before
					// the 0.05 scaling below.
					Environment.pick(scratch);
					scratch.sub(target);
					scratch.normalize();
				}
			}
			
			scratch.scale(speed);
			target.add(scratch);
			// Every captured frame multiplies the driver's velocity by 0.95, decaying leftover
			// motion against the pull.
			PvL.getLevel().getJetPack().driver.driveHandle.scaleVelocity(.95f);
			
			scratch.set(target);
			// pickEnvironment fills scratch from the jetpack's position; once the player is ready
			// and the jetpack is under 15 units above scratch.y, clearing target stops the pull so
			// nextLevel runs only once.
			Environment.get().pickEnvironment(scratch);
			if (playerReady && target.y < scratch.y + 15f){
				target = null;
				vortexParticleGroup.setAutoEmit(false);
				nextLevel();
			}
		}
	}
	
	private void spitMines(float deltaTime){
		Octopus oct = PvL.getLevel().getOctopus();
		
		// Spawns only when the octopus's sphere centre is over 100 units away, no cooldown is
		// running and the mine count is below the configured maximum.
		if (entity.collisionComponent.getBoundingSphere().center.distance(oct.getEntity().collisionComponent.getBoundingSphere().center) > 100f){
			if (!spitMinesTimer.isRunning()) {
				if (PvL.getLevel().getMinesEntity().subEntityCount() < PvL.getLevel().config.waypointsConfig.mineMaxCount){
					System.out.println("Spitting a mine!");
					spitMinesTimer.setTime(MathUtils.randomFloatInRange(2.0f, 5.0f));
					spitMinesTimer.startTimer();
					NavalMine mine = NavalMine.buildNavalMine();
					// The mine starts at the vortex centre on the water surface, and its
					// particle's current position is then moved by a random horizontal unit
					// direction plus 1 unit up.
					Vector3f pos = Cosmic.setScratch2(entity.collisionComponent.getBoundingSphere().center);
					pos.y = Environment.get().getWaterLevel();
					mine.getEntity().gameComponent.setPosition(pos);
					Vector3f direction = MathUtils.generateRandomNormalizedVectorXZOnly();
					direction.y = 1f;
					mine.getBody().getParticle().currentPosition.add(direction);
					PvL.getLevel().getMinesEntity().addEntity(mine.getEntity());
				}
			}
		}
	}
	
	public void nextLevel(){
		// level becomes the identity-matched index of the current config plus one, so index 3
		// gives 4 and transitionToLevel(4); with no match it stays 0.
		int level = 0;
		Level.LevelConfiguration levelConfig = PvL.getLevel().getConfiguration();
		for (int i = 0; i < PvL.levels.length; i++){
			if (levelConfig == PvL.levels[i].getLevelConfig()){
				level = i+1;
				break;
			}
		}

		PvL.getGameUI().getPauseButton().getComponent().setVisible(false);
		// A computed level of 9, or one at or beyond the free count when unpaid, goes back to
		// level selection instead of loading.
		if (level == 9)
			PvL.getGameUI().backToLevelSelection();
		else if (!PvL.paid && level >= PvL.free)
			PvL.getGameUI().backToLevelSelection();
		else
			PvL.getGameUI().transitionToLevel(level);
	}
	
	@Override
	public void postLoad() {
		// The radius comes from the procedural scene's bounds, and scale 0 hides the model until
		// the rise animation grows it.
		entity.collisionComponent.getBoundingSphere().setRadius(config.radius);
		entity.renderComponent.setScale(0f);
		// The cast expects the generated scene's first grandchild to be a ShapeNode.
		shapeNode = (ShapeNode) entity.renderComponent.getSceneInst().getChild(0).getChild(0);
		
		vortexParticleGroup = ParticleSystemFactory.makeWaterSpoutParticleFX();
		// Emission stays off until activate turns it on.
		vortexParticleGroup.setAutoEmit(false);
		entity.renderComponent.getSceneInst().addChild(vortexParticleGroup.getSceneInstance());
		
		// On level index 9 the vortex never rises, so once awake it spits mines instead.
		if (PvL.getCurrentLevelIndex() == 9) {
			readyToActivate = false;
		}
	}

	public void guideArrow(Particle guideArrow1, Particle guideArrow2) {
		// Places the first arrow 26 units above the water over the vortex centre and the second 10
		// units above the first.
		guideArrow1.position.set(entity.collisionComponent.getBoundingSphere().center);
		guideArrow1.position.y = Environment.get().getWaterLevel();
		guideArrow1.position.y += 26f;
		
		guideArrow2.position.set(guideArrow1.position);
		guideArrow2.position.y += 10f;
	}
	@Override
	public boolean cancelCollisionResponse(Entity en) {
		return false;
	}

	@Override
	public void colliding(CollisionComponent other) {
		// For an active vortex this runs once: it disables input, sinks the driver, starts stage
		// 1, declares the win and then turns its own collision off. Before activation it only
		// pulses the point image, unless the level is already won.
		if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack) {
			if (active) {
				JetPack jetpack = (JetPack) other.getEntity().gameComponent.getGameObject();
				jetpack.getInputHandler().setEnabled(false);
				jetpack.getJetPackDriver().sink = true;
				target = jetpack.getJetPackDriver().driveHandle.currentPosition;
				pullStage1.startTimer();
				PvL.getLevel().win();
				entity.collisionComponent.setEnabled(false);
			}
			else
			if (!PvL.getLevel().isWin())
				pointImageScaleTimer.startTimer();
		}
	}
	
	public void activate() {
		// Only the first call has an effect.
		if (sleeping) {
			sleeping = false;
			vortexParticleGroup.setAutoEmit(true);
			System.out.println("Game Event - VORTEX ACTIVATED");
		}
	}

	public boolean isReadyToActivate() {
		return readyToActivate;
	}

	public void setReadyToActivate(boolean readyToActivate) {
		this.readyToActivate = readyToActivate;
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean isSleeping(){
		return sleeping;
	}
	
	public void setPlayerReady(){
		// Ignored before a capture or once already set; after it, update steers toward the picked
		// point and the landing check can end the level.
		if (target != null && !playerReady){
			System.out.println("Vortex - Player is ready to move on.");
			playerReady = true;
			PvL.getGameUI().getEndGameStatsContainer().getContainer().setPannedOut();
			PvL.getGameUI().clearCurrentMenuNav();
			PvL.getLevel().getJetPack().setForceGlow(false);
		}
	}
	
	
	private static class VortexsProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator {
		VortexConfiguration config;
	
		public VortexsProceduralScene(VortexConfiguration config) {
			this.config = config;
		}
	
		@Override
		public Node generateProceduralScene() {
			Node vortex = ModelFactory.buildWhirlpool();
			vortex.calculateWorldBounds();
			// Writes the whirlpool's world-bound radius back into the configuration, which
			// postLoad then applies to the collision sphere.
			config.radius = vortex.getBounds().radius;
			return vortex;
		}
	}


	@Override
	public VortexConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void setConfiguration(Object config) {
		this.config = (VortexConfiguration) config;		
	}
	@Annotations.GUI_CLASS(type = Annotations.GUI_CLASS.Type.BoxLayout, BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y)
	public static class VortexConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration {
		private static final long serialVersionUID = 1L;

		public float radius;
		public float sleepingDepth = 5f;
		
		public VortexConfiguration(){
			
		}

		@Override
		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig() {
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, Vortex.class);
			config.updateComponentConfig = true;

			CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
			// Copies radius as it stands now, which is 0 on a fresh configuration until the scene
			// generator fills it in.
			cc.radius = radius;
			cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
			config.collisionComponentConfig = cc;
			
			CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
			rc.generator = new VortexsProceduralScene(this);
			config.renderComponentConfig = rc;

			return config;
		}

		public void configure(Entity entity) {
		    
		}
	}
	
	public ShapeNode getShapeNode(){
		return shapeNode;
	}
}
