/*
 * Drives a player-controlled jetpack entity each frame. The nested configuration builds the
 * entity's collision, procedural render, physics and particle components, and postLoad then wires
 * the camera, input handler, leg sub-entities and particle sub-entities onto that entity. Each
 * update burns fuel, advances a timed Catmull-Rom speed rail that pulls the drive handle along
 * level waypoints, and tests buoy life savers and nearby colliders, then runs input and the driver
 * before the ground check, effects and camera. Fuel is queued by fuelUp and moved into the tank
 * 0.01 per update, which starts the glow timer when the tank value changes. postLoad must run
 * before update, because update uses the camera, input handler and particle groups that postLoad
 * sets.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.levels.LevelPlan;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.InputComponent;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.game.GameEvents;
import com.fentaria.game.ModelFactory;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.physics.CameraBody;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.utils.CosmicTimer;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * Model : JetPackDriver 
 * View : Scene Graph Components and Sub Entity Components in the Entity Component System
 * Controller : JetPack 
 */

public class JetPack extends GameObjectBase implements JetPackFactory.HasJetPackDriver, GameComponent.CosmicCollision,
		GameComponent.CosmicPhysics, GameObject.HasConfiguration {
	private static final long serialVersionUID = 1L;

	/**
	 * Tunable settings laid out for an editor. initializeConfig turns them into component
	 * configurations, and the JetPack reads them at run time through its config field for fuel,
	 * camera and effect tuning.
	 */
	@Annotations.GUI_CLASS(BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y, type = Annotations.GUI_CLASS.Type.BoxLayout)
	public static class JetPackConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so every jetpack shares one collision radius; initializeConfig copies it into
		 * the sphere configuration.
		 */
		public static float collisionBoundsRadius = 3;
		/**
		 * Static radius used only while collisionUpdate queries nearby components; at all other
		 * times the jetpack's own sphere keeps collisionBoundsRadius.
		 */
		public static float collisionRange = 300;
		/**
		 * Static: the setter below writes this shared value, so a change through any configuration
		 * moves the camera switch height in cameraUpdate for every jetpack.
		 */
		public static float cameraAngleSwitchHeight = 20f;

		/**
		 * RGBA start and finish pairs for the two jet emitters. setJetFXColors reads the first
		 * four entries of each array, so every array needs at least four.
		 */
		public float jetFX_hoverColors_start[] = new float[] { 0.55f, 0.8f, 1.0f, 0.9f };
		public float jetFX_hoverColors_finish[] = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };
		public float jetFX_flyColors_start[] = new float[] { 0.7f, 0.8f, 1.0f, 1.0f };
		public float jetFX_flyColors_finish[] = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };
		public float jetFX_diveColors_start[] = new float[] { 0.6f, 0.5f, 0.1f, 1.0f };
		public float jetFX_diveColors_finish[] = new float[] { 0.9f, 0.8f, 0.2f, 0.0f };
		/**
		 * Passed to the CameraBody in initializeCamera.
		 */
		public float camPosInterpolationSpeed = 15f;

		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float startHeadingX, startHeadingY, startHeadingZ;
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float startLocationX, startLocationY, startLocationZ;

		/**
		 * Rest distance handed to the CameraBody when it is created.
		 */
		public float cameraDistance = 5;
		public String jetpackModel = "models/dae/waterguy2009.dae";
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.CHECKBOX)
		public boolean startOffPath = false;
		/**
		 * Copied into the physics configuration's startLocation; startHeading is given to the
		 * CameraBody instead.
		 */
		public Vector3f startLocation = new Vector3f();
		public Vector3f startHeading = new Vector3f(0, 0, 1);
		/**
		 * Physics material values, copied into the body configuration by initializeConfig.
		 */
		public float physicsMaterial_bounce = 0.0f;
		public float physicsMaterial_slide = 0.98f;
		/**
		 * Sideways offset for the jet emitters: the left jet gets the negated value and the right
		 * jet the value as it stands.
		 */
		public float jetFX_xOffset = 0.10f;
		/**
		 * Start and finish scale, passed to both jet water effects.
		 */
		public float jetFX_startScale = 0.08f;
		public float jetFX_finishScale = 0.7f;
		public float flyDoneSoundTimeFactor = 5.f;
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float inputForceY = PhysicsComponentManager.gravity.y * -40f;
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float fuelTankCapacity = 1.0f;
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float fuelBurnRate = 0.1f;
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float fuelPyramidBoost = 0.005f;
		/**
		 * The fraction of the total fuel tank that the fuel from a water
		 * bubble will add to the current fuel in the tank.
		 */
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float bubbleFuelCapacity = 0.085f;

		/** Maximum camera angle in degrees from the horizon. */
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float cameraAngleMax = 40f;
		/** Minimum camera angle in degrees from the horizon. */
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float cameraAngleMin = 15f;
		/** Angle change speed. */
		@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
		public float cameraAngleChangeScalar = 10f;

		/**
		 * Transform for the water splash effect. It is built in the particle initializer and moved
		 * every frame by particleFXUpdate while the body is in water, and it stays null until that
		 * initializer runs.
		 */
		Matrix matrixWaterSplash;

		@Override
		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig() {
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(
					this, JetPack.class);

			config.updateComponentConfig = true;

			CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
			cc.radius = collisionBoundsRadius;
			cc.response = CollisionComponentSphere.PhysicsCollisionResponse.class.getCanonicalName();
			config.collisionComponentConfig = cc;

			CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
			rc.generator = new JetPackFactory.JetPackProceduralScene(this);
			config.renderComponentConfig = rc;

			JetPackFactory.PhysicsBodyJetPackConfiguration pc = new JetPackFactory.PhysicsBodyJetPackConfiguration();
			pc.bounce = physicsMaterial_bounce;
			pc.slide = physicsMaterial_slide;
			pc.floatsOnWater = false;
			pc.gravityOn = true;
			pc.disableable = false;
			pc.startLocation.set(startLocation);

			config.physicsComponentConfig = pc;
			config.inputComponentConfig = "null"; // will be set in JetPack
													// postLoad()
			config.particleGroupComponentConfig = new CosmicComponentConfiguration.EntityComponentConfiguration() {
				@Override
				public void initializeComponent(Entity entity) {

					ParticleGroupComponent pgComp = new ParticleGroupComponent();

					Node sceneInst = entity.renderComponent.getSceneInst();

					Matrix matrixJetLeft = sceneInst.findChild("EmitterLeft").getTransform().getWorldMatrix();
					Matrix matrixJetRight = sceneInst.findChild("EmitterRight").getTransform().getWorldMatrix();
					Matrix matrixAttractor = sceneInst.findChild("Attractor").getTransform().getWorldMatrix();
					Matrix matrixSmokeAndDirt = sceneInst.findChild("JetPackModel").getTransform().getWorldMatrix();
					// Kept on the configuration rather than in a local, so that particleFXUpdate
					// can reposition the splash later.
					matrixWaterSplash = new Matrix();
					// the splash is flipped upside down
					matrixWaterSplash.buildRotationX((float) Math.toRadians(180));

					ParticleGroup left = ParticleSystemFactory.makeJetFXWater(jetFX_startScale, jetFX_finishScale,
							matrixJetLeft, -jetFX_xOffset);
					ParticleGroup right = ParticleSystemFactory.makeJetFXWater(jetFX_startScale, jetFX_finishScale,
							matrixJetRight, jetFX_xOffset);
					ParticleGroup jetFXAttractor = ParticleSystemFactory.makeJetAttractorFX(matrixAttractor);
					ParticleGroup jetFXStun = ParticleSystemFactory.makeStunParticleFX(matrixSmokeAndDirt);
					ParticleGroup dirtFX = ParticleSystemFactory.makeDirtParticleFX(matrixSmokeAndDirt);
					ParticleGroup waterFX = ParticleSystemFactory.makeWaterSplashParticleFX(matrixWaterSplash);
					// These fx_ keys must match the ones postLoadParticleFX uses to fetch the
					// groups back.
					pgComp.getParticleGroups().put(fx_jetLeft, left);
					pgComp.getParticleGroups().put(fx_jetRight, right);
					pgComp.getParticleGroups().put(fx_jetAttractor, jetFXAttractor);
					pgComp.getParticleGroups().put(fx_jetStun, jetFXStun);
					pgComp.getParticleGroups().put(fx_jetDirt, dirtFX);
					pgComp.getParticleGroups().put(fx_waterSplash, waterFX);

					// No group emits on its own; particleFXUpdate switches each one on or off
					// every frame.
					pgComp.setAllAutoEmmit(false);
					entity.addComponent(pgComp);
				}
			};

			return config;
		}

		public void configure(Entity entity) {
		}

		public float getStartHeadingX() {
			return startHeadingX;
		}

		public void setStartHeadingX(float startHeadingX) {
			this.startHeadingX = startHeadingX;
		}

		public float getStartHeadingY() {
			return startHeadingY;
		}

		public void setStartHeadingY(float startHeadingY) {
			this.startHeadingY = startHeadingY;
		}

		public float getStartHeadingZ() {
			return startHeadingZ;
		}

		public void setStartHeadingZ(float startHeadingZ) {
			this.startHeadingZ = startHeadingZ;
		}

		public float getStartLocationX() {
			return startLocationX;
		}

		public void setStartLocationX(float startLocationX) {
			this.startLocationX = startLocationX;
		}

		public float getStartLocationY() {
			return startLocationY;
		}

		public void setStartLocationY(float startLocationY) {
			this.startLocationY = startLocationY;
		}

		public float getStartLocationZ() {
			return startLocationZ;
		}

		public void setStartLocationZ(float startLocationZ) {
			this.startLocationZ = startLocationZ;
		}

		public boolean getStartOffPath() {
			return startOffPath;
		}

		public void setStartOffPath(boolean startOffPath) {
			this.startOffPath = startOffPath;
		}

		public float getFuelPyramidBoost() {
			return fuelPyramidBoost;
		}

		public void setFuelPyramidBoost(float fuelPyramidBoost) {
			this.fuelPyramidBoost = fuelPyramidBoost;
		}

		public float getBubbleFuelCapacity() {
			return bubbleFuelCapacity;
		}

		public void setBubbleFuelCapacity(float bubbleFuelCapacity) {
			this.bubbleFuelCapacity = bubbleFuelCapacity;
		}

		public float getCamPosInterpolationSpeed() {
			return camPosInterpolationSpeed;
		}

		public void setCamPosInterpolationSpeed(float interpolationSpeed) {
			this.camPosInterpolationSpeed = interpolationSpeed;
		}

		public float getCameraAngleChangeScalar() {
			return cameraAngleChangeScalar;
		}

		public void setCameraAngleChangeScalar(float cameraAngleChangeScalar) {
			this.cameraAngleChangeScalar = cameraAngleChangeScalar;
		}

		public float getCameraAngleMax() {
			return cameraAngleMax;
		}

		public void setCameraAngleMax(float cameraAngleMax) {
			this.cameraAngleMax = cameraAngleMax;
		}

		public float getCameraAngleMin() {
			return cameraAngleMin;
		}

		public void setCameraAngleMin(float cameraAngleMin) {
			this.cameraAngleMin = cameraAngleMin;
		}

		public float getCameraAngleSwitchHeight() {
			return cameraAngleSwitchHeight;
		}

		public void setCameraAngleSwitchHeight(float cameraAngleSwitchHeight) {
			JetPackConfiguration.cameraAngleSwitchHeight = cameraAngleSwitchHeight;
		}

		public float getCameraDistance() {
			return cameraDistance;
		}

		public void setCameraDistance(float cameraDistance) {
			this.cameraDistance = cameraDistance;
		}

		public float getFlyDoneSoundTimeFactor() {
			return flyDoneSoundTimeFactor;
		}

		public void setFlyDoneSoundTimeFactor(float flyDoneSoundTimeFactor) {
			this.flyDoneSoundTimeFactor = flyDoneSoundTimeFactor;
		}

		public float getFuelBurnRate() {
			return fuelBurnRate;
		}

		public void setFuelBurnRate(float fuelBurnRate) {
			this.fuelBurnRate = fuelBurnRate;
		}

		public float getFuelTankCapacity() {
			return fuelTankCapacity;
		}

		public void setFuelTankCapacity(float fuelTankCapacity) {
			this.fuelTankCapacity = fuelTankCapacity;
		}

		public float getInputForceY() {
			return inputForceY;
		}

		public void setInputForceY(float inputForceY) {
			this.inputForceY = inputForceY;
		}

		public float[] getJetFX_diveColors_finish() {
			return jetFX_diveColors_finish;
		}

		public void setJetFX_diveColors_finish(float[] jetFX_diveColors_finish) {
			this.jetFX_diveColors_finish = jetFX_diveColors_finish;
		}

		public float[] getJetFX_diveColors_start() {
			return jetFX_diveColors_start;
		}

		public void setJetFX_diveColors_start(float[] jetFX_diveColors_start) {
			this.jetFX_diveColors_start = jetFX_diveColors_start;
		}

		public float getJetFX_finishScale() {
			return jetFX_finishScale;
		}

		public void setJetFX_finishScale(float jetFX_finishScale) {
			this.jetFX_finishScale = jetFX_finishScale;
		}

		public float[] getJetFX_flyColors_finish() {
			return jetFX_flyColors_finish;
		}

		public void setJetFX_flyColors_finish(float[] jetFX_flyColors_finish) {
			this.jetFX_flyColors_finish = jetFX_flyColors_finish;
		}

		public float[] getJetFX_flyColors_start() {
			return jetFX_flyColors_start;
		}

		public void setJetFX_flyColors_start(float[] jetFX_flyColors_start) {
			this.jetFX_flyColors_start = jetFX_flyColors_start;
		}

		public float[] getJetFX_hoverColors_finish() {
			return jetFX_hoverColors_finish;
		}

		public void setJetFX_hoverColors_finish(float[] jetFX_hoverColors_finish) {
			this.jetFX_hoverColors_finish = jetFX_hoverColors_finish;
		}

		public float[] getJetFX_hoverColors_start() {
			return jetFX_hoverColors_start;
		}

		public void setJetFX_hoverColors_start(float[] jetFX_hoverColors_start) {
			this.jetFX_hoverColors_start = jetFX_hoverColors_start;
		}

		public float getJetFX_startScale() {
			return jetFX_startScale;
		}

		public void setJetFX_startScale(float jetFX_startScale) {
			this.jetFX_startScale = jetFX_startScale;
		}

		public float getJetFX_xOffset() {
			return jetFX_xOffset;
		}

		public void setJetFX_xOffset(float jetFX_xOffset) {
			this.jetFX_xOffset = jetFX_xOffset;
		}

		public String getJetpackModel() {
			return jetpackModel;
		}

		public void setJetpackModel(String jetpackModel) {
			this.jetpackModel = jetpackModel;
		}

		public float getPhysicsMaterial_bounce() {
			return physicsMaterial_bounce;
		}

		public void setPhysicsMaterial_bounce(float physicsMaterial_bounce) {
			this.physicsMaterial_bounce = physicsMaterial_bounce;
		}

		public float getPhysicsMaterial_slide() {
			return physicsMaterial_slide;
		}

		public void setPhysicsMaterial_slide(float physicsMaterial_slide) {
			this.physicsMaterial_slide = physicsMaterial_slide;
		}

	}

	/**
	 * Keys shared by the particle component's map and the names of the FX_ sub-entities.
	 */
	public static final String fx_jetRight = "jetpack_emitterRight";
	public static final String fx_jetLeft = "jetpack_emitterLeft";
	public static final String fx_jetAttractor = "jetpack_magnetAttractor";
	public static final String fx_jetStun = "jetpack_smoke";
	public static final String fx_jetDirt = "jetpack_dirt";
	public static final String fx_waterSplash = "waterSplash";

	/**
	 * Incremented on each build, so entity names run JetPack_0, JetPack_1 and so on. It is static,
	 * so the count spans all jetpacks.
	 */
	public static int factorySeed = 0;

	/**
	 * Holds the handles, the legs and the engine mode; update calls its update after the input
	 * handler.
	 */
	JetPackFactory.JetPackDriver driver = new JetPackFactory.JetPackDriver();

	/**
	 * Particle groups fetched from the particle component in postLoadParticleFX; they are null
	 * before postLoad.
	 */
	ParticleGroup jetRight, jetLeft;
	ParticleGroup jetAttractor;
	ParticleGroup jetStun;
	ParticleGroup jetDirt;
	ParticleGroup waterSplash;
	JetPackConfiguration config;

	/**
	 * When true, fuelUpdate burns nothing and setFuelEmpty does nothing.
	 */
	boolean unlimitedFuel = false;
	/**
	 * Waypoint index of the current speed rail, -1 before the first call. speedRail compares
	 * against it so that repeat calls for the same path are ignored while the rail runs.
	 */
	int speedRailPathStartIndex = -1;

	/**
	 * Squared distance that setDistance keeps from the rail target. speedRail seeds it, and
	 * speedRailUpdate recomputes it every frame.
	 */
	float speedRailTargetDistanceSqr;
	float fuel;
	/**
	 * Camera pitch in degrees. It starts at 0 and cameraUpdate adjusts it every frame.
	 */
	float cameraAngle;

	/**
	 * While this timer runs, the body's constant force is switched off; stopping the timer
	 * switches it back on. isSpeedRail, isGlowing and isStretching all read its state.
	 */
	CosmicTimer speedRailTimer = new CosmicTimer("Jetpack_SpeedRail", 1, new CosmicTimer.CosmicTimerListenerAdapter() {
		@Override
		public void onTimerStarted(CosmicTimer timer) {
			getBody().setConstantForceOn(false);
		}

		@Override
		public void onTimerStopped(CosmicTimer timer) {
			getBody().setConstantForceOn(true);
		}
	});

	/**
	 * tracks time used to animate the fuel tank after picking up fuel.
	 */
	CosmicTimer fuelAnimationTimer = new CosmicTimer("Jetpack_fuelUVAnimation", 1f, new CosmicTimer.CosmicTimerListener() {
		@Override
		public void onTimerStarted(CosmicTimer timer) {
			// Starting the timer shows the fast meter animation and lights the last pyramid picked
			// up. Stopping it reverts both and forgets the pyramid.
			PvL.getGameUI().fuelMeterFastUVAnimation();
			if (pyramid != null) {
				ModelFactory.setPyramidAppearance(pyramid, true, true);
			}
		}

		@Override
		public void onTimerRestarted(CosmicTimer timer) {
		}

		@Override
		public void onTimerStopped(CosmicTimer timer) {
			PvL.getGameUI().fuelMeterSlowUVAnimation();
			if (pyramid != null) {
				ModelFactory.setPyramidAppearance(pyramid, true, false);
				pyramid = null;
			}
		}
	});

	/**
	 * Last pyramid picked up. It stays set until the fuel animation timer stops, and while set it
	 * also holds back the dirt effect.
	 */
	transient ShapeNode pyramid = null;

	/**
	 * Set by a hard landing while diving or in shallow water; the next onExplosionPush consumes
	 * it.
	 */
	boolean groundSlam = false;
	/**
	 * Keeps isGlowing true even when neither timer runs.
	 */
	boolean forceGlow = false;
	/**
	 * Each blocker limits how often its own event is posted, so explosion, buoy-hit and dirt
	 * events are throttled separately with the same interval.
	 */
	GameEvents.PostFireRateBlocker explosionPostBlocker = new GameEvents.PostFireRateBlocker(500000000L);
	GameEvents.PostFireRateBlocker hitBuoyPostBlocker = new GameEvents.PostFireRateBlocker(500000000L);
	GameEvents.PostFireRateBlocker dirtPostBlocker = new GameEvents.PostFireRateBlocker(500000000L);

	/**
	 * True while the body stays in water, so the splash sound plays once per entry.
	 */
	boolean waterSplashed = false;

	/**
	 * Sphere of radius 2 built in postLoad; it is recentered on the top handle before each catch
	 * test.
	 */
	SphereBounds lifeSaverCatcher = null;
	Vector3f lifeSaverPos = new Vector3f();

	/**
	 * Fuel queued by fuelUp but not yet in the tank, held between 0 and the tank capacity.
	 */
	float fuelFunnel = 0;

	/**
	 * Transient, so Java serialization skips these; postLoad builds them.
	 */
	transient CameraBody camera = null;
	transient JetPackInputImpl inputHandler = null;
	transient Node shield = null;
	/**
	 * Set once speedRailBalloonUpdate comes within horizontal range of a balloon, and cleared
	 * whenever a rail starts or stops.
	 */
	boolean balloonGrab = false;

	/**
	 * Curve for the current rail. speedRail builds it, and speedRailUpdate samples it only while
	 * the timer runs.
	 */
	CatmullRomCurve speedCurve = null;
	Vector3f speedRailTargetPos = new Vector3f();
	/**
	 * Reused by checkLifeSaverBounds, first as scratch for the pull vector and then as a copy of
	 * the catch point.
	 */
	Vector3f lifeSaverPosDebug = new Vector3f();

	/**
	 * Every construction resets the game UI's fuel meter to its slow animation.
	 */
	public JetPack() {
		PvL.getGameUI().fuelMeterSlowUVAnimation();
	}

	/**
	 * Builds the jetpack from a fresh default configuration.
	 */
	public static JetPack buildJetPack() {
		return buildJetPack(new JetPackConfiguration().initializeConfig());
	}

	/**
	 * Builds a prototype entity under a unique name and returns its game object cast to JetPack,
	 * so the configuration must name this class.
	 */
	public static JetPack buildJetPack(CosmicComponentConfiguration.GameComponentConfiguration config) {
		Entity builtEntity = config.buildPrototype("JetPack_" + (factorySeed++));
		return (JetPack) builtEntity.gameComponent.getGameObject();
	}

	/**
	 * Finishes setup once the entity exists. The driver is initialized first because the camera
	 * tracks driver.topHandle. The shield is found and hidden, the legs are cut out of the main
	 * scene and rebuilt as sub-entities, and the particle fields are filled before update needs
	 * them. The engine starts in HoverHigh, and the tank is filled at once rather than queued.
	 */
	@Override
	public void postLoad() {
		driver.initialize(getBody());

		// initialize the camera before the input
		initializeCamera();
		// ---- Setup input
		inputHandler = new JetPackInputImpl();
		// The handler is given this jetpack and then installed on the entity's input component,
		// taking the place of the placeholder from initializeConfig.
		inputHandler.setJetPack(this);
		entity.getComponent(InputComponent.class).setInputHandler(inputHandler);

		// ---- turn off shield
		shield = entity.renderComponent.getSceneInst().findChild("Shield");
		shield.setRenderStop(true);

		// ---- prune the legs off the main scene
		Node leftLegNode = entity.renderComponent.getSceneInst().findChild("LeftLeg");
		// Detached from the main scene so each leg is drawn through its own sub-entity instead.
		leftLegNode.removeFromParent();
		Node rightLegNode = entity.renderComponent.getSceneInst().findChild("RightLeg");
		rightLegNode.removeFromParent();
		// ---- initialize the legs entities
		initializeLegs(leftLegNode, rightLegNode);

		postLoadParticleFX();

		driver.setEngineMode(JetPackFactory.Engine.HoverHigh);
		setFuelFull();

		// initialize collision related members
		lifeSaverCatcher = new SphereBounds(driver.topHandle.currentPosition, 2);
	}

	/**
	 * Creates the CameraBody that follows driver.topHandle at cameraDistance and starts at the
	 * maximum angle, with a sphere radius of 1 and a ground height of 2. It then hands the camera
	 * to the main camera behavior.
	 */
	private void initializeCamera() {
		float sphereRadius = 1;
		camera = new CameraBody(null, null, sphereRadius, config.cameraDistance, config.cameraAngleMax,
				driver.topHandle, config.startHeading);
		camera.setCamPosInterpolationSpeed(config.camPosInterpolationSpeed);
		camera.setGroundHeight(2); // initial ground height
		setCamera();
	}

	/**
	 * Links the first-person main camera to this body's camera position and track particle. Any
	 * other kind of main camera only produces a message on standard output.
	 */
	public void setCamera() {
		if (CameraBehavior.getMainCamera() instanceof CameraBehaviorFirstPerson) {
			((CameraBehaviorFirstPerson) CameraBehavior.getMainCamera()).setTracking(camera.getCameraPos(), camera
					.getTrackParticle().currentPosition, null);
		} else {
			System.out.println("   *** ERROR *** Jetpack setCamera failed");
		}
	}

	/**
	 * Each leg node becomes the render component of a new sub-entity, which is stored on the
	 * driver and added under the jetpack entity.
	 */
	private void initializeLegs(Node left, Node right) {
		// ---- initialize the legs
		// make subpart leftLeg, rightLeg as sub entities off our main entity
		// with renderComponents made from the model nodes
		driver.leftLeg = new Entity("Left Leg");
		RenderComponentSceneGraph rcL = new RenderComponentSceneGraph(left);
		driver.leftLeg.addComponent(RenderComponent.class, rcL);
		entity.addEntity(driver.leftLeg);

		driver.rightLeg = new Entity("Right Leg");
		RenderComponentSceneGraph rcR = new RenderComponentSceneGraph(right);
		driver.rightLeg.addComponent(RenderComponent.class, rcR);
		entity.addEntity(driver.rightLeg);
	}

	/**
	 * Fetches the six groups by their fx_ keys and gives each scene instance its own sub-entity,
	 * so the effects render as children of the jetpack entity.
	 */
	private void postLoadParticleFX() {
		// ---- get particle groups that were built in the
		// particleGroupComponentConfig config object
		jetRight = entity.particleComponent.getParticleGroups().get(fx_jetRight);
		jetLeft = entity.particleComponent.getParticleGroups().get(fx_jetLeft);
		jetAttractor = entity.particleComponent.getParticleGroups().get(fx_jetAttractor);
		jetStun = entity.particleComponent.getParticleGroups().get(fx_jetStun);
		jetDirt = entity.particleComponent.getParticleGroups().get(fx_jetDirt);
		waterSplash = entity.particleComponent.getParticleGroups().get(fx_waterSplash);

		addParticleFXSubEntity(fx_jetRight, jetRight.getSceneInstance());
		addParticleFXSubEntity(fx_jetLeft, jetLeft.getSceneInstance());
		addParticleFXSubEntity(fx_jetAttractor, jetAttractor.getSceneInstance());
		addParticleFXSubEntity(fx_jetStun, jetStun.getSceneInstance());
		addParticleFXSubEntity(fx_jetDirt, jetDirt.getSceneInstance());
		addParticleFXSubEntity(fx_waterSplash, waterSplash.getSceneInstance());
	}

	/**
	 * Sub-entity names are the key prefixed with FX_, for example FX_waterSplash.
	 */
	private void addParticleFXSubEntity(String name, SceneInstance sceneInst) {
		Entity particleEntity;
		particleEntity = new Entity("FX_" + name);
		RenderComponentSceneGraph rcsg = new RenderComponentSceneGraph(sceneInst);
		particleEntity.addComponent(RenderComponent.class, rcsg);
		entity.addEntity(particleEntity);
	}

	/**
	 * Runs once per frame. Without an environment it removes the game, clears textures and exits
	 * the process. Otherwise the order matters: fuel and the speed rail move state first, and the
	 * buoy and collision tests react to current positions. Input then sets what the driver does,
	 * and the ground check, effects, camera and level attractor read the result. Queued fuel moves
	 * into the tank last, one sip per call.
	 */
	@Override
	public void update(float deltaTime) {
		if (Environment.get() == null) {
			System.out.println("   *** ERROR - Jetpack is trying to update but there is no environment available. "
					+ entity.getName());
			PvL.getGame().removeFromParent();
			TextureManager.clear();
			Cosmic.exit();
			System.exit(0);
		} else {
			fuelUpdate(deltaTime);
			speedRailUpdate(deltaTime);
			lifeSaverCollisionUpdate();
			collisionUpdate();

			inputHandler.update(deltaTime);
			driver.update(deltaTime);

			// Stop the body if the top has sunk below the ground
			Vector3f top = getBody().particles.get(3).currentPosition;
			Vector3f groundPoint = Cosmic.setScratch1(top); // make a copy to
															// have around
			Environment.get().pickEnvironment(groundPoint);
			// Only the copy was given to pickEnvironment, so the particle's own position is left
			// alone and only the copy's Y is compared here.
			if (top.y < groundPoint.y) {
				getBody().stop();
			}

			particleFXUpdate();
			cameraUpdate(deltaTime);

			// The level's attractor follows the top handle every frame.
			PvL.getLevel().setAttractorLocation(driver.topHandle.currentPosition);

			// fuel animations
			fuelAnimationTimer.update(deltaTime);
			// Moves 0.01 from the funnel into the tank per call, so 0.3 queued takes 30 calls.
			// Because fuelUp clamps the funnel at zero, a smaller remainder still adds a full sip.
			if (fuelFunnel > 0) {
				float sip = 0.01f;
				fuelUp(-sip);
				addFuel(sip);
			}
		}
	}

	/**
	 * 
	 * @param deltaTime
	 * @see JetPack#speedRail(int, int, GameObjectBase)
	 */
	private void speedRailUpdate(float deltaTime) {
		// The timer is ticked first, so the curve is sampled at the updated time counter.
		speedRailTimer.update(deltaTime);

		if (speedRailTimer.isRunning()) {

			// Samples the curve at the timer's counter into speedRailTargetPos.
			speedCurve.getPoint(speedRailTimer.getTimeCounter(), speedRailTargetPos);

			/** Offset the buoy point such that the PLAYER will be under the surface of the water. */
			float surfaceHeightOffset = -8f;
			// When the rail's next object is a Buoy that does not float, the target is lowered by
			// 8 units. A floating buoy or a null next leaves the target as sampled.
			float offset = 0;
			if (next != null) {
				if (!((Buoy) next).config.floatsOnWater) {
					offset = surfaceHeightOffset;
				} 
			}
			speedRailTargetPos.y += offset; 
			
			float c = 0.9f; // controls how fast we can go through the points
			// Keeping 0.9 of the current squared gap makes setDistance close (1-0.9)/(1+0.9),
			// about 5.3% of the gap, every frame whatever its size. For example, a squared gap of
			// 10 gives a target of 9.
			speedRailTargetDistanceSqr = c * driver.driveHandle.currentPosition.distanceSquared(speedRailTargetPos);
			// hard limit on how close we can get to any point the jetpack is
			// interpolating to as distance is decreased to zero the resulting
			// velocity value reduces as well and the whole system stops
			if (speedRailTargetDistanceSqr < 0.1f) {
				speedRailTargetDistanceSqr = 0.1f;
			}
			// will apply this distance to move the player body such that it is *that* distance from the point
			setDistance(driver.driveHandle, speedRailTargetPos, speedRailTargetDistanceSqr);
		}
	}

	/**
	 * 
	 * @param particle
	 *            Which particle will be moved to the correct location via this algorithm.
	 * @param targetPoint
	 *            The point in the world we want to be a certain distance from
	 * @param distanceSqr  
	 *            The distance to maintain.
	 */
	private void setDistance(VerletParticle particle, Vector3f targetPoint, float distanceSqr) {
		// Scaling the delta by d/(|v|²+d) - 0.5 and then by -2 gives a net factor of
		// (|v|²-d)/(|v|²+d). The factor is zero when the squared gap equals d, moves toward the
		// target when the gap is larger, and moves away when it is smaller. previousPosition is
		// reset before the move, so the difference between the two positions is exactly this step
		// when getVelocity is read and passed to dislocate. velocity reuses Cosmic.scratch4 after
		// vDelta is finished.
		Vector3f vDelta = Cosmic.scratch4, vPoint1 = targetPoint, vPoint2 = particle.currentPosition;

		// ---- Find the vector that expresses the delta (if desired)
		vDelta.set(vPoint1);
		vDelta.sub(vPoint2);

		// ---- Calc the distance error
		vDelta.scale((distanceSqr / (vDelta.dot(vDelta) + distanceSqr)) - 0.5f);

		// ---- Apply the scalar to the delta vector, then use it to adjust the
		// position
		vDelta.scale(-2);
		particle.previousPosition.set(particle.currentPosition);
		particle.moveCurrentPosition(vDelta);

		Vector3f velocity = Cosmic.scratch4;
		particle.getVelocity(velocity);
		getBody().dislocate(velocity);
	}

	/**
	 * Moves to come closer to the balloon of the given buoy.
	 * 
	 * @param buoy
	 * @param deltaTime
	 * @return <b>false</b> if the balloon is out of horizontal range and was
	 *         not grabbed yet, otherwise <b>true</b>.
	 */
	private boolean speedRailBalloonUpdate(Buoy buoy, float deltaTime) {
		// First compares horizontal positions only, with both Y values zeroed. Farther than 10
		// units with no grab yet returns false without moving. Once in range, balloonGrab stays
		// set and the full 3D offset drives the move. normalizeMag is used here as returning the
		// length while leaving the unit direction, so a negative scale steps toward the target;
		// with strength 3 and deltaTime 0.02 that is 0.06 units per frame.
		boolean result = true;
		Vector3f jetpackPos = Cosmic.scratch1, targetPos = Cosmic.scratch2;

		jetpackPos.set(driver.driveHandle.currentPosition);
		targetPos.set(buoy.getBalloonParticle().currentPosition);
		jetpackPos.y = 0;
		targetPos.y = 0;
		jetpackPos.sub(targetPos);
		float range = jetpackPos.normalizeMag();

		if (range > 10f && !balloonGrab) {
			result = false;
		} else {
			if (!balloonGrab) {
				balloonGrab = true;
			}
			// Reloads the full positions, because the horizontal test overwrote both vectors.
			jetpackPos.set(driver.driveHandle.currentPosition);
			targetPos.set(buoy.getBalloonParticle().currentPosition);

			/* Surface buoys are targeted surfaceDepth below the water level. */
			if (buoy.config.lmark.surface) {
				targetPos.y = Environment.get().getWaterLevel() - buoy.config.lmark.surfaceDepth;
			}

			/* Is the distance below half a unit? */
			jetpackPos.sub(targetPos);
			float distance = jetpackPos.normalizeMag();
			float epsilon = 0.5f;
			float speedRailStrength = 3f;
			// Within 0.5 units the rail ends.
			if (distance < epsilon) {
				System.out.println("stop speedrail - distance " + distance);
				stopSpeedRail();
			} else if (!buoy.balloonReleased && !buoy.isTriggeredReleaseTimer()) {
				jetpackPos.scale(-speedRailStrength * deltaTime);
				driver.driveHandle.currentPosition.add(jetpackPos);
			} else if (buoy.balloonReleased || buoy.isTriggeredReleaseTimer()) {
				if (driver.driveHandle.currentPosition.y > buoy.getBalloonParticle().currentPosition.y) {
					// player has risen above the balloon
					if (driver.driveHandle.currentPosition.y > buoy.getBalloonParticle().currentPosition.y + 20) {
						// player has overshot and is flying away from
						// balloon
						System.out.println("stop speedrail - overshoot");
						stopSpeedRail();
					} else {
						jetpackPos.scale(-deltaTime);
						driver.driveHandle.currentPosition.add(jetpackPos);
					}
				} else {
					jetpackPos.scale(-speedRailStrength * deltaTime);
					driver.driveHandle.currentPosition.add(jetpackPos);
				}
			}
		}

		return result;

	}

	/**
	 * 
	 * @param speedRailPathIndex
	 *            The index value used to look up the curve points.
	 * @param speedRailLength
	 *            The number of waypoints the curve follows.
	 * @param next
	 *            The current target GameObjectBase, we will check for and use
	 *            balloon pos if active as the last point of the curve.
	 * @see CatmullRomCurve
	 */
	public void speedRail(int speedRailPathIndex, int speedRailLength, GameObjectBase next) {
		// A call is ignored while a rail runs on the same start index, so repeated triggers from
		// one waypoint do not restart it. A new index or an idle timer rebuilds the curve.
		if (!speedRailTimer.isRunning() || speedRailPathStartIndex != speedRailPathIndex) {
			speedRailPathStartIndex = speedRailPathIndex;
			this.next = next;

			// The body is stopped and the drive handle keeps 1% of its velocity before the curve
			// takes over.
			getBody().stop();
			getJetPackDriver().driveHandle.scaleVelocity(0.01f); // lessen the
																	// current
																	// velocity

			// ---- Calculate the spline curve points
			List<Vector3f> path = PvL.getLevel().getWaypoints().getPath();
			// One slot for the start position plus speedRailLength waypoints, and one more if the
			// target buoy still shows its balloon.
			int curveLength = speedRailLength + 1;

			/** does the next buoy still have its balloon? */
			boolean balloon = false;
			if (next != null && ((Buoy) next).getBalloon().isEnabled()) {
				balloon = true;
			}
			if (balloon) {
				curveLength++;
			}

			// ---- initialize the interpolation point array
			Vector3f[] curve = new Vector3f[curveLength];

			// ---- the curve should start where the jetpack stands currently
			curve[0] = getBody().particles.get(2).currentPosition;

			// ---- fill in the interpolation points from the waypoints
			// collection
			for (int pointIndex = 1; pointIndex < curveLength; pointIndex++) {
				// Indices past the end repeat the last waypoint. For example, start 5, length 3
				// and a 7-point path give path points 6, 6 and 6 after the jetpack's own position.
				if (speedRailPathStartIndex + pointIndex < path.size()) {
					curve[pointIndex] = path.get(speedRailPathStartIndex + pointIndex);
				} else {
					curve[pointIndex] = path.get(path.size() - 1); // last
																	// point in
																	// path
				}
			}

			// ---- end the curve on the balloon
			if (balloon) {
				// The balloon overwrites the final slot, which the loop had filled from the path.
				curve[curveLength - 1] = ((Buoy) next).getBalloonParticle().currentPosition;
			}

			// ---- prepare the interpolation data
			speedCurve = new CatmullRomCurve(curve);

			// The timer runs to 1.0 with a time scale of 1/(0.4 × points). Six points give about
			// 0.417, so longer curves advance the counter more slowly.
			speedRailTimer.setTime(1.0f);
			speedRailTimer.setTimeScale(1.0f / (curveLength * 0.4f));
			speedRailTimer.startTimer();
			// Cleared so the next balloon approach starts again from the horizontal range test.
			balloonGrab = false;

			Vector3f firstPoint = Cosmic.scratch3;
			speedCurve.getPoint(0, firstPoint);
			// Seeds the target distance with the squared gap between the drive handle and the
			// curve's first point, which is body particle 2's position. speedRailUpdate replaces
			// the value on the next frame.
			float distanceSqrToCurve = driver.driveHandle.currentPosition.distanceSquared(firstPoint);
			float ringGRabRange = distanceSqrToCurve;
			speedRailTargetDistanceSqr = ringGRabRange;

		}
	}

	/**
	 * Acts only while the rail runs. Stopping the timer restores the body's constant force through
	 * the timer listener.
	 */
	private void stopSpeedRail() {
		if (speedRailTimer.isRunning()) {
			speedRailTimer.stopTimer();
			balloonGrab = false;
		}
	}

	public boolean isSpeedRail() {
		return speedRailTimer.isRunning();
	}

	/**
	 * True during a rail, during the fuel animation, or whenever forceGlow is set.
	 */
	public boolean isGlowing() {
		return speedRailTimer.isRunning() || fuelAnimationTimer.isRunning() || forceGlow;
	}

	public boolean isStretching() {
		return speedRailTimer.isRunning();
	}

	/**
	 * @param pyramid
	 *            The last pyramid picked up, used to restore it when pyramid
	 *            glow fx ends.
	 */
	public void pyramid(ShapeNode pyramid) {
		// Stored for the fuel animation listener, which lights the pyramid on start and restores
		// and clears it on stop.
		this.pyramid = pyramid;
		// The timer length is set here. The timer starts when queued fuel actually changes the
		// tank, or at once if the tank is already full.
		setFuelAnimationPyramidTime();
		if (isFuelFull()) {
			fuelAnimationTimer.startTimer();
		}
		// Queued, so the boost reaches the tank through update's sips; with a full tank, addFuel's
		// clamp discards it.
		fuelUp(config.fuelPyramidBoost); // bonus boost
	}

	/**
	 * Walks every sub-entity of the level's waypoints entity and tests those whose game object is
	 * a Buoy. Nothing happens when the level has no waypoints.
	 */
	private void lifeSaverCollisionUpdate() {
		if (PvL.getLevel().getWaypoints() != null) {
			Entity waypoints = PvL.getLevel().getWaypoints().getEntity();
			for (int i = 0; i < waypoints.subEntityCount(); i++) {
				Entity buoyEntity = waypoints.getEntity(i);
				if (buoyEntity.gameComponent != null) {
					GameObject gameObj = buoyEntity.gameComponent.getGameObject();
					/*
					 * Check the lifesaver balloon, the part we actually grab.
					 * Release it if we do.
					 */
					if (gameObj instanceof Buoy) {
						checkLifeSaverBounds((Buoy) gameObj);
					}
				}
			}
		}
	}

	/**
	 * Queries with the wide range, restores the real radius, then runs the jetpack's own check
	 * against each hit. It skips itself and any component that is disabled, not collidable, or
	 * flagged as a collision-manager exception. With the default radius of 3, the query briefly
	 * uses 300.
	 */
	private void collisionUpdate() {
		/*
		 * Temporarily boost the jetpack's radius to collisionRange for the
		 * bounds query.
		 */
		float temp = entity.collisionComponent.getBoundingSphere().radius;
		entity.collisionComponent.getBoundingSphere().radius = JetPackConfiguration.collisionRange;

		List<CollisionComponent> list = CollisionComponentManager.inst.checkBounds(
				entity.collisionComponent.getBoundingSphere(), null);

		// Then restore collision bounds
		entity.collisionComponent.getBoundingSphere().radius = temp;

		int size = list.size();
		for (int i = 0; i < size; i++) {
			CollisionComponent bump = list.get(i);
			// Make sure its a collision and not ourself
			if (bump != entity.collisionComponent && bump.isEnabled() && bump.collidable && !bump.collisionManagerException) {
				entity.collisionComponent.check(bump, null);
			}
		}
	}

	/**
	 * Checks the given Buoy balloon if it is in range of the player.
	 * @param buoy
	 */
	private void checkLifeSaverBounds(Buoy buoy) {

		// Two nested tests decide a catch. The jetpack's bounding sphere against the catch point,
		// using the enlarged release radius, starts the buoy's release timer. Then the 2-unit
		// catcher at the top handle, tested against the plain life saver radius, releases and
		// scores the balloon.
		GameComponent lifeSaverGameComp = buoy.getBalloon();
		/** Do nothing if the life saver is inactive */
		if (lifeSaverGameComp.getEntity().isEnabled()) {

			float waterLevel = Environment.get().getWaterLevel();
			ParticleBody buoyBody = buoy.getBody();
			// Particle 5 of the buoy body is taken as the life saver.
			VerletParticle lifeSaver = buoyBody.particles.get(5);

			// Copied so that the surface and rope adjustments leave the particle itself in place.
			this.lifeSaverPos.set(lifeSaver.currentPosition);

			/* Surface buoys are caught surfaceDepth below the water level. */
			if (buoy.config.lmark.surface) {
				this.lifeSaverPos.y = waterLevel - buoy.config.lmark.surfaceDepth;
			}

			if (entity.collisionComponent.getBoundingSphere().isColliding(lifeSaverPos,
					lifeSaver.radius * Buoy.BuoyConfiguration.balloonReleaseRadiusScalar)) {
				buoy.triggerBalloonReleaseTimer();
				if (buoy.config.lmark.type == LevelPlan.Landmark.LandmarkType.BuoyFuelStopper
						|| buoy.config.lmark.type == LevelPlan.Landmark.LandmarkType.BuoyStopper
						|| speedRailTimer.isRunning()) {
					// pull the life saver slightly toward the jetpack
					Vector3f move = lifeSaverPosDebug;
					move.set(driver.driveHandle.currentPosition);
					move.sub(lifeSaver.currentPosition);
					move.normalize();
					move.scale(0.01f);
					lifeSaver.currentPosition.add(move);
				}

				if (buoy.config.floatsOnWater && !buoy.config.lmark.surface) {
					// For floating buoys that are not surface buoys, the catch point moves 5.5
					// units in the direction from the buoy's center toward its balloon.
					Vector3f alongRope = Cosmic.scratch3;
					alongRope.set(buoy.getBalloonParticle().currentPosition);
					alongRope.sub(buoy.entity.collisionComponent.getBoundingSphere().center);
					alongRope.normalize();
					alongRope.scale(5.5f);

					this.lifeSaverPos.add(alongRope); // shift the catching point
														// along the rope
				}

				lifeSaverPosDebug.set(this.lifeSaverPos);
				/**
				 * Are we within reach of the balloon? The life saver particle is the balloon object of the balloon
				 * gameObject.
				 */
				lifeSaverCatcher.center.set(driver.topHandle.currentPosition);
				// Within reach the balloon is released for every buoy type; what follows depends
				// on whether it is a stopper, an extra or a goodie.
				if (lifeSaverCatcher.isColliding(this.lifeSaverPos, lifeSaver.radius)) {
					buoy.releaseBalloon();
					if (buoy.getConfiguration().stopper) {
						// Stoppers pop only within half the life saver radius, so a glancing pass
						// releases the balloon without the penalty.
						if (lifeSaverCatcher.isColliding(this.lifeSaverPos, lifeSaver.radius * 0.5f)) {
							lifeSaverGameComp.getEntity().setEnabled(false); // pop
																				// the
																				// lifesaver
																				// bubble
							if (!speedRailTimer.isRunning()) {
								/* Do full stop speed rail effects */
								GameEvents.postEvent(GameEvents.badRing, null);
								PvL.getLevel().waypointRedFX(this.lifeSaverPos, true);
								driver.stun();
								getBody().stop();

								if (buoy.getConfiguration().lmark.type == LevelPlan.Landmark.LandmarkType.BuoyFuelStopper) {
									// Takes 0.3 at once through setFuel, clamped at zero,
									// bypassing the funnel and the fuel animation.
									setFuel(getFuel() - 0.3f);
								}
							} else {
								/* Do red light regular pass effects */
								PvL.getLevel().waypointRedFX(this.lifeSaverPos, true);
							}
						}
					} else if (buoy.getConfiguration().isExtra()) {
						lifeSaverGameComp.getEntity().setEnabled(false); // pop the lifesaver bubble
						PvL.getLevel().waypointFX(this.lifeSaverPos);
						PvL.getLevel().onWayPointExtra(entity);

						setFuelAnimationGreenPointTime();
						// Extra buoys set a one-unit animation and queue 0.3 fuel. The glow starts
						// with the first sip that changes the tank, and 30 sips deliver the whole
						// amount.
						fuelUp(0.3f);

					} else { // it is a goodie buoy
						lifeSaverGameComp.getEntity().setEnabled(false); // pop the lifesaver bubble
						PvL.getLevel().waypointFX(this.lifeSaverPos);
						PvL.getLevel().onWayPoint(entity);
						// Goodie buoys score the waypoint, advance the guide arrow, and end any
						// running rail.
						buoy.nextGuideArrow();

						System.out.println("stop speedrail - collected a good ring");
						stopSpeedRail();
					}
				}
			}
		}
	}

	/**
	 * Adjusts the pitch only when the main camera is first-person, but updates the CameraBody in
	 * every case. The switch height is the terrain under the top handle, or the water level if
	 * higher, plus cameraAngleSwitchHeight. Above that height the pitch rises by deltaTime ×
	 * cameraAngleChangeScalar per frame, and below it the pitch falls by the same step.
	 */
	private void cameraUpdate(float deltaTime) {
		CameraBehavior camB = Cosmic.getMainCameraBehavior();

		// ---- set camera elevation according to terrain elevation
		if (camB instanceof CameraBehaviorFirstPerson) {
			boolean considerWaterAsGround = true;

			float jetpackHeight = driver.getJetPackHeightAboveGround(considerWaterAsGround);
			float switchHeight = 0;

			Environment env = Environment.get();
			if (env != null) {
				switchHeight = env.getCollisionTerrain().getHeight(driver.topHandle.currentPosition.x,
						driver.topHandle.currentPosition.z);
			}
			
			float waterLevel = env.getWaterLevel();
			if (considerWaterAsGround && waterLevel > switchHeight) {
				switchHeight = waterLevel;
			}
			switchHeight += JetPackConfiguration.cameraAngleSwitchHeight;

			float step = deltaTime * config.cameraAngleChangeScalar;

			if (jetpackHeight > switchHeight) {
				// angle up when higher than height
				cameraAngle += step;
			} else {
				// angle down when less than height
				cameraAngle -= step;
			}

			// clamp it
			if (cameraAngle > config.cameraAngleMax) {
				// Only the upper bound is applied here; the lower bound depends on whether the
				// camera is under water.
				cameraAngle = config.cameraAngleMax;
			}

			/* Special Camera Angle values when below water. */
			if ((camera.getParticle().currentPosition.y + 0.5f) < waterLevel) {
				// angle down when underwater
				cameraAngle -= step;
				// Under water the pitch drops by one more step, with a floor of -15 degrees.
				float cameraAngleUnderwaterMin = -15.f;
				if (cameraAngle < cameraAngleUnderwaterMin) {
					cameraAngle = cameraAngleUnderwaterMin;
				}
			} else {
				// Camera when above water.
				if (cameraAngle < config.cameraAngleMin) {
					// Above water and below the minimum, up to two added steps outweigh the step
					// taken off earlier. At 14 degrees with a step of 0.16 the angle goes 13.84,
					// then 14.0, then 14.16, a net rise of one step per frame until it reaches 15.
					cameraAngle += step;
					// step again while still below the minimum
					if (cameraAngle < config.cameraAngleMin) {
						cameraAngle += step;
					}
				}
			}

			// The camera's height offset is derived from its rest length and the final angle.
			camera.setHeightOffset(camera.getRestLength(), cameraAngle);

			// ---- pass the angle on to the camera behavior
			((CameraBehaviorFirstPerson) camB).cameraAngle = cameraAngle;
		}
		camera.update(deltaTime);

	}

	/**
	 * Sets every effect's emission each frame from the engine mode, the input and body contact.
	 * The only state carried between frames is the splash sound flag.
	 */
	private void particleFXUpdate() {
		JetPackFactory.Engine mode = driver.getEngineMode();

		// ---- decide what jet fx emitters shall play? Start with stunned mode
		// jetStun visual
		if (mode == JetPackFactory.Engine.Off) {
			jetStun.setAutoEmit(true);
			jetRight.setAutoEmit(false);
			jetLeft.setAutoEmit(false);
		}
		// ---- low power we do not show any flames
		else if (mode == JetPackFactory.Engine.HoverLow) {
			jetStun.setAutoEmit(false);
			jetRight.setAutoEmit(false);
			jetLeft.setAutoEmit(false);
		}
		// ---- else high power hover
		else {
			jetStun.setAutoEmit(false);
			jetRight.setAutoEmit(true);
			jetLeft.setAutoEmit(true);

			// Fly takes precedence over dive when both are reported. Each branch sets colors and
			// speed scales on both jets.
			if (inputHandler.isFlyPressed()) {
				setJetFXColors(config.jetFX_flyColors_start, config.jetFX_flyColors_finish); // high
																								// speed
				jetRight.startSpeedScale = 4.0f;
				jetRight.finalSpeedScale = 4.0f;
				jetLeft.startSpeedScale = 4.0f;
				jetLeft.finalSpeedScale = 4.0f;
			} else if (inputHandler.isDive()) {
				setJetFXColors(config.jetFX_diveColors_start, config.jetFX_diveColors_finish); // dive,
																								// slow
																								// -
																								// medium
																								// speed
				jetRight.startSpeedScale = 0.2f;
				jetRight.finalSpeedScale = 0.1f;
				jetLeft.startSpeedScale = 0.2f;
				jetLeft.finalSpeedScale = 0.1f;
			} else {
				setJetFXColors(config.jetFX_hoverColors_start, config.jetFX_hoverColors_finish); // basic
																									// hover
				jetRight.startSpeedScale = 0.75f;
				jetRight.finalSpeedScale = 0.1f;
				jetLeft.startSpeedScale = 0.75f;
				jetLeft.finalSpeedScale = 0.1f;
			}
		}

		// ---- anti-grav divet fx
		if (inputHandler.isDive()) {
			// The attractor follows dive in every engine mode, including Off and HoverLow.
			jetAttractor.setAutoEmit(true);
		} else {
			jetAttractor.setAutoEmit(false);
		}

		// ---- if we are on the ground then sand should be flying - track only
		// if moving
		Vector3f driverVel = driver.driveHandle.getVelocity(Cosmic.scratch1);
		// Squared speed, so the 0.01 threshold means a speed above 0.1. Dirt is also held back
		// while a pyramid glow is active.
		float driverSpeed = driverVel.lengthSquared();
		if (getBody().isCollidedWithEnvironmentThisFrame() && driverSpeed > 0.01f && pyramid == null) {
			// Color scheme 0 is used above the water level, and scheme 1 at or below it.
			if (driver.driveHandle.currentPosition.y > Environment.get().getWaterLevel()) {
				((ParticleSystemFactory.DirtParticleGroup) jetDirt).setColorScheme(0);
			} else {
				((ParticleSystemFactory.DirtParticleGroup) jetDirt).setColorScheme(1);
			}

			jetDirt.setAutoEmit(true);
			// ---- sound
			if (!driver.isStunned()) {
				dirtPostBlocker.postEvent(GameEvents.jetpackDirt, entity.gameComponent.getPosition(Cosmic.scratch1));
			}
		} else {
			jetDirt.setAutoEmit(false);
		}

		if (getBody().isInWater()) {
			// place the water splash at the jetpack, on the water surface
			entity.gameComponent.getPosition(Cosmic.scratch1);
			// The splash follows the jetpack's X and Z but sits on the water surface.
			config.matrixWaterSplash.setTranslation(Cosmic.scratch1);
			config.matrixWaterSplash.setTranslationY(Environment.get().getWaterLevel());
			
			waterSplash.setAutoEmit(true);
			if (!waterSplashed) {
				GameAudio.playSound(GameAudio.Sounds.WaterSplash);
				waterSplashed = true;
			}
		} else {
			waterSplash.setAutoEmit(false);
			waterSplashed = false;
		}
	}

	/**
	 * Copies the four RGBA values into both jets' color arrays, so later edits to the
	 * configuration arrays take effect only at the next call.
	 */
	private void setJetFXColors(float start[], float finish[]) {
		for (int i = 0; i < 4; i++) {
			jetLeft.startColor[i] = start[i];
			jetLeft.finalColor[i] = finish[i];
			jetRight.startColor[i] = start[i];
			jetRight.finalColor[i] = finish[i];
		}
	}

	/**
	 * Ends any rail, stops the body, and zeroes the drive handle's velocity.
	 */
	public void stop() {
		System.out.println("stop speedrail - jetpack stop");
		stopSpeedRail();
		getBody().stop();
		driver.driveHandle.setVelocityZero();
	}

	/**
	 * Burns fuel only while fly is held, fuel is limited, no rail runs and the driver is not
	 * stunned. An empty tank is clamped at zero and plays the fly-done sound.
	 */
	private void fuelUpdate(float deltaTime) {
		if (!unlimitedFuel && inputHandler.isFlyPressed()) {
			// ---- decrement the fuel
			if (!speedRailTimer.isRunning() && !driver.isStunned()) {
				// At the default rate of 0.1 and a deltaTime of 0.016, this burns 0.0016 per
				// frame.
				fuel -= config.fuelBurnRate * deltaTime;
				if (fuel < 0) {
					fuel = 0.0f;
					// trigger sound fx
					inputHandler.playSoundFX_FlyDone();
				}
				updateFuelUI();
			}
		}
	}

	/** Updates the fuel meter display. */
	private void updateFuelUI() {
		// Shows the tank as a fraction, for example 0.25 for a quarter-full tank of 1.0.
		PvL.getGameUI().getFuelMeter().progressBar.setProgress(fuel / config.fuelTankCapacity);
	}

	/**
	 * Takes effect at once, unlike fuelUpFull, and does not start the fuel animation.
	 */
	public void setFuelFull() {
		setFuel(config.fuelTankCapacity);
	}

	public void fuelUpFull() {
		// Queues the missing amount. At 0.4 of a 1.0 tank, 0.6 goes into the funnel and arrives
		// over 60 updates.
		fuelUp(config.fuelTankCapacity - fuel);
	}

	public void setFuelEmpty() {
		// Does nothing while fuel is unlimited.
		if (!unlimitedFuel) {
			setFuel(0);
		}
	}

	/**
	 * Clamps the value into 0 to capacity and refreshes the meter.
	 */
	private void setFuel(float howMuch) {
		fuel = howMuch;
		if (fuel > config.fuelTankCapacity) {
			fuel = config.fuelTankCapacity;
		}
		if (fuel < 0) {
			fuel = 0;
		}

		updateFuelUI();
	}

	/** Queues fuel that update() adds to the tank a sip at a time. */
	public void fuelUp(float howMuch) {
		// Negative amounts drain the funnel, and update relies on this for each sip.
		fuelFunnel += howMuch;
		if (fuelFunnel > config.fuelTankCapacity) {
			fuelFunnel = config.fuelTankCapacity;
		}
		if (fuelFunnel < 0) {
			fuelFunnel = 0;
		}
	}

	/**
	 * Starts the animation timer only when the clamped value actually changed, so sips into a full
	 * tank neither refresh the meter nor restart the glow.
	 */
	private void addFuel(float howMuch) {
		float prev = fuel;
		fuel += howMuch;
		if (fuel > config.fuelTankCapacity) {
			fuel = config.fuelTankCapacity;
		}
		if (fuel < 0) {
			fuel = 0;
		}

		if (prev != fuel) {
			updateFuelUI();
			fuelAnimationTimer.startTimer();
		}
	}

	/**
	 * These three setters only set the timer's length and do not start it: 1 for pyramids and
	 * green points, 0.1 for bubbles.
	 */
	public void setFuelAnimationPyramidTime() {
		fuelAnimationTimer.setTime(1.f);
	}

	public void setFuelAnimationGreenPointTime() {
		fuelAnimationTimer.setTime(1f);
	}

	public void setFuelAnimationBubbleTime() {
		fuelAnimationTimer.setTime(0.1f);
	}

	public boolean isFuelEmpty() {
		// Exact comparison. Every path that lowers fuel clamps it to exactly 0, so an empty tank
		// reads true.
		return 0f == fuel;
	}

	public boolean isFuelFull() {
		// Exact comparison. setFuel and addFuel clamp to exactly the capacity, so a full tank
		// reads true.
		return config.fuelTankCapacity == fuel;
	}

	public float getFuel() {
		return fuel;
	}

	public boolean isUnlimitedFuel() {
		return unlimitedFuel;
	}

	/**
	 * Turning it on queues a refill and shows the fast meter animation. Turning it off only
	 * switches the meter back to slow and leaves the current fuel as it is.
	 */
	public void setUnlimitedFuel(boolean unlimitedFuel) {
		this.unlimitedFuel = unlimitedFuel;
		if (unlimitedFuel) {
			System.out.println("Jetpack - Enjoy unlimited fuel <3");
			fuelUpFull();
			PvL.getGameUI().fuelMeterFastUVAnimation();
		} else {
			PvL.getGameUI().fuelMeterSlowUVAnimation();
		}
	}

	/**
	 * Casts the physics component's body to ParticleBody; the methods here that index particles
	 * depend on that type.
	 */
	public ParticleBody getBody() {
		return (ParticleBody) entity.physicsComponent.getBody();
	}

	public boolean isForceGlow() {
		return forceGlow;
	}

	public void setForceGlow(boolean forceGlow) {
		this.forceGlow = forceGlow;
	}

	// -----------------------------------------------------------------
	// ---- JetPackFactory.HasJetPackDriver implementation

	@Override
	public JetPackFactory.JetPackDriver getJetPackDriver() {
		return driver;
	}

	public CameraBody getCamera() {
		return camera;
	}

	// ---------------------------------------------------------------------
	// ---- GameComponent.CosmicCollision interface

	@Override
	public boolean cancelCollisionResponse(Entity entity) {
		return false;
	}

	@Override
	public void colliding(CollisionComponent other) {
	}

	// ----------------------------------------------------------------------------------------
	// ---- GameComponent.CosmicPhysics interface

	@Override
	public boolean onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force) {
		// The first push after a flagged hard landing only clears groundSlam. Later pushes stun
		// the driver unless a rail runs. The method returns true in every case.
		if (groundSlam) {
			groundSlam = false; // negate the first push after a hard ground hit
		} else if (!speedRailTimer.isRunning()) {
			System.out.println("ATTACKED by BOOM");
			driver.stun();
		}

		return true;
	}

	@Override
	public void onBodyEnabled(boolean enabled) {
	}

	/**
	 * Posts an explosion event when the jetpack hits the environment hard.
	 * 
	 * @see GameComponent.CosmicPhysics#onEnvironmentCollision(boolean, float)
	 */
	@Override
	public void onEnvironmentCollision(boolean collided, float maxImpactForce) {
		// Only collisions with an impact force above 0.85 count. Shallow water means the drive
		// handle is less than 1.85 above the water level.
		if (collided && maxImpactForce > 0.85f) {
			float height = driver.driveHandle.currentPosition.y;
			float water = Environment.get().getWaterLevel();
			boolean shallowWater = (height < water + 1.85f);
			System.out.println("Hit the ground hard! sandyWater: " + shallowWater + " height: " + (height - water));
			if (inputHandler.isDive() || shallowWater) {
				groundSlam = true; // skip the stun from the following explosion push
			}

			// No explosion is posted during a rail or after the level is won, and the blocker
			// throttles repeats.
			if (!speedRailTimer.isRunning() && !PvL.getLevel().isWin()) {
				explosionPostBlocker.postEvent(GameEvents.jetpackExplosion,
						driver.driveHandle.currentPosition);
			}
		}
	}

	@Override
	public void onBodyToBodyCollision(PhysicalBody body, PhysicalBody other) {
		// Any body whose entity's game object is a Buoy triggers the throttled hit sound at the
		// jetpack's position.
		if (other.entity.gameComponent != null && other.entity.gameComponent.getGameObject() instanceof Buoy) {
			// ---- make a hit buoy sound
			hitBuoyPostBlocker.postEvent(GameEvents.jetpackHitsBouy, entity.gameComponent.getPosition(Cosmic.scratch1));
		}

	}

	public JetPackInputImpl getInputHandler() {
		return inputHandler;
	}

	@Override
	public JetPackConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void setConfiguration(Object config) {
		// Casts to JetPackConfiguration, so any other configuration type throws ClassCastException
		// here.
		this.config = (JetPackConfiguration) config;
	}
}
