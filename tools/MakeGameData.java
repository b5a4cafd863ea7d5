// Usage (from the project root): mvn -B -q compile && java -cp "target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar" tools/MakeGameData.java
import com.ci.pvl.EnvironmentBuilder.EnvironmentConfig;
import com.ci.pvl.EnvironmentEffect;
import com.ci.pvl.actors.Level.LevelConfiguration;
import com.ci.pvl.levels.LevelData;
import com.ci.pvl.levels.LevelPlan.Landmark;
import com.ci.pvl.levels.LevelPlan.Landmark.LandmarkType;
import com.ci.pvl.levels.LevelPlan.Landmark.RampType;
import com.ci.pvl.levels.LevelPlan.LandmarkSequence;
import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.CosmicUIImage;
import com.fentaria.cosmic.UI.CosmicUILabel;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.loaders.CSGLoader2_2;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.CosmicResource;

import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Makes the game data with the code's own writers: the ten levels (LevelData.save), the ten
 * islands (EnvironmentConfig.save), the HUD layout ui/PvLHUD.cui (one Java-serialized
 * CosmicUIContainer, as CosmicUIContainer.load reads it), the buoy model models/csg/Relay.csg
 * (CSGLoader2_2.save) and the jetpack rider models/dae/waterguy2009.dae (COLLADA 1.4 text for
 * COLLADALoader1_1 + SceneBuilder). Run it again whenever one of the serialized classes changes.
 */
public class MakeGameData
{
   static final String ROOT = "src/main/resources/";

   /** Path points of a level: WayPointsConfiguration.wayPointCount. */
   static final int PATH = 100;

   public static void main(String[] args) throws Exception
   {
      for (int i = 0; i < 10; i++)
      {
         LevelData.save(new CosmicResource(ROOT + "levels/level" + (i + 1) + ".lvl"), level(i));
         EnvironmentConfig.save(new CosmicResource(ROOT + "levels/environment" + (i + 1) + ".env"), environment(i));
      }
      hud();
      relay();
      waterguy();
   }

   // ------------------------------------------------------------------------------------------
   // Levels
   // ------------------------------------------------------------------------------------------

