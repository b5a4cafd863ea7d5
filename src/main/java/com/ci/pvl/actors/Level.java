/*
 * Runs one play session of a level: startLevel rebuilds the waypoints, berries, jetpack and road
 * geometry from a freshly generated path, resets the counters and starts the level timer. Gameplay
 * objects report back through onBubbleAttracted, onBubbleReached, onWayPoint and onWayPointExtra,
 * which update the HUD labels and start the short scale-animation timers. Each frame, update
 * drives the water effect, the idle-HUD pan-out and those timers, but only once levelRunning is
 * true. Reaching the last waypoint calls win exactly once, which freezes the level timer, fills
 * the end-game labels and notifies the game.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.EnvironmentEffect;
import com.ci.pvl.PvL;
import com.ci.pvl.levels.LevelData;
import com.ci.pvl.levels.LevelPlan;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.terrain.RoadSculptor;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.game.GameEvents;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.CosmicTimer;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

public class Level extends GameObjectBase implements GameObject.HasConfiguration
{
    private static final long serialVersionUID = 1L;
    // constants
    public static final String fx_flowerExplosion = "flowerExplosion";
    // factory
    static public int factorySeed = 0;
    /**
     * Shared by all levels and must be assigned before update runs with levelRunning true, because
     * updateWaterEffect calls set() on one of them every frame.
     */
    public static EnvironmentEffect levelEffect;
    public static EnvironmentEffect underwaterEffect;

    // components
    LevelConfiguration config;
    Entity runwayEntity = new Entity("Runway");
    /*
     * Entity containing mines.
     */
    Entity minesEntity = new Entity("Mines");
    /*
     * The current level.
     */
    LevelPlan levelPlan;

    Octopus octopus;
    Vortex vortex;
    /*
     * Counting the number of bubbles collected
     */
    int bubbleCounter = 0;
    /*
     * Counting the number of waypoints reached
     */
    int wayPointCounter = 0;
    /*
     * Counting the number of extra waypoints reached
     */
    int wayPointExtraCounter = 0;
    /*
     * Total number of waypoints in level
     */
    int wayPointTotalCount = 0;

    /*
     * Counts up while the flight HUD is inactive and pans out the UI
     * after flightHUDInactiveTimerLength; -1 when already panned out.
     */
    float flightHUDInactiveTimer = 0.0f;
    /*
     * Arrow guide to waypoint.
     */
    transient ParticleGroup guideArrow;
    /*
     * Is the guide arrow shown?.
     */
    boolean guideArrowOn = false;
    /*
     * Whether the current level is paused
     */
    boolean paused = false;
    /*
     * The level timer, tells the player how quickly they can fly the level.
     */
    CosmicTimer levelTimer = new CosmicTimer("Level Timer", -1, null);

    /*
     * Berries
     */
    transient Berries berries = null;
    /*
     * JetPack
     */
    transient JetPack jetpack = null;
    /**
     * Guards win() so that onWin runs only once per level; it also stops levelTimer in update.
     */
    transient boolean win = false;
    /**
     * Stays false until startLevel has built the jetpack, so update never reaches
     * panOutInactiveFlightHUDUI, which dereferences jetpack, before the jetpack exists.
     */
    transient boolean levelRunning = false;
    /*
     * Waypoints
     */
    transient WayPoints waypoints = null;
    /*
     * Short game-time timer. Scales the point counter image while it runs.
     */
    CosmicTimer pointImageScaleTimer = new CosmicTimer(
	    "Level_PointImageScale",
	    2.0f,
	    new CosmicTimer.CosmicTimerListenerAdapter()
    {

	// Runs when onWayPoint starts the timer, turning the point counter's scale animation on for
	// the timer's 2.0 length.
	@Override
	public void onTimerStarted(CosmicTimer timer)
	{
	    PvL.getGameUI().setGamePointCounterImageScaleAnimationOn(true);
	}

	@Override
	public void onTimerStopped(CosmicTimer timer)
	{
	    PvL.getGameUI().setGamePointCounterImageScaleAnimationOn(false);
	}
    });
    /**
     * Started by onBubbleReached and advanced in update, so the bubble icon animation ends 2.0
     * time units after the last bubble unless another bubble restarts it.
     */
    CosmicTimer bubbleImageScaleTimer = new CosmicTimer(
	    "Level_BubbleImageScale",
	    2.0f,
	    new CosmicTimer.CosmicTimerListenerAdapter()
    {

	@Override
	public void onTimerStarted(CosmicTimer timer)
	{
	    PvL.getGameUI().setBubbleCounterImageScaleAnimationOn(true);
	}

	@Override
	public void onTimerStopped(CosmicTimer timer)
	{
	    PvL.getGameUI().setBubbleCounterImageScaleAnimationOn(false);
	}
    });

    public static Level buildLevel()
    {
	// Builds a level from a fresh default LevelConfiguration.
	return buildLevel(new LevelConfiguration().initializeConfig());
    }

    public static Level buildLevel(final CosmicComponentConfiguration.GameComponentConfiguration aconfig)
    {
	// The post-increment uses the current seed in the name and then advances it for the next call.
	Entity level = aconfig.buildPrototype("Level_" + factorySeed++);
	return (Level) level.gameComponent.getGameObject();
    }

    @Override
    public void postLoad()
    {
	// guideArrow is transient and is not restored by deserialization, so it is recreated and
	// attached to the scene root here.
	guideArrow = ParticleSystemFactory.makeGuideArrow(1.5f);
	Environment.get().getRenderComponent().getRoot().addChild(guideArrow.getSceneInstance());
    }

    public void buildPrototypes()
    {
    }

    public void startLevel(final LevelData data)
    {
	// Resets the frame-rate average so that getAverageFPS reflects only this run.
	avgFPS_frames = 0;
	avgFPS = 0;

	PvL.currentEnvironment.setRandomSeed(PvL.currentEnvironment.randomSeed);
	PvL.flightEnabled = true;
	PvL.getGameUI().clearCurrentMenuNav();
	PvL.getGameUI().getMenu().getContainer().panOutIfPannedIn();
	PvL.getGameUI().getLevelSelection().getContainer().panOutIfPannedIn();
	PvL.getGameUI().getGame().getContainer().panIn();
	PvL.getGameUI().getPauseButton().getButton().setToggleOn(false);
	PvL.getGameUI().setGamePointCounterImageScaleAnimationOn(false);

	PvL.pause(false);

	// LevelPlan hands the arrow to the first buoy only while this is on, so it is decided before
	// the landmarks are placed (startSpecificLevel runs after them).
	guideArrowOn = data == PvL.levels[0] || data == PvL.levels[1];
	// Clearing the runway and mines before re-adding them keeps entities from a previous run out
	// of the new level.
	runwayEntity.removeAllSubEntities();
	entity.addEntity(runwayEntity);

	minesEntity.removeAllSubEntities();
	entity.addEntity(minesEntity);

	// reset state
	bubbleCounter = 0;
	wayPointCounter = 0;
	wayPointExtraCounter = 0;
	// win must be false again, or the level timer would stay frozen and a second win() would be
	// ignored.
	win = false;

	// remove/create level
	if (waypoints != null)
	    waypoints.getEntity().removeFromParent();
	// A new waypoints object is built every run after the old one is detached, so a replay never
	// shares landmarks with the previous one.
	Entity p = config.waypointsConfig.initializeConfig().buildPrototype("Waypoints");
	waypoints = (WayPoints) p.gameComponent.getGameObject();
	// sets positions for waypoints
	final List<Vector3f> path = waypoints.generateWayPoints();
	levelPlan = new LevelPlan(data);
	// The landmark count returned here becomes the target that onWayPoint compares against; if it
	// is 0, the first waypoint reached already wins.
	wayPointTotalCount = levelPlan.initializeLandmarks(path);
	System.out.println("Number of good waypoints: " + wayPointTotalCount);
	updateBubbleCounterLabel();
	updatePointCounterLabel();
	entity.addEntity(waypoints.getEntity());
	if (Cosmic.masterDebug)
	    CosmicDebug.generatePathVisualization("Waypoints", path);

	// berry
	if (berries != null)
	    berries.getEntity().removeFromParent();
	// Berries are placed along the same path as the waypoints, which is why they are built after
	// it.
	Entity bp = config.berriesConfig.initializeConfig().buildPrototype("Berries");
	berries = (Berries) bp.gameComponent.getGameObject();
	// positions berries in the level and adds them to berry entity
	berries.generateBerries(path, data == PvL.levels[0]);
	entity.addEntity(berries.getEntity());

	// jetpack
	if (jetpack != null)
	    jetpack.getEntity().removeFromParent();

	// With startOffPath the heading and location come straight from the configured X/Y/Z fields.
	// Otherwise the path needs at least two points, because path.get(1) is read.
	if (config.jetpackConfig.startOffPath)
	{
	    config.jetpackConfig.startHeading.set(config.jetpackConfig.startHeadingX, config.jetpackConfig.startHeadingY, config.jetpackConfig.startHeadingZ);
	    config.jetpackConfig.startLocation.set(config.jetpackConfig.startLocationX, config.jetpackConfig.startLocationY, config.jetpackConfig.startLocationZ);
	}
	else // set the jetpack on/above the first 2 way points
	{
	    Vector3f point1 = Cosmic.setScratch1(path.get(0));
	    Vector3f point2 = Cosmic.setScratch2(path.get(1));
	    // Zeroing y before subtracting keeps the start heading horizontal; e.g. points (0,5,0) and
	    // (3,8,4) give (3,0,4), which normalizes to (0.6,0,0.8).
	    point1.y = 0.0f;
	    point2.y = 0.0f;
	    point2.sub(point1);
	    point2.normalize();
	    config.jetpackConfig.startHeading.set(point2);
	    // The start location uses the first point's x and z, with y set to the first waypoint's
	    // height plus 2.
	    point1.y = path.get(0).y + 2.0f;
	    config.jetpackConfig.startLocation.set(point1);

	}
	// The jetpack is built only after startHeading and startLocation are set, because
	// initializeConfig wraps the configuration that carries them.
	jetpack = JetPack.buildJetPack(config.jetpackConfig.initializeConfig());
	entity.addEntity(jetpack.getEntity());


	buildPathGeometry(path);

	// Runs after the jetpack exists, since the level-specific setup changes its fuel and driver.
	startSpecificLevel(data);

	GameEvents.resetCounters();

	levelRunning = true;
	// The timer starts last, so setup time is not counted in the reported level time.
	levelTimer.startTimer();

	PvL.getGameUI().getWaterCurtainContainer().getComponent().panOutIfPannedIn();
    }

    /**
     * Applies overrides only for the level-data entries at indices 0, 1 and 5, compared by
     * reference; every other level gets no extra setup.
     */
    private void startSpecificLevel(final LevelData data)
    {
	if (data == PvL.levels[0])
	{
	    jetpack.setFuelEmpty();
	    // Level 0 starts with a quarter tank, e.g. 25 units for a capacity of 100.
	    jetpack.fuelUp(jetpack.getConfiguration().fuelTankCapacity * 0.25f);
	    PvL.getGameUI().setPadScaleAnimationOn(true);
	    guideArrowOn = true;
	}
	else if (data == PvL.levels[1])
	{
	    PvL.getGameUI().setFlyScaleAnimationOn(true);
	    guideArrowOn = true;
	}
	else if (data == PvL.levels[5])
	{
	    jetpack.setFuelEmpty();
	    jetpack.getJetPackDriver().stun();
	}
    }

    /**
     * Feeds the waypoint path to every road extrusion, builds the road on the terrain, then makes
     * each extrusion shape render without back-face culling, depth writes or fog under the debug
     * root.
     */
    private void buildPathGeometry(List<Vector3f> path)
    {
	RoadSculptor ts = Environment.get().getRoadSculptor();
	Vector3f[] pathArray = new Vector3f[path.size()];
	int i = 0;
	// Each point is copied into a new Vector3f, so the array handed to the extrusions does not
	// share vector objects with path. All extrusions share this one array.
	for (i = 0; i < path.size(); i++)
	    pathArray[i] = new Vector3f(path.get(i));
	for (i = 0; i < ts.getConfig().extrusion.length; i++)
	    ts.getConfig().extrusion[i].pathPointsTerrainSpace3f = pathArray;

	try
	{
	    Environment.get().getRoadSculptor().build(Environment.get().getTerrain());
	}
	catch (Exception e)
	{
	    e.printStackTrace();

	    // print pathArray
	    for (i = 0; i < pathArray.length; i++)
		System.out.print("" + pathArray[i]);
	}
	for (i = 0; i < ts.getConfig().extrusion.length; i++)
	{
	    ts.getConfig().extrusion[i].shape.shape.appearance.CULL = false;
	    ts.getConfig().extrusion[i].shape.shape.appearance.depthBufferWriteEnable = false;
	    ts.getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
	    CosmicDebug.debugRoot.addChild(ts.getConfig().extrusion[i].shape);
	}
    }

    /**
     * Attraction is what increments the visible bubble count. The fuel reward comes separately in
     * onBubbleReached.
     */
    public void onBubbleAttracted(Vector3f location)
    {
	bubbleCounter++;
	updateBubbleCounterLabel();
    }

    public void onBubbleReached(Vector3f location)
    {
	// Bubbles can only refuel once a jetpack has been built.
	if (jetpack != null)
	{
	    bubbleImageScaleTimer.startTimer();
	    jetpack.setFuelAnimationBubbleTime();
	    jetpack.fuelUp(jetpack.getConfiguration().bubbleFuelCapacity);
	}
    }

    public void onWayPointExtra(Entity landmark)
    {
	wayPointExtraCounter++;
	System.out.println("ExtraWayPoint reached! " + wayPointExtraCounter);
    }

    public void onWayPoint(Entity landmark)
    {
	// Reaching any waypoint ends the pad and fly hint animations started in startSpecificLevel.
	PvL.getGameUI().setPadScaleAnimationOn(false);
	PvL.getGameUI().setFlyScaleAnimationOn(false);
	wayPointCounter++;
	updatePointCounterLabel();
	pointImageScaleTimer.startTimer();
	System.out.println("WayPoint reached! " + wayPointCounter + " out of " + wayPointTotalCount + " with " + wayPointExtraCounter + " extra points!");
	// Uses >= rather than ==, so extra calls after the total still route to win(), which ignores
	// repeats.
	if (wayPointCounter >= wayPointTotalCount)
	    win();
    }

    public void waypointFX(Vector3f location)
    {
	// Uses a shared scratch matrix that is overwritten on each call, so the matrix is only valid
	// during the effect call.
	Matrix tmp = Cosmic.scratchMatrix1;
	tmp.setIdentity();
	tmp.setTranslation(location);

	waypoints.playFlowerPuffFX(tmp);
    }

    public void waypointRedFX(Vector3f location, boolean sound)
    {
	Matrix tmp = Cosmic.scratchMatrix1;
	tmp.setIdentity();
	tmp.setTranslation(location);

	waypoints.playRedFlowerPuffFX(tmp, sound);
    }

    private void updatePointCounterLabel()
    {
	// Shown as reached/total, e.g. "3/7".
	PvL.getGameUI().getGamePointCounterLabel().getTextPG().setText(wayPointCounter + "/" + wayPointTotalCount);
    }

    private void updateBubbleCounterLabel()
    {
	PvL.getGameUI().getGameBubbleCounterLabel().getTextPG().setText("" + bubbleCounter);
    }

    private void updateEndGameCounterLabels()
    {
	String points = wayPointCounter + "/" + wayPointTotalCount;
	PvL.getGameUI().getEndGamePointCounterLabel().getTextPG().setText(points);
	PvL.getGameUI().getEndGameBubbleCounterLabel().getTextPG().setText("" + bubbleCounter);
	// The end-game fuel-point label shows the extra-waypoint count.
	PvL.getGameUI().getEndGameFuelPointCountLabel().getTextPG().setText("" + wayPointExtraCounter);
    }

    /**
     * Forwards the attractor location to the berries, and does nothing before startLevel has
     * created them.
     */
    public void setAttractorLocation(Vector3f location)
    {
	if (berries != null)
	    berries.setAttractorLocation(location);
    }
    /**
     * Running sum of per-frame HUD fps readings while the level runs, divided by avgFPS_frames in
     * getAverageFPS.
     */
    int avgFPS = 0;
    int avgFPS_frames = 0;

    @Override
    public void update(float dt)
    {
	if (Cosmic.printFPS)
	    PvL.getGameUI().getVersionLabel().getTextPG().setText("FPS: " + HUD.fps);

	if (levelRunning)
	{
	    // Sampling happens only while the level runs, so menus and loading do not affect the
	    // average.
	    avgFPS += HUD.fps;
	    avgFPS_frames++;

	    updateWaterEffect();
	    panOutInactiveFlightHUDUI(dt);
	    pointImageScaleTimer.update(dt);
	    bubbleImageScaleTimer.update(dt);

	    // The level timer alone stops when paused or won, while the animation timers keep running,
	    // so getLevelWinTime returns the time at the moment of winning.
	    if (!paused && !win)
	    {
		levelTimer.update(dt);
	    }
	}
    }

    /**
     * Accumulates idle time while neither the joystick nor the fly button is in use. Once it
     * passes flightHUDInactiveTimerLength, it pans out the pad, crown and fly controls and marks
     * itself done with -1.
     */
    private void panOutInactiveFlightHUDUI(float deltaTime)
    {
	// -1 means the controls are already panned out, so accumulation stops until onFlightHUDActive
	// resets it to 0.
	if (flightHUDInactiveTimer != -1.0f)
	{
	    // Input does not reset the timer here; only onFlightHUDActive resets it.
	    if (!jetpack.getInputHandler().isJoystickActive() && !jetpack.getInputHandler().isFlyPressed())
	    {
		flightHUDInactiveTimer += deltaTime;
		if (flightHUDInactiveTimer > config.flightHUDInactiveTimerLength)
		{
		    flightHUDInactiveTimer = -1.0f;
		    if (PvL.getGameUI().isPadScaleAnimationOn())
		    {
			// keep the pad button shown while its scale animation is on.
			flightHUDInactiveTimer = 1.0f;
		    }
		    else
		    {
			PvL.getGameUI().getPadButton().getButton().panOutIfPannedIn();
			PvL.getGameUI().getPadCrown().getComponent().panOutIfPannedIn();
		    }
		    if (PvL.getGameUI().isFlyScaleAnimationOn())
		    {
			// Same retry as for the pad: while the fly hint animates, its button stays and the
			// timer keeps counting.
			flightHUDInactiveTimer = 1.0f;
		    }
		    else
		    {
			PvL.getGameUI().getFlyButton().getButton().panOutIfPannedIn();
		    }
		}
	    }
	}
    }

    public void onFlightHUDActive()
    {
	// Ignored when the flight HUD is disabled, after winning, or before the level starts.
	if (PvL.flightHUDEnabled && !win && levelRunning)
	{
	    this.flightHUDInactiveTimer = 0;
	    // Only the pad button's state is checked; the crown, pause and fly controls are panned in
	    // together with it.
	    if (!PvL.getGameUI().getPadButton().getButton().isPannedIn())
	    {
		PvL.getGameUI().getPadButton().getButton().setPannedIn();
		PvL.getGameUI().getPadCrown().getComponent().setPannedIn();
		PvL.getGameUI().getPauseButton().getButton().setPannedIn();
		if (PvL.flightEnabled)
		    PvL.getGameUI().getFlyButton().getButton().setPannedIn();
	    }
	}
    }
    Vector3f camTmp = new Vector3f();

    private void updateWaterEffect()
    {
	// switch the environment effect depending on whether the camera is above the water line
	Cosmic.getMainCamera().getCameraPosition(camTmp);
	// The threshold is the terrain's water line scaled by the terrain height scale, e.g. 0.5 × 100
	// gives 50 world units.
	if (camTmp.y > TerrainFactory.waterLine * TerrainFactory.yScale)
	{
	    levelEffect.set();
	}
	else
	{
	    underwaterEffect.set();
	}
    }

    public void win()
    {
	if (!win)
	{
	    win = true;
	    onWin();
	}
    }

    public String getLevelWinTime()
    {
	// One decimal place plus "s", e.g. 12.345 becomes "12.3s", formatted with the default locale.
	return String.format("%.1fs", levelTimer.getTimeCounter());
    }

    public void onPause(boolean pause)
    {
	paused = pause;
	// On pause the elapsed time is shown and the above-water effect is forced. On resume, the next
	// update picks the correct effect again from the camera height.
	if (pause)
	{
	    PvL.getGameUI().setTimerText(getLevelWinTime());
	    levelEffect.set();
	}
    }

    private void onWin()
    {
	// Shown as reached/total + extra, e.g. "7/7 + 2".
	String points = wayPointCounter + "/" + wayPointTotalCount + " + "
		+ wayPointExtraCounter;
	System.out.println("\n\nYou are winner!\n" + points + " in " + getLevelWinTime() + "\n\n");
	System.out.println("TODO for level 1 and level 2 animate the camera towards the vortex to see it get activated");
	// Unlimited fuel lets the player keep flying after winning.
	jetpack.setUnlimitedFuel(true);
	PvL.getGameUI().getGamePointCounterLabel().getTextPG().setText(points);
	updateEndGameCounterLabels();
	PvL.levelUnlocked();
	PvL.getGameUI().addRandomButtonToLevelSelectionMenuNav();

	// The octopus is enabled and stopped only when a vortex is set as well.
	if (vortex != null)// activate Vortex
	{
	    vortex.activate();
	    if (octopus != null)
	    {
		octopus.getEntity().setEnabled(true);
		octopus.stop();
	    }
	}
	PvL.onWin();

    }

    /**
     * @return whether the current level plan is the first level
     */
    public boolean isCurrentLevel1()
    {
	return (levelPlan != null && (levelPlan.getData() == PvL.levels[0]));
    }

    public int getAverageFPS()
    {
	// Integer division that returns 0 when no frame has been sampled, e.g. a sum of 180 over 3
	// frames gives 60.
	return (avgFPS_frames != 0) ? (avgFPS / avgFPS_frames) : 0;
    }

    public boolean isWin()
    {
	return win;
    }

    public ParticleGroup getGuideArrow()
    {
	return guideArrow;
    }

    public boolean isGuideArrowOn()
    {
	return guideArrowOn;
    }

    // configuration
    @Annotations.GUI_CLASS(BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y, type = Annotations.GUI_CLASS.Type.BoxLayout)
    public static class LevelConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
    {
	private static final long serialVersionUID = 1L;
	public LevelConfiguration()
	{
	}

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public JetPack.JetPackConfiguration jetpackConfig = new JetPack.JetPackConfiguration();

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public Buoy.BuoyConfiguration buoyConfig = new Buoy.BuoyConfiguration();

	public WayPoints.WayPointsConfiguration waypointsConfig = new WayPoints.WayPointsConfiguration();

	public Berries.BerriesConfiguration berriesConfig = new Berries.BerriesConfiguration();

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public Umbrella.UmbrellaConfiguration umbrellaConfig = new Umbrella.UmbrellaConfiguration();

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public Tentacle.TentacleConfiguration tentacleConfig = new Tentacle.TentacleConfiguration();

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public Vortex.VortexConfiguration vortexConfig = new Vortex.VortexConfiguration();

	@Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.PANELISABLE)
	public NavalMine.NavalMineConfiguration navalMineConfig = new NavalMine.NavalMineConfiguration();
	public SpeedRail.SpeedRailConfiguration speedRailConfig = new SpeedRail.SpeedRailConfiguration();

	/**
	 * Idle time before the flight controls pan out, in the same units as the dt passed to update.
	 */
	public float flightHUDInactiveTimerLength = 3.0f;

	@Override
	public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
	{
	    // Wraps this configuration for Level.class so that buildPrototype creates a Level, with
	    // updateComponentConfig set on the wrapper.
	    CosmicComponentConfiguration.GameComponentConfiguration gcc = new CosmicComponentConfiguration.GameComponentConfiguration(this, Level.class);
	    gcc.updateComponentConfig = true;
	    return gcc;
	}

	public void configure(Entity e)
	{
	}

	public JetPack.JetPackConfiguration getJetpackConfig()
	{
	    return jetpackConfig;
	}

	public void setJetpackConfig(JetPack.JetPackConfiguration jetpackConfig)
	{
	    this.jetpackConfig = jetpackConfig;
	}

	public NavalMine.NavalMineConfiguration getNavalMineConfig()
	{
	    return navalMineConfig;
	}

	public void setNavalMineConfig(NavalMine.NavalMineConfiguration navalMineConfig)
	{
	    this.navalMineConfig = navalMineConfig;
	}

	public Tentacle.TentacleConfiguration getTentacleConfig()
	{
	    return tentacleConfig;
	}

	public void setTentacleConfig(Tentacle.TentacleConfiguration tentacleConfig)
	{
	    this.tentacleConfig = tentacleConfig;
	}

	public Vortex.VortexConfiguration getVortexConfig()
	{
	    return vortexConfig;
	}

	public void setVortexConfig(Vortex.VortexConfiguration vortexConfig)
	{
	    this.vortexConfig = vortexConfig;
	}

	public Umbrella.UmbrellaConfiguration getUmbrellaConfig()
	{
	    return umbrellaConfig;
	}

	public void setUmbrellaConfig(Umbrella.UmbrellaConfiguration umbrellaConfig)
	{
	    this.umbrellaConfig = umbrellaConfig;
	}

	public Buoy.BuoyConfiguration getBuoyConfig()
	{
	    return buoyConfig;
	}

	public void setBuoyConfig(Buoy.BuoyConfiguration buoyConfig)
	{
	    this.buoyConfig = buoyConfig;
	}
    }

    public void setVortex(Vortex vortex)
    {
	this.vortex = vortex;
    }

    public Vortex getVortex()
    {
	return vortex;
    }

    public Octopus getOctopus()
    {
	return octopus;
    }

    public void setOctopus(Octopus octopus)
    {
	this.octopus = octopus;
    }

    public Berries getBerries()
    {
	return berries;
    }

    public WayPoints getWaypoints()
    {
	return waypoints;
    }

    public JetPack getJetPack()
    {
	return jetpack;
    }

    public LevelPlan getLevelPlan()
    {
	return levelPlan;
    }

    public Entity getRunwayEntity()
    {
	return runwayEntity;
    }

    public Entity getMinesEntity()
    {
	return minesEntity;
    }

    public int getWayPointExtraCounter()
    {
	return wayPointExtraCounter;
    }

    public int getBubbleCounter()
    {
	return bubbleCounter;
    }

    public int getWayPointCounter()
    {
	return wayPointCounter;
    }

    public void setLevelPlan(LevelPlan levelPlan)
    {
	this.levelPlan = levelPlan;
    }

    @Override
    public LevelConfiguration getConfiguration()
    {
	return config;
    }

    public boolean isLevelRunning()
    {
	return levelRunning;
    }

    public void setLevelRunning(boolean levelRunning)
    {
	this.levelRunning = levelRunning;
    }

    @Override
    public void setConfiguration(Object config)
    {
	// Throws ClassCastException unless a LevelConfiguration is passed.
	this.config = (LevelConfiguration) config;
    }
}
