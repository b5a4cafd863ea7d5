package com.ci.pvl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import assets.JarLoader;

import com.ci.bermudadash.BermudaDash;
import com.ci.pvl.actors.Level;
import com.ci.pvl.input.GameInput;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.levels.LevelData;
import com.ci.pvl.levels.LevelPlan;
import com.flurry.android.FlurryAgent;
import com.fentaria.Cosmic;
import com.fentaria.app.CosmicApplication;
import com.fentaria.audio.impl.CosmicAudioManagerImpl;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.UI.SplashScreen;
import com.fentaria.cosmic.animation.AnimationComponentManager;
import com.fentaria.cosmic.animation.ProjectileComponentManager;
import com.fentaria.game.GameEvents;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.physics.CameraBody;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector3f;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PvL extends CosmicApplication
{
	//-------------------------------------------------------------
	/**
	 * Version of the game
	 **/
	public static String version = " ";

	/**
	 * The root of the game, easy access from any game state
	 **/
	public static Entity game = null;

	/**
	 * Access to the currently active level
	 **/
	public static Level level = null;

	/**
	 * The GameUI entity holds the pause nav and the other ui elements that need to be easy to access
	 **/
	public static GameUI gameUI = null;

	/**
	 * All the environments for the game, in level order.
	 **/
	public static EnvironmentBuilder.EnvironmentConfig[] environments = null;

	/**
	 * The level data for the game, in level order.
	 **/
	public static LevelData[] levels = null;

	/**
	 * The one for this session, can be set set directly for code levels, or set by level number for normal
	 * levels.
	 **/
	public static LevelData currentLevel = null;

	/**
	 * The one for this session. can be set directly for code levels, or set by level number for normal levels.
	 **/
	public static EnvironmentBuilder.EnvironmentConfig currentEnvironment = new EnvironmentBuilder.EnvironmentConfig();

	/**
	 * Level locks, true marks a locked level.
	 **/
	public static boolean[] levelLocks = new boolean[10];

	/**
	 * The free camera. Turned on with the "-c true" argument
	 **/
	public static boolean freeCamera = false;

	/**
	 * The ui free camera behavior. Useful to always have a reference to it.
	 **/
	public static CameraBehaviorFirstPerson cameraFirstPerson = null;

	/**
	 * Name of the projectile component manager.
	 **/
	public static String projectileManager = "DefaultProjectileManager";

	/**
	 * Name of the animation component manager.
	 **/
	public static String animationManager = "DefaultAnimationManager";

	/**
	 * Whether jet pack flight is possible
	 **/
	public static boolean flightEnabled = true;

	/**
	 * Allow the HUD items to fly in.
	 **/
	public static boolean flightHUDEnabled = true;

	/** Scratch variable to hold Vectors **/
	static Vector3f scratch = new Vector3f();

	/** Physics coordinate system camera */
	public static CameraBody camBody = null;

	public static int free = 3;
	public static boolean paid = false;

	//-------------------------------------------------------------
	// --- Convenience methods
	//-------------------------------------------------------------
	public static void buy()
	{
		// When paid is true this opens the developer's store page, and does nothing when isOuya()
		// is true; otherwise it starts a purchase flow.
		if (paid)
		{
			if (!BermudaDash.ouyaBilling.isOuya())
			{
				try
				{
					Cosmic.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://developer?id=Example+Studio")));
				}
				catch (ActivityNotFoundException anfe)
				{
					Cosmic.context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
				}
			}
		}
		else
		{
			try
			{
				if (BermudaDash.ouyaBilling.isOuya())
					BermudaDash.ouyaBilling.showOuyaStore();
				else
					BermudaDash.googleBilling.onUpgradeAppButtonClicked(null);
			}
			catch (Exception e)
			{
				// Any billing failure is only logged, so the caller gets no error back.
				System.out.println("ERROR - shop stuff is busted " + e);
			}
		}
	}

	/**
	 * Called when the level has been completed.
	 **/
	public static void onWin()
	{
		// Requires level and gameUI to be non-null. The event name is 1-based: index 2 logs
		// "Level_Win_3", and a code-built level (index -1) logs "Level_Win_0".
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Time", level.getLevelWinTime());
		parameters.put("Fuel_Rings", String.valueOf(level.getWayPointExtraCounter()));
		parameters.put("Bubbles", String.valueOf(level.getBubbleCounter()));
		setAnalytics(parameters);
		FlurryAgent.logEvent("Level_Win_" + String.valueOf((currentLevelIndex + 1)), parameters);
	}

	/**
	 * Called when the user exits the level.
	 **/
	public static void onLevelExit()
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Time", level.getLevelWinTime());
		parameters.put("Point_Rings", String.valueOf(level.getWayPointCounter()));
		parameters.put("Fuel_Rings", String.valueOf(level.getWayPointExtraCounter()));
		parameters.put("Bubbles", String.valueOf(level.getBubbleCounter()));
		setAnalytics(parameters);
		FlurryAgent.logEvent("Level_Exit_" + String.valueOf((currentLevelIndex + 1)), parameters);
	}

	/**
	 * Called when user restarts the level.
	 **/
	public static void onLevelRestart()
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Time", level.getLevelWinTime());
		parameters.put("Point_Rings", String.valueOf(level.getWayPointCounter()));
		parameters.put("Fuel_Rings", String.valueOf(level.getWayPointExtraCounter()));
		parameters.put("Bubbles", String.valueOf(level.getBubbleCounter()));
		setAnalytics(parameters);
		FlurryAgent.logEvent("Level_Restart_" + String.valueOf((currentLevelIndex + 1)), parameters);
	}

	/**
	 * Sets Additional Analytics that are used on the Level Restart, Level Exit and Level Win calls.
	 * 
	 * @param parameters
	 *            the map that contains analytics parameters and values.
	 **/
	private static void setAnalytics(Map<String, String> parameters)
	{
		// Adds the values shared by the win, exit and restart events. The toggles are read from
		// the live UI buttons at the moment of logging; a toggled audio button means off.
		parameters.put("FPS", String.valueOf(level.getAverageFPS()));
		parameters.put("Mine_Explosions", String.valueOf(GameEvents.getMineExplosions()));
		parameters.put("Tentacle_Hits", String.valueOf(GameEvents.getTentacleHits()));
		parameters.put("SpeedRail_Runs", String.valueOf(GameEvents.getSpeedRailRuns()));
		parameters.put("BadRing_Hits", String.valueOf(GameEvents.getBadRingHits()));
		parameters.put("Random_Mode", String.valueOf(gameUI.getRandomToggleButton().getButton().isToggleOn()));
		parameters.put("Music_Enabled", String.valueOf(!gameUI.getMusicButton().getButton().isToggleOn()));
		parameters.put("SoundFX_Enabled", String.valueOf(!gameUI.getSoundFXButton().getButton().isToggleOn()));
		parameters.put("Moga_Controller", String.valueOf(JetPackInputImpl.mogaConnected));
	}

	//-------------------------------------------------------------
	/**
	 * Any command arguments to the process are parsed here
	 * 
	 * @param args
	 */
	public void parseArgs(String[] args)
	{
		super.parseArgs(args);

		if (args != null)
		{
			for (int n = 0; n < args.length; ++n)
			{
				// A trailing "-c" with no value is ignored. parseBoolean gives true only for
				// "true" in any case, so any other value turns the camera off. If "-c" appears
				// more than once, the last one wins.
				if (args[n].equals("-c"))
				{
					if (n + 1 < args.length)
					{
						freeCamera = Boolean.parseBoolean(args[n + 1]);
						if (freeCamera)
							System.out.println("Free Camera turned on");
					}
				}
			}
		}
	}

	public PvL(String[] args)
	{
		// The root is a static shared by all game states, so a previous application's entity is
		// detached before it is replaced.
		super(args);

		// replace any previous game root with this application's entity
		if (game != null)
			game.removeFromParent();
		game = getAppEntity();

		// Requests the legacy merge sort, which tolerates comparators that break the compare
		// contract instead of throwing. The property must be set before the first sort reads it.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	}

	/**
	 * Zero-based index into levels and environments; -1 marks a code-built level.
	 */
	private static int currentLevelIndex = 0;

	public static int getCurrentLevelIndex()
	{
		return currentLevelIndex;
	}

	public static void loadLevelLocks()
	{
		DashState.loadData();
	}

	public static void levelUnlocked()
	{
		// Unlocks the level after the current one: index 3 clears levelLocks[4]. The clamp keeps
		// the last level (index 9) from writing past the 10-entry array, and a code-built level
		// (-1) unlocks index 0.
		int lv = currentLevelIndex + 1;
		if (lv >= 10)
			lv = 9;
		levelLocks[lv] = false;
		DashState.saveData();
	}

	/** Cosmic startup state variables **/
	SplashScreen splashScreen;

	/**
	 * Cosmic startup, loads the rest of the game on a background thread while the splash screen shows
	 */
	public void initialize(Object gl)
	{
		super.initialize(null);

		// Loading runs off the calling thread so the splash screen shown in initializeManagers
		// keeps rendering meanwhile.
		new Thread(new Runnable()
		{
			public void run()
			{
				PvL.this.init();
			}
		}).start();
	}

	/** Start the game now **/
	private void init()
	{
		// clear game
		Entity mgr = EntityManager.inst.getEntity("GameManager");
		// Clearing both roots first keeps a repeated init from stacking a second copy of the game.
		if (mgr != null)
			mgr.removeAllSubEntities();
		game.removeAllSubEntities();

		// Create the game
		gameUI = new GameUI(version);

		// build the levels
		levels = new LevelData[10];
		// Ten entries, matching levelLocks. The file names are 1-based, level1.lvl through
		// level10.lvl, while the array index is 0-based.
		environments = new EnvironmentBuilder.EnvironmentConfig[10];

		for (int i = 0; i < 10; i++)
		{
			levels[i] = LevelData.load(new CosmicResource("levels/level" + (i + 1) + ".lvl"));

			environments[i] = EnvironmentBuilder.EnvironmentConfig.load(new CosmicResource("levels/environment"
					+ (i + 1) + ".env"));
		}

		// start the input client
		InputManager.inst.addInputClient(new GameInput());

		// create game
		new PvLMain().initialize(game);

		// The splash is removed only after the main menu is built, so there is never a frame with
		// neither.
		if (splashScreen != null)
			splashScreen.remove();
		splashScreen = null;
	}

	@Override
	public void initializeManagers()
	{
		// initialize jar loader, this loads resources from the jar
		CosmicResource.loaderClass = JarLoader.class;

		RendererManagerBase.setClearColor(0.0f, 0.0f, 0.0f);

		// init the free camera as the first thing to do
		CameraBehavior camera = initializeFreeCamera();

		// Initialize splash system (This will show the splash content right away)
		Cosmic.initHUD(camera);
		splashScreen = new SplashScreen();
		splashScreen.setScaleX(3.54f);
		splashScreen.setScaleY(2.0f);
		splashScreen.show();

		// Init audio mgr
		GameAudio.audioClass = "com.fentaria.audio.impl.CosmicAudioImpl";
		GameAudio.audioManager = new CosmicAudioManagerImpl();

		// initialize collision, animation and projectile managers
		System.out.println("Initialize Collision Manager");
		CollisionComponentManager.inst.initialize();
		// Radius 300 around the camera; see GameCollisionCuller. Collision then starts disabled.
		CollisionComponentManager.inst.setCuller(new GameCollisionCuller(300));
		CollisionComponentManager.inst.setEnable(false);

		System.out.println("Initialize Physics Manager");
		PhysicsComponentManager.inst.initialize();

		System.out.println("Initialize Animation Manager");
		// This name must stay equal to the animationManager field, which other code uses for
		// lookup; the projectile manager already reads its field.
		ComponentManager acm = new AnimationComponentManager("DefaultAnimationManager");
		acm.initialize();
		Engine.putManager(acm);

		System.out.println("Initialize CosmicDebug");
		CosmicDebug.initEntity();

		ComponentManager pacm = new ProjectileComponentManager(projectileManager);
		pacm.initialize();
		Engine.putManager(pacm);
	}

	/**
	 * Enables the collision, physics, game and particle components of an entity whose bounding
	 * sphere touches a sphere around the main camera, and disables them otherwise. The sphere's
	 * center is refreshed on every call.
	 */
	@Deprecated
	private static class GameCollisionCuller implements CollisionComponentManager.CollisionCuller
	{
		SphereBounds bounds;

		public GameCollisionCuller(float radius)
		{
			bounds = new SphereBounds(new Vector3f(), radius);
		}

		@Override
		public void collisionCulling(CollisionComponent comp)
		{
			// put a sphere on the camera..
			Cosmic.getMainCamera().getCameraPosition(bounds.center);

			if (comp.getBoundingSphere().isColliding(bounds))
			{
				if (comp.entity.collisionComponent != null)
					comp.entity.collisionComponent.setEnabled(true);

				if (comp.entity.physicsComponent != null)
					comp.entity.physicsComponent.setEnabled(true);

				if (comp.entity.gameComponent != null)
					comp.entity.gameComponent.setEnabled(true);

				if (comp.entity.particleComponent != null)
					comp.entity.particleComponent.setEnabled(true);
			}
			else
			{
				if (comp.entity.collisionComponent != null)
					comp.entity.collisionComponent.setEnabled(false);

				if (comp.entity.physicsComponent != null)
					comp.entity.physicsComponent.setEnabled(false);

				if (comp.entity.gameComponent != null)
					comp.entity.gameComponent.setEnabled(false);

				if (comp.entity.particleComponent != null)
					comp.entity.particleComponent.setEnabled(false);
			}
		}
	}

	/**
	 * Initialize the main camera
	 */
	public static CameraBehavior initializeFreeCamera()
	{
		// When no main camera exists, it starts at (0, 100, 10); otherwise it takes over the old
		// camera's position and the old one is disabled. The field of view is set globally.
		cameraFirstPerson = Cosmic.createFirstPersonCameraBehavior();
		cameraFirstPerson.setLeftMouseClickToViewEnabled(false);
		cameraFirstPerson.setEnabled(true);

		// re-use the main camera position?
		CameraBehavior currCamera = Cosmic.getMainCameraBehavior();
		if (currCamera == null)
			cameraFirstPerson.setCameraPosition(Cosmic.setScratch1(0, 100, 10));
		else
		{
			cameraFirstPerson.setCameraPosition(currCamera.getCamera().getCameraPosition(Cosmic.scratch1));
			currCamera.setEnabled(false);
		}
		CameraBehavior.setMainCamera(cameraFirstPerson);

		Camera.fieldOfView = 70f;

		return cameraFirstPerson;
	}

	/**
	 * Initialize the crew main camera
	 */
	public static CameraBehavior initializeCrewCamera()
	{
		CameraBehavior res = null;
		CameraBehavior currCamera = Cosmic.getMainCameraBehavior();

		// An existing first-person main camera is reused as is; anything else is disabled and
		// replaced.
		if (currCamera instanceof CameraBehaviorFirstPerson)
		{
			res = (CameraBehaviorFirstPerson) currCamera;
		}
		else
		{
			if (currCamera != null)
				currCamera.setEnabled(false);

			// otherwise, initialize fresh
			CameraBehaviorFirstPerson camera = Cosmic.createFirstPersonCameraBehavior();
			camera.setLeftMouseClickToViewEnabled(false);
			camera.setEnabled(true);
			CameraBehavior.setMainCamera(camera);
			res = camera;
		}

		// remove any old camera body and add it to the game
		if (camBody != null)
		{
			camBody.getEntity().removeFromParent();
			game.addEntity(camBody.getEntity());
		}

		return res;
	}

	/**
	 * @return The current Environment config.
	 **/
	public static EnvironmentBuilder.EnvironmentConfig getEnvironmentConfig()
	{
		return currentEnvironment;
	}

	/** Set the current environment, seed its randomness and build the island **/
	public static void setEnvironment(EnvironmentBuilder.EnvironmentConfig environmentConfig)
	{
		// Must run before buildIsland, since the seed decides the island layout. Random mode draws
		// a new seed each time; vanilla mode reapplies the stored randomSeed so the same island is
		// rebuilt on every run.
		currentEnvironment = environmentConfig;
		if (getGameUI().getRandomToggleButton().getButton().isToggleOn())
		{
			int seed = new Random().nextInt();
			System.out.println("\n\n\n   Random mode! Seed number: " + seed + "                                   \n\n\n");
			// only affects this run of the environment
			currentEnvironment.setFastRandomOnly(new FastRandom(seed));
		}
		else
		{
			System.out.println("\n\n\n   Vanilla mode! Seed number: " + currentEnvironment.randomSeed
					+ "                                   \n\n\n");
			currentEnvironment.setRandomSeed(currentEnvironment.randomSeed);
		}
		EnvironmentBuilder.buildIsland(environmentConfig);
	}

	/** Start the level via an index **/
	public static void startLevel(int levelIndex)
	{
		// An out-of-range index is only logged; currentLevelIndex and the running level stay
		// unchanged.
		if (levelIndex < 0 || levelIndex >= levels.length)
			System.out.println("ERROR - can not start level index: " + levelIndex);
		else
		{
			// Set before starting, since analytics, unlocking and restart all read this index.
			currentLevelIndex = levelIndex;
			setEnvironment(environments[levelIndex]);
			startLevel(levels[levelIndex]);
		}
	}

	public static void restartLevel()
	{
		gameUI.transitionToLevel(currentLevelIndex);
	}

	/** Build a random level and start **/
	public static void startLevel_CodePath()
	{
		startLevel_CodePath(new EnvironmentBuilder.EnvironmentConfig(), new Level.LevelConfiguration());
	}

	/** Build a random level and start **/
	public static void startLevel_CodePath(EnvironmentBuilder.EnvironmentConfig envConfig,
			Level.LevelConfiguration lvlConfig)
	{
		startLevel_CodePath(envConfig, lvlConfig, new LevelPlan.LandmarkSequence());
	}

	/** Build a level from a pre-defined sequence **/
	public static void startLevel_CodePath(EnvironmentBuilder.EnvironmentConfig envConfig,
			Level.LevelConfiguration lvlConfig, LevelPlan.LandmarkSequence sq)
	{
		// new level data and restart
		currentLevelIndex = -1;
		// With the index at -1, events report level 0 and levelUnlocked opens index 0.
		setEnvironment(envConfig);
		startLevel(new LevelData(sq, lvlConfig));
	}

	/** Start the given level **/
	private static void startLevel(LevelData levelData)
	{
		// The new level is built before the old one is detached. level and currentLevel are
		// assigned before startLevel runs, so anything reached from it sees the new level.
		Level myLevel = Level.buildLevel(levelData.getConfig());
		System.out.println("Start level " + myLevel);
		if (level != null)
			level.getEntity().removeFromParent();
		level = myLevel;
		currentLevel = levelData;
		game.addEntity(level.getEntity());
		myLevel.startLevel(levelData);
	}

	public static Entity getGame()
	{
		return game;
	}

	public static GameUI getGameUI()
	{
		return gameUI;
	}

	public static Level getLevel()
	{
		return level;
	}

	public static void mainMenu()
	{
		// The old level is stopped but stays attached until the next startLevel replaces it.
		if (PvL.getLevel() != null)
		{
			System.out.println("MainMenu - disabling previous level run");
			PvL.getLevel().setLevelRunning(false);
		}

		Environment.remove();
		getGameUI().showMainMenu();
	}

	public static boolean isPaused()
	{
		// Pause state lives only in the physics manager's enable flag, so anything else that
		// toggles physics also changes what this reports.
		return !PhysicsComponentManager.inst.isEnabled();
	}

	public static void pause(boolean pause)
	{
		getGameUI().setPauseNav(pause);

		if (pause)
		{
			// show the pause ui, hide the flight controls
			getGameUI().getGamePaused().getContainer().panInIfPannedOut();
			getGameUI().getAudioButtons().getContainer().panInIfPannedOut();
			getGameUI().getFuelMeter().getComponent().panOutIfPannedIn();
			getGameUI().getPadButton().getButton().panOutIfPannedIn();
			getGameUI().getPadCrown().getComponent().panOutIfPannedIn();
			getGameUI().getFlyButton().getButton().panOutIfPannedIn();
		}
		else
		{
			getGameUI().getGamePaused().getContainer().panOutIfPannedIn();
			getGameUI().getAudioButtons().getContainer().panOutIfPannedIn();

			// this could happen first time, just start any buttons out
			if (!getGameUI().getPadButton().getButton().isVisible())
			{
				getGameUI().getPadButton().getButton().panInIfPannedOut();
				getGameUI().getPadCrown().getComponent().panInIfPannedOut();
				if (flightEnabled)
				{
					getGameUI().getFuelMeter().getComponent().panInIfPannedOut();
					getGameUI().getFlyButton().getButton().panInIfPannedOut();
				}
				else
				{
					getGameUI().getFlyButton().getButton().setPannedOut();
					getGameUI().getFuelMeter().getComponent().setPannedOut();
				}
			}
		}

		// With the flight HUD off, this overrides whatever the branches above panned in.
		if (!flightHUDEnabled)
		{
			getGameUI().getPadButton().getButton().setPannedOut();
			getGameUI().getPadCrown().getComponent().setPannedOut();
			getGameUI().getFlyButton().getButton().setPannedOut();
			getGameUI().getFuelMeter().getComponent().setPannedOut();
		}

		// hide some items..
		getGameUI().getPadCrown().getComponent().setVisible(false);
		getGameUI().getInfoImage1().getComponent().setPannedOut();
		getGameUI().getInfoImage2().getComponent().setPannedOut();

		// enable physics when not paused
		PhysicsComponentManager.inst.setEnable(!pause);

		ParticleGroup.setPause(pause);

		// while paused, fly a rail camera around the island; otherwise restore the free camera
		if (pause && level != null && level.getJetPack() != null
				&& !(Cosmic.getMainCameraBehavior() instanceof CameraBehaviorRail))
		{
			// The rail starts 25 units above the jet pack driver and looks at the jet pack
			// camera's position.
			Vector3f lookAt = level.getJetPack().getCamera().getCameraPos();
			Vector3f pos = scratch;
			pos.set(level.getJetPack().getJetPackDriver().driveHandle.currentPosition);
			pos.y += 25;
			setRailCameraFly(pos, lookAt);
		}
		else if (Cosmic.getMainCameraBehavior() != cameraFirstPerson)
		{
			CameraBehavior.setMainCamera(cameraFirstPerson);
		}

		// pause level
		if (level != null)
			level.onPause(pause);
	}

	/**
	 * @param pos
	 *            start and end point of the rail
	 * @param lookAt
	 *            the point the camera looks at
	 */
	public static void setRailCameraFly(Vector3f pos, Vector3f lookAt)
	{
		System.out.println("RailCamera origin: " + pos + " lookAt: " + lookAt);

		// Without an environment there are no bounds to circle, so the current camera is kept.
		if (Environment.get() == null)
		{
			System.out.println("Can not set the rail camera, environmetn is null");
			return;
		}

		float setLoopsPerSecond = 0.05f;
		// A two-point placeholder, needed only to create the behavior; resetCurve below replaces
		// it.
		Vector3f[] dummyCurve = new Vector3f[] { new Vector3f(), new Vector3f(0, 1, 0), };
		CameraBehaviorRail rail1 = Cosmic.createRailCameraBehavior(dummyCurve, setLoopsPerSecond);
		rail1.setCameraLookAtPos(lookAt);

		// fly the rail camera around the island
		final float ringPoseScale = 0.325f;
		final float ringPoseOffsetY = 0.25f;
		SphereBounds bounds = Environment.get().getCollisionComponent().getBoundingSphere();
		Vector3f max = new Vector3f(bounds.getMax());
		Vector3f min = new Vector3f(bounds.getMin());
		// The loop is shrunk toward the island's center in x and z and raised to a quarter of its
		// top. For max (400, 80, 400) the corners sit at x and z of 130 and y 20.
		max.x *= ringPoseScale;
		max.z *= ringPoseScale;
		min.x *= ringPoseScale;
		min.z *= ringPoseScale;
		float ringPoseY = max.y * ringPoseOffsetY;

		// A closed loop that starts and ends at pos and passes the four scaled corners in turn.
		Vector3f[] curve = new Vector3f[6];
		curve[0] = pos;

		curve[1] = new Vector3f(max);
		curve[1].y = ringPoseY;

		curve[2] = new Vector3f(max);
		curve[2].y = ringPoseY;
		curve[2].z = min.z;

		curve[3] = new Vector3f(min);
		curve[3].y = ringPoseY;

		curve[4] = new Vector3f(min);
		curve[4].y = ringPoseY;
		curve[4].z = max.z;

		curve[5] = pos;

		rail1.resetCurve(curve);
		// At 0.05 loops per second, one lap around the island takes 20 seconds.
		rail1.setLoopsPerSecond(0.05f);

		CameraBehavior.setMainCamera(rail1);
	}
}