   /**
    * One level: its landmark sequence and its configuration. Start and end run once, the middle
    * repeats (shuffled) while the path has room for it and the end, so each sequence is sized to
    * fill the 100 path points and put the Vortex on the last ones.
    */
   static LevelData level(int index)
   {
      LandmarkSequence s = new LandmarkSequence();
      LevelConfiguration config = new LevelConfiguration();
      switch (index)
      {
      case 0:
         // First rings: plain buoys on the water, rings at one low height (the level starts
         // with a quarter tank, the pad hint and the guide arrow), one green fuel ring.
         add(s.start, flat(lm(LandmarkType.Buoy, 6)), flat(lm(LandmarkType.Buoy, 8)));
         add(s.middle, flat(lm(LandmarkType.Buoy, 11)), flat(lm(LandmarkType.Buoy, 11)),
               flat(lm(LandmarkType.BuoyExtra, 10)));
         add(s.end, flat(lm(LandmarkType.Buoy, 9)), lm(LandmarkType.Vortex, 3));
         break;
      case 1:
         // Take off (fly hint): rings follow the path's height, fuel rings, a sideways slalom.
         add(s.start, flat(lm(LandmarkType.Buoy, 5)), lm(LandmarkType.Buoy, 7));
         add(s.middle, lm(LandmarkType.Buoy, 8), lm(LandmarkType.BuoyExtra, 6), slalom(lm(LandmarkType.Buoy, 8)),
               lm(LandmarkType.Buoy, 9));
         add(s.end, lm(LandmarkType.Buoy, 8), lm(LandmarkType.Vortex, 6));
         break;
      case 2:
         // Speed rails: rail landmarks leading to a buoy, and rails in the runways.
         add(s.start, flat(lm(LandmarkType.Buoy, 5)), rail(lm(LandmarkType.SpeedRail, 5), 7), lm(LandmarkType.Buoy, 6));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.SpeedRail, 3), lm(LandmarkType.Buoy, 6),
               lm(LandmarkType.BuoyExtra, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.SpeedRail, 2));
         add(s.end, rail(lm(LandmarkType.SpeedRail, 4), 6), flat(lm(LandmarkType.Buoy, 5)), lm(LandmarkType.Vortex, 5));
         break;
      case 3:
         // Ramps: rocks and pyramids in the runways.
         add(s.start, lm(LandmarkType.Buoy, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Rock, 4));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.Pyramid, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Rock, 4),
               ramp(lm(LandmarkType.BuoyExtra, 6), RampType.Pyramid, 3),
               wide(ramp(lm(LandmarkType.Buoy, 8), RampType.Rock, 4), 1.5f));
         add(s.end, lm(LandmarkType.Buoy, 5), lm(LandmarkType.Vortex, 7));
         break;
      case 4:
         // Wrecks and umbrellas: ship hulls to jump, umbrellas to bounce on.
         add(s.start, lm(LandmarkType.Buoy, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.ShipHull, 4));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.Umbrella, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.ShipHull, 4),
               ramp(lm(LandmarkType.BuoyExtra, 6), RampType.Umbrella, 3), ramp(lm(LandmarkType.Buoy, 8), RampType.Pyramid, 4));
         add(s.end, ramp(lm(LandmarkType.Buoy, 6), RampType.Umbrella, 3), lm(LandmarkType.Vortex, 6));
         break;
      case 5:
         // Running on empty (the level starts with an empty tank and a stunned rider): low green
         // fuel rings first, pyramids, a fuel rail, and a fuel stopper that takes fuel back.
         add(s.start, low(lm(LandmarkType.BuoyExtra, 5)), low(lm(LandmarkType.BuoyExtra, 4)),
               ramp(lm(LandmarkType.Buoy, 6), RampType.Pyramid, 3));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 8), RampType.Pyramid, 4), lm(LandmarkType.BuoyFuelStopper, 6),
               lm(LandmarkType.BuoyExtra, 6), ramp(lm(LandmarkType.Buoy, 8), RampType.SpeedRail, 3));
         add(s.end, rail(lm(LandmarkType.SpeedRailFuel, 4), 6), lm(LandmarkType.Buoy, 5), lm(LandmarkType.Vortex, 5));
         break;
      case 6:
         // Tentacles: tentacles in coral fences along the runways, an umbrella.
         add(s.start, lm(LandmarkType.Buoy, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Tentacle, 4));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.Tentacle, 5), ramp(lm(LandmarkType.Buoy, 7), RampType.Umbrella, 3),
               lm(LandmarkType.BuoyExtra, 6), ramp(lm(LandmarkType.Buoy, 9), RampType.Tentacle, 4));
         add(s.end, ramp(lm(LandmarkType.Buoy, 6), RampType.Tentacle, 3), lm(LandmarkType.Vortex, 6));
         break;
      case 7:
         // Mines: mines in the runways (and, with the default mineMaxCount, under the water
         // between underwater rings), a tentacle.
         add(s.start, lm(LandmarkType.Buoy, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Mine, 4));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.Mine, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Tentacle, 4),
               ramp(lm(LandmarkType.BuoyExtra, 6), RampType.Mine, 3), ramp(lm(LandmarkType.Buoy, 8), RampType.Mine, 4));
         add(s.end, ramp(lm(LandmarkType.Buoy, 6), RampType.Mine, 3), lm(LandmarkType.Vortex, 6));
         break;
      case 8:
         // Stoppers: red rings and a stopper rail that stop and stun the rider, among all ramps.
         add(s.start, lm(LandmarkType.Buoy, 5), rail(lm(LandmarkType.SpeedRailStopper, 5), 6), lm(LandmarkType.Buoy, 5));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 8), RampType.ShipHull, 4), lm(LandmarkType.BuoyStopper, 5),
               flat(ramp(lm(LandmarkType.Buoy, 8), RampType.Rock, 4)), ramp(lm(LandmarkType.Buoy, 7), RampType.Tentacle, 3));
         add(s.end, lm(LandmarkType.BuoyStopper, 4), lm(LandmarkType.Buoy, 5), lm(LandmarkType.Vortex, 5));
         break;
      default:
         // The octopus: on level index 9 the Vortex landmark also parks the octopus over the
         // vortex, which after the win spits mines (up to mineMaxCount) at it. Tentacles, mines.
         add(s.start, lm(LandmarkType.Buoy, 5), ramp(lm(LandmarkType.Buoy, 8), RampType.Mine, 4));
         add(s.middle, ramp(lm(LandmarkType.Buoy, 9), RampType.Tentacle, 4), lm(LandmarkType.BuoyExtra, 6),
               ramp(lm(LandmarkType.Buoy, 8), RampType.Mine, 4), ramp(lm(LandmarkType.Buoy, 7), RampType.Pyramid, 3));
         add(s.end, lm(LandmarkType.Buoy, 6), lm(LandmarkType.Vortex, 8));
         break;
      }
      // No sea mines between the waypoints before the mine level.
      if (index < 7)
         config.waypointsConfig.mineMaxCount = 0;

      check(index, s);
      return new LevelData(s, config);
   }

   /** A landmark of the type with the given runway (path points before it); code defaults otherwise. */
   static Landmark lm(LandmarkType type, int runway)
   {
      Landmark l = new Landmark();
      l.type = type;
      l.runway = runway;
      return l;
   }

   /**
    * The ring at minBalloonHeight - 4 above its buoy instead of following the path's height. The
    * buoy floats, so it stays where it is put; a ring over deep water stands on a buoy that does
    * not float, which slides down a slope (the start pit's wall at once, a steep sea floor slowly)
    * and takes its ring under. Such rings are flat.
    */
   static Landmark flat(Landmark l)
   {
      l.curve = false;
      l.surfaceDepth = -4;
      return l;
   }

   /** A ring just above its buoy, reachable without fuel. */
   static Landmark low(Landmark l)
   {
      l.curve = false;
      l.surfaceDepth = -6;
      return l;
   }

   static Landmark slalom(Landmark l)
   {
      l.slalom = true;
      return l;
   }

   /** A speed rail landmark running speedLength path points, onto the next buoy. */
   static Landmark rail(Landmark l, int speedLength)
   {
      l.speedLength = speedLength;
      return l;
   }

   /**
    * A ramp of the type on runway point `at` (1..runway) before the landmark. A speed rail ramp
    * runs from there to the landmark (its length is rampScale).
    */
   static Landmark ramp(Landmark l, RampType type, int at)
   {
      if (at < 1 || at > l.runway)
         throw new IllegalArgumentException("ramp index " + at + " outside runway 1.." + l.runway);
      l.ramp = at;
      l.rampType = type;
      if (type == RampType.SpeedRail)
         l.rampScale = l.runway + 1 - at;
      return l;
   }

   static Landmark wide(Landmark l, float widthScale)
   {
      l.rampWidthScale = widthScale;
      return l;
   }

   static void add(List<Landmark> list, Landmark... marks)
   {
      for (Landmark l : marks)
         list.add(l);
   }

   /**
    * The sequence must fit the path (LevelPlan places nothing otherwise), end with the Vortex, and
    * fill most of the path so the Vortex sits near its end.
    */
   static void check(int index, LandmarkSequence s)
   {
      int start = s.calculateSequenceLength(s.start);
      int middle = s.calculateSequenceLength(s.middle);
      int end = s.calculateSequenceLength(s.end);
      int passes = middle == 0 ? 0 : (PATH - start - end) / middle;
      int total = start + passes * middle + end;
      if (start + middle + end > PATH || s.end.isEmpty() || s.end.get(s.end.size() - 1).type != LandmarkType.Vortex
            || total < PATH - 5)
         throw new IllegalStateException("level " + (index + 1) + ": start " + start + " middle " + middle + " end "
               + end + " -> " + total);
      System.out.println("level" + (index + 1) + ": start " + start + ", middle " + middle + " x" + passes + ", end "
            + end + ", vortex at path point " + (total - 1));
   }

   // ------------------------------------------------------------------------------------------
   // Islands
   // ------------------------------------------------------------------------------------------

   /**
    * EnvironmentEffect type of each island: day, dawn, foggy, snowy, desert, lava, day, night, dawn,
    * foggy. Underwater (6) is the effect every level switches to below the water line; it builds
    * no sky of its own, so no island starts in it.
    */
   static final int[] TYPES = { 0, 1, 2, 3, 4, 5, 0, 7, 1, 2 };
   static final int[] SEEDS = { 4, 5, 7, 11, 13, 17, 19, 23, 29, 31 };
   static final int[] SIZES = { 1, 1, 1, 2, 2, 2, 2, 3, 3, 3 };

   /**
    * The recipes of EnvironmentBuilder.buildIsland2/4/5 and buildIsland: small flat islands first,
    * then medium and large, hillier ones. Every island digs the end pit too, where the Vortex
    * waits at the end of the path.
    */
   static EnvironmentConfig environment(int index)
   {
      EnvironmentConfig c = new EnvironmentConfig();
      c.type = TYPES[index];
      c.setRandomSeed(SEEDS[index]);
      c.vegetationRandSeed = SEEDS[index];
      c.mazeSize = SIZES[index];
      if (c.mazeSize == EnvironmentConfig.SMALL)
      {
         c.hillPointCount = index == 0 ? 20 : 40;
         c.yScale = index == 0 ? 25 : 35;
         c.waterLine = index == 0 ? 0.4f : 0.5f;
         c.meadowB = index == 0 ? 0.95f : 0.6f;
         c.meadowT = 0.96f;
         c.moisureWeight = 1.0f;
      }
      else if (c.mazeSize == EnvironmentConfig.MEDIUM)
      {
         c.hillPointCount = 40;
         c.yScale = 45;
         c.waterLine = c.type == EnvironmentEffect.ENV_LAVA ? 0.24f : 0.3f;
         c.meadowB = 0.6f;
         c.meadowT = 0.96f;
         c.moisureWeight = 0.7f;
      }
      else
      {
         c.hillPointCount = 50;
         c.yScale = 50;
         c.waterLine = 0.3f;
         c.meadowB = 0.6f;
         c.meadowT = 0.8f;
         c.moisureWeight = 0.7f;
      }
      c.whirlpoolPitEnd = true;
      return c;
   }

   // ------------------------------------------------------------------------------------------
   // HUD layout
   // ------------------------------------------------------------------------------------------

   /*
    * HUD coordinates: the HUD root follows the camera, scaled by nearClip * tan(fov / 2) in x and
    * y, and its elements sit at z = -nearClip (GameUI's zLayers run from -1.0009 to -1.0). So y
    * runs from -1 (bottom) to 1 (top) and x from -hudExtentsX to hudExtentsX, the aspect ratio:
    * +-1.778 on a 1280x720 screen. Images are unit quads scaled by matInScaleX/Y; a button's quad
    * is 2 x buttonRadius (or 2 x buttonRectWidth/Height) at scale 1, and its hit test uses the same
    * sizes. Label text starts at the label's position and runs right and down, 0.125 per line at
    * text scale 1.
    */
   static final float EX = 1280f / 720f;
   static final float FULL_W = 2 * EX, FULL_H = 2;
   static final float Z_BACK = -1.0008f, Z_MID = -1.0004f, Z_FRONT = -1.0002f, Z_TOP = -1.0f;
   static final String UI = "textures/ui/";

   static void hud() throws Exception
   {
      CosmicUIContainer hud = new CosmicUIContainer("PvLHUD");

      // In game: counters at the top, pause top right, pad bottom left, fly bottom right. The
      // fuel gauge GameUI adds stands at x 0.85, y 0.1..0.85.
      CosmicUIContainer game = new CosmicUIContainer("game");
      game.addSubComponent(button("pause", "Pause", 0.12f, true, 1.60f, 0.84f, 2.2f, 0.84f));
      game.addSubComponent(image("pointImage", UI + "PointIcon.png", 0.16f, 0.16f, true, -0.56f, 0.86f, -0.56f, 1.3f, Z_MID));
      game.addSubComponent(label("pointCount", "0/0", 1f, -0.45f, 0.86f, -0.45f, 1.3f));
      game.addSubComponent(image("bubbleImage", UI + "BubbleIcon.png", 0.16f, 0.16f, true, 0.0f, 0.86f, 0.0f, 1.3f, Z_MID));
      game.addSubComponent(label("bubbleCount", "0", 1f, 0.11f, 0.86f, 0.11f, 1.3f));
      game.addSubComponent(button("pad", "Pad", 0.38f, false, -1.30f, -0.56f, -2.3f, -0.56f));
      game.addSubComponent(image("padCrown", UI + "PadCrown.png", 0.3f, 0.3f, true, -1.30f, -0.56f, -2.3f, -0.56f, Z_FRONT));
      game.addSubComponent(button("fly", "Fly", 0.30f, false, 1.38f, -0.58f, 2.3f, -0.58f));
      hud.addSubComponent(game);

      hud.addSubComponent(label("version", " ", 0.5f, -0.3f, -0.93f, -0.3f, -1.3f));

      // Main menu: title and Play in the centre, Buy beside.
      CosmicUIContainer menu = new CosmicUIContainer("menu");
      menu.addSubComponent(image("title", UI + "MenuTitle.png", 2.0f, 0.5f, false, 0f, 0.55f, 0f, 1.5f, Z_MID));
      menu.addSubComponent(button("play", "Play", 0.32f, false, 0f, -0.12f, 0f, -1.5f));
      menu.addSubComponent(button("buy", "Buy", 0.16f, false, 0.62f, -0.5f, 0.62f, -1.5f));
      hud.addSubComponent(menu);

      // Island selection: a 5 x 2 grid on a full-screen background; Random and Buy in the
      // bottom corners. refreshLevelLocks swaps the island textures (locked or not) at run time.
      CosmicUIContainer levels = new CosmicUIContainer("levelSelection");
      levels.addSubComponent(image("background", UI + "LevelSelectBackground.png", FULL_W, FULL_H, false, 0, 0, 0, 2.05f, Z_BACK));
      for (int i = 0; i < 10; i++)
      {
         float x = -1.2f + 0.6f * (i % 5);
         float y = i < 5 ? 0.32f : -0.28f;
         CosmicUIButton island = button("Level" + (i + 1), null, 0.22f, false, x, y, x, y - 2.2f);
         island.buttonTexture = UI + (i < 9 ? "IslandSelect_" + (i + 1) : "IslandSelect_Locked") + ".png";
         island.buttonTexturePressed = island.buttonTexture;
         levels.addSubComponent(island);
      }
      levels.addSubComponent(button("RandomToggle", "Random", 0.14f, true, -1.5f, -0.78f, -1.5f, -1.4f));
      levels.addSubComponent(button("buy", "Buy", 0.14f, false, 1.5f, -0.78f, 1.5f, -1.4f));
      hud.addSubComponent(levels);

      // Intro: four full-screen frames. A frame is shown in its out pose (zoomed in a little),
      // then pans in to fill the screen.
      CosmicUIContainer intro = new CosmicUIContainer("intro");
      for (int n = 1; n <= 4; n++)
      {
         CosmicUIImage frame = image("frame" + n, UI + "Intro" + n + ".png", FULL_W, FULL_H, false, 0, 0, 0, 0, Z_FRONT);
         frame.matOutScaleX = FULL_W * 1.15f;
         frame.matOutScaleY = FULL_H * 1.15f;
         intro.addSubComponent(frame);
      }
      hud.addSubComponent(intro);

      // Water curtain: drops from the top over everything while a level is built.
      CosmicUIContainer curtain = new CosmicUIContainer("waterCurtain");
      curtain.addSubComponent(image("water", UI + "WaterCurtain.png", FULL_W, FULL_H, false, 0, 0, 0, 2.05f, -1.0001f));
      curtain.addSubComponent(image("loading", UI + "Loading.png", 1.2f, 0.3f, true, 0, 0, 0, 2.05f, Z_TOP));
      hud.addSubComponent(curtain);

      // End of level: a panel with the time, the rings, bubbles and fuel rings, and three buttons.
      CosmicUIContainer stats = new CosmicUIContainer("endGameStats");
      float down = -2.2f;
      stats.addSubComponent(image("panel", UI + "StatsBackground.png", 1.9f, 1.4f, false, 0, 0.05f, 0, 0.05f + down, Z_BACK));
      stats.addSubComponent(label("time", "0.0s", 1.2f, -0.3f, 0.5f, -0.3f, 0.5f + down));
      stats.addSubComponent(image("pointIcon", UI + "PointIcon.png", 0.14f, 0.14f, true, -0.5f, 0.25f, -0.5f, 0.25f + down, Z_MID));
      stats.addSubComponent(label("pointCount", "0/0", 1f, -0.38f, 0.25f, -0.38f, 0.25f + down));
      stats.addSubComponent(image("bubbleIcon", UI + "BubbleIcon.png", 0.14f, 0.14f, true, -0.5f, 0.05f, -0.5f, 0.05f + down, Z_MID));
      stats.addSubComponent(label("bubbleCount", "0", 1f, -0.38f, 0.05f, -0.38f, 0.05f + down));
      stats.addSubComponent(image("fuelIcon", "textures/berryGreen.png", 0.14f, 0.14f, true, -0.5f, -0.15f, -0.5f, -0.15f + down, Z_MID));
      stats.addSubComponent(label("fuelPointCount", "0", 1f, -0.38f, -0.15f, -0.38f, -0.15f + down));
      stats.addSubComponent(rect("menu", "Menu", -0.55f, -0.45f, -0.55f, -0.45f + down));
      stats.addSubComponent(rect("restart", "Restart", 0f, -0.45f, 0f, -0.45f + down));
      stats.addSubComponent(rect("nextLevel", "Next", 0.55f, -0.45f, 0.55f, -0.45f + down));
      hud.addSubComponent(stats);

      // Pause: the time, Info / Levels / Restart low in the centre, the help screens above them
      // (tapping a help screen hides it again).
      CosmicUIContainer paused = new CosmicUIContainer("gamePaused");
      paused.addSubComponent(label("timeCount", "0.0s", 1.2f, -0.2f, 0.72f, -0.2f, 1.5f));
      paused.addSubComponent(button("Info", "Info", 0.14f, false, -0.6f, -0.6f, -0.6f, -1.5f));
      paused.addSubComponent(rect("BackToLevelSelection", "Levels", 0f, -0.6f, 0f, -1.5f));
      paused.addSubComponent(rect("Restart", "Restart", 0.6f, -0.6f, 0.6f, -1.5f));
      for (int n = 1; n <= 2; n++)
      {
         CosmicUIButton help = button("helpScreen" + n, null, 0.1f, false, 0f, 0.25f, 0f, 2.1f);
         help.buttonTexture = UI + "HelpScreen" + n + ".png";
         help.buttonRect = true;
         help.buttonRectWidth = 1.2f;
         help.buttonRectHeight = 0.6f;
         help.matInPos.z = help.matOutPos.z = Z_FRONT;
         paused.addSubComponent(help);
      }
      hud.addSubComponent(paused);

      // Sound and music toggles in the top left corner (toggled = off).
      CosmicUIContainer audio = new CosmicUIContainer("audio");
      audio.addSubComponent(button("sound", "Sound", 0.11f, true, -1.62f, 0.85f, -1.62f, 1.3f));
      audio.addSubComponent(button("music", "Music", 0.11f, true, -1.36f, 0.85f, -1.36f, 1.3f));
      hud.addSubComponent(audio);

      ObjectOutputStream out = new ObjectOutputStream(new CosmicResource(ROOT + "ui/PvLHUD.cui").getOutputStream());
      out.writeObject(hud);
      out.close();
      System.out.println("Save " + hud.name + " to " + ROOT + "ui/PvLHUD.cui");
   }

   /** Poses: in at (x, y), out at (outX, outY), on the element's layer, scale 1, no rotation. */
   static void pose(CosmicUIComponent c, float x, float y, float outX, float outY, float z)
   {
      c.matInPos.set(x, y, z);
      c.matOutPos.set(outX, outY, z);
   }

   /**
    * A round button with textures/ui/look.png and its _Pressed look (for a toggle the pressed look
    * is the toggled one); look null leaves the textures to the caller.
    */
   static CosmicUIButton button(String name, String look, float radius, boolean toggle, float x, float y, float outX,
         float outY)
   {
      CosmicUIButton b = new CosmicUIButton(name);
      if (look != null)
      {
         b.buttonTexture = UI + look + ".png";
         b.buttonTexturePressed = UI + look + "_Pressed.png";
      }
      b.buttonRadius = radius;
      b.buttonToggle = toggle;
      pose(b, x, y, outX, outY, Z_MID);
      return b;
   }

   /** A rectangular button, 0.44 x 0.22. */
   static CosmicUIButton rect(String name, String look, float x, float y, float outX, float outY)
   {
      CosmicUIButton b = button(name, look, 0.11f, false, x, y, outX, outY);
      b.buttonRect = true;
      b.buttonRectWidth = 0.22f;
      b.buttonRectHeight = 0.11f;
      return b;
   }

   static CosmicUIImage image(String name, String texture, float w, float h, boolean alpha, float x, float y, float outX,
         float outY, float z)
   {
      CosmicUIImage i = new CosmicUIImage(name, texture, x, y, z, w, h, alpha);
      i.matOutPos.set(outX, outY, z);
      return i;
   }

   /** A text label (no image), its first line centred on y, scaled by scale. */
   static CosmicUILabel label(String name, String text, float scale, float x, float y, float outX, float outY)
   {
      CosmicUILabel l = new CosmicUILabel(name);
      l.text = text;
      l.textScaleX = l.textScaleY = scale;
      l.textPos.set(0, 0.0625f * scale, 0);
      pose(l, x, y, outX, outY, Z_MID);
      return l;
   }

   // ------------------------------------------------------------------------------------------
   // Models
   // ------------------------------------------------------------------------------------------

   /**
    * The buoy: node Relay with a bevelled cylinder body (radius 0.5, from y 0 to 1; the game
    * scales it by 6 and lowers it 3.85) and a small light on top, both textured with
    * models/csg/Relay.png (the CSG loader prefixes models/csg/). The game looks up no node names.
    */
   static void relay()
   {
      Node root = new Node("Relay");
      ShapeNode body = ShapeFactory.makeCylinderShape4ptTextured("RelayBody", 16, 0.5f, 1.0f, 0.1f,
            new Texture(GL10.GL_TEXTURE_2D, "Relay.png", true));
      body.getTransform().getLocalMatrix().setTranslation(0, 0.5f, 0);
      ShapeNode light = ShapeFactory.makeCylinderShape4ptTextured("RelayLight", 0.05f, 8, 0.15f, 0.4f, 0.1f,
            new Texture(GL10.GL_TEXTURE_2D, "Relay.png", true));
      light.getTransform().getLocalMatrix().setTranslation(0, 1.2f, 0);
      root.addChild(body);
      root.addChild(light);
      String path = ROOT + "models/csg/Relay.csg";
      CSGLoader2_2.save(new DataOutputStream(new CosmicResource(path).getOutputStream()), path, root);
      System.out.println("Save " + root.getName() + " to " + path);
   }

   /**
    * The jetpack rider, one box per node under Waterguy, y up, facing +z, hips at the origin (the
    * game turns it 180 degrees about y and lowers it 1): Body, Head, Pack on the back, the jet
    * nozzles EmitterLeft and EmitterRight under the pack, and LeftLeg and RightLeg hanging from
    * the hips (the game moves the legs itself). All textured with models/dae/waterguy.png.
    */
   static void waterguy() throws Exception
   {
      String[][] parts = {
            // name, min x y z, max x y z, translate x y z
            { "Body", "-0.3 0 -0.2", "0.3 0.9 0.2", "0 0 0" },
            { "Head", "-0.2 0 -0.2", "0.2 0.4 0.2", "0 0.95 0" },
            { "Pack", "-0.35 0 -0.12", "0.35 0.7 0.12", "0 0.2 -0.33" },
            { "EmitterLeft", "-0.08 -0.1 -0.08", "0.08 0.1 0.08", "0.22 0.1 -0.33" },
            { "EmitterRight", "-0.08 -0.1 -0.08", "0.08 0.1 0.08", "-0.22 0.1 -0.33" },
            { "LeftLeg", "-0.1 -0.9 -0.1", "0.1 0 0.1", "0.15 0 0" },
            { "RightLeg", "-0.1 -0.9 -0.1", "0.1 0 0.1", "-0.15 0 0" } };

      StringBuilder d = new StringBuilder();
      d.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
      d.append("<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n");
      d.append(" <asset><contributor><authoring_tool>tools/MakeGameData.java</authoring_tool></contributor>"
            + "<unit name=\"meter\" meter=\"1\"/><up_axis>Y_UP</up_axis></asset>\n");
      d.append(" <library_images><image id=\"waterguy-img\" name=\"waterguy-img\"><init_from>waterguy.png</init_from></image></library_images>\n");
      d.append(" <library_effects><effect id=\"waterguy-fx\"><profile_COMMON>\n");
      d.append("  <newparam sid=\"waterguy-surface\"><surface type=\"2D\"><init_from>waterguy-img</init_from></surface></newparam>\n");
      d.append("  <newparam sid=\"waterguy-sampler\"><sampler2D><source>waterguy-surface</source></sampler2D></newparam>\n");
      d.append("  <technique sid=\"common\"><lambert><diffuse><texture texture=\"waterguy-sampler\" texcoord=\"UVMap\"/></diffuse></lambert></technique>\n");
      d.append(" </profile_COMMON></effect></library_effects>\n");
      d.append(" <library_materials><material id=\"waterguy-mat\" name=\"waterguy\"><instance_effect url=\"#waterguy-fx\"/></material></library_materials>\n");
      d.append(" <library_geometries>\n");
      for (String[] p : parts)
         box(d, p[0], floats(p[1]), floats(p[2]));
      d.append(" </library_geometries>\n");
      d.append(" <library_visual_scenes><visual_scene id=\"Scene\" name=\"Scene\">\n");
      d.append("  <node id=\"Waterguy\" name=\"Waterguy\">\n");
      for (String[] p : parts)
      {
         d.append("   <node id=\"").append(p[0]).append("\" name=\"").append(p[0]).append("\"><translate>").append(p[3])
               .append("</translate>\n");
         d.append("    <instance_geometry url=\"#").append(p[0]).append("-mesh\"><bind_material><technique_common>"
               + "<instance_material symbol=\"waterguy\" target=\"#waterguy-mat\"/></technique_common></bind_material></instance_geometry>\n");
         d.append("   </node>\n");
      }
      d.append("  </node>\n");
      d.append(" </visual_scene></library_visual_scenes>\n");
      d.append(" <scene><instance_visual_scene url=\"#Scene\"/></scene>\n");
      d.append("</COLLADA>\n");

      String path = ROOT + "models/dae/waterguy2009.dae";
      PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(new CosmicResource(path).getOutputStream(), "UTF-8"));
      out.print(d);
      out.close();
      System.out.println("Save Waterguy to " + path);
   }

   static float[] floats(String s)
   {
      String[] t = s.trim().split("\\s+");
      float[] f = new float[t.length];
      for (int i = 0; i < t.length; i++)
         f[i] = Float.parseFloat(t[i]);
      return f;
   }

   /** An axis-aligned box from min to max: 8 corners, 6 face normals, 4 UVs, 12 triangles. */
   static void box(StringBuilder d, String name, float[] min, float[] max)
   {
      String id = name + "-mesh";
      StringBuilder pos = new StringBuilder();
      for (int c = 0; c < 8; c++)
      {
         pos.append(' ').append((c & 1) == 0 ? min[0] : max[0]).append(' ').append((c & 2) == 0 ? min[1] : max[1])
               .append(' ').append((c & 4) == 0 ? min[2] : max[2]);
      }
      // faces: -x, +x, -y, +y, -z, +z; each lists its corners counter-clockwise seen from outside
      int[][] faces = { { 0, 4, 6, 2 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 2, 3, 1 }, { 4, 5, 7, 6 } };
      String normals = "-1 0 0 1 0 0 0 -1 0 0 1 0 0 0 -1 0 0 1";
      StringBuilder p = new StringBuilder();
      for (int f = 0; f < 6; f++)
      {
         int[] q = faces[f];
         int[][] tris = { { 0, 1, 2 }, { 0, 2, 3 } };
         for (int[] t : tris)
            for (int k : t)
               p.append(' ').append(q[k]).append(' ').append(f).append(' ').append(k);
      }
      d.append("  <geometry id=\"").append(id).append("\" name=\"").append(name).append("\"><mesh>\n");
      d.append("   <source id=\"").append(id).append("-pos\"><float_array id=\"").append(id).append("-pos-a\" count=\"24\">")
            .append(pos.toString().trim()).append("</float_array>\n");
      d.append("    <technique_common><accessor source=\"#").append(id)
            .append("-pos-a\" count=\"8\" stride=\"3\"><param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/>"
                  + "<param name=\"Z\" type=\"float\"/></accessor></technique_common></source>\n");
      d.append("   <source id=\"").append(id).append("-nrm\"><float_array id=\"").append(id).append("-nrm-a\" count=\"18\">")
            .append(normals).append("</float_array>\n");
      d.append("    <technique_common><accessor source=\"#").append(id)
            .append("-nrm-a\" count=\"6\" stride=\"3\"><param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/>"
                  + "<param name=\"Z\" type=\"float\"/></accessor></technique_common></source>\n");
      d.append("   <source id=\"").append(id).append("-uv\"><float_array id=\"").append(id)
            .append("-uv-a\" count=\"8\">0 0 1 0 1 1 0 1</float_array>\n");
      d.append("    <technique_common><accessor source=\"#").append(id)
            .append("-uv-a\" count=\"4\" stride=\"2\"><param name=\"S\" type=\"float\"/><param name=\"T\" type=\"float\"/>"
                  + "</accessor></technique_common></source>\n");
      d.append("   <vertices id=\"").append(id).append("-vtx\"><input semantic=\"POSITION\" source=\"#").append(id)
            .append("-pos\"/></vertices>\n");
      d.append("   <triangles material=\"waterguy\" count=\"12\">\n");
      d.append("    <input semantic=\"VERTEX\" source=\"#").append(id).append("-vtx\" offset=\"0\"/>\n");
      d.append("    <input semantic=\"NORMAL\" source=\"#").append(id).append("-nrm\" offset=\"1\"/>\n");
      d.append("    <input semantic=\"TEXCOORD\" source=\"#").append(id).append("-uv\" offset=\"2\" set=\"0\"/>\n");
      d.append("    <p>").append(p.toString().trim()).append("</p>\n");
      d.append("   </triangles>\n");
      d.append("  </mesh></geometry>\n");
   }
}
