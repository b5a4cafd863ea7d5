/*
 * Loads the shipped game data through the game's own loaders, with CosmicResource served by
 * JarLoader, and checks it against what the game code looks up. Level files must fit their
 * landmark sequences on the waypoint path, end on a Vortex near the path's end and name files that
 * ship. The island files must cover the environment types, the HUD must hold every name in the HUD
 * table with the expected kind, and two models must load with their parts and textures. The class
 * setup sets the loader before any test and the teardown clears it; ships() is the existence check
 * the level and HUD tests share.
 */
package com.ci.pvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import assets.JarLoader;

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
import com.fentaria.loaders.SceneManager;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.tools.CosmicResource;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped game data (made by tools/MakeGameData.java), loaded as the game loads it: through
 * the game's own load methods from the class path that assets.JarLoader serves.
 */
public class GameDataTest
{
   @BeforeClass
   public static void loadFromTheJar()
   {
      // loaderClass is static, so this one assignment applies to every CosmicResource the tests
      // below create.
      CosmicResource.loaderClass = JarLoader.class;
   }

   @AfterClass
   public static void reset()
   {
      // Sets the static back to null so test classes run later in the same JVM do not get the jar
      // loader.
      CosmicResource.loaderClass = null;
   }

   /**
    * True when the path opens through the loader; the stream is closed without being read.
    */
   static boolean ships(String path)
   {
      InputStream in = new CosmicResource(path).getStream();
      // A null stream means the loader did not find the path.
      if (in == null)
         return false;
      try
      {
         // A failure to close is ignored, since the file was already found.
         in.close();
      }
      catch (Exception e)
      {
         // found is all that counts
      }
      return true;
   }

   // ------------------------------------------------------------------------------------------

   @Test
   public void levelsFitTheirPathEndWithTheVortexAndNameFilesThatShip()
   {
      // These sets collect the landmark and ramp types seen in all ten levels, for the comparison
      // with the full enums at the end.
      Set<LandmarkType> landmarks = EnumSet.noneOf(LandmarkType.class);
      Set<RampType> ramps = EnumSet.noneOf(RampType.class);
      // Covers levels/level1.lvl through levels/level10.lvl.
      for (int i = 1; i <= 10; i++)
      {
         String name = "level" + i;
         LevelData data = LevelData.load(new CosmicResource("levels/" + name + ".lvl"));
         assertNotNull(name, data.getConfig());
         LevelConfiguration config = data.getLevelConfig();
         LandmarkSequence s = data.getSequence();
         // The number of path points that the start, middle and end sections must fit into.
         int pathSize = config.waypointsConfig.wayPointCount;

         // LevelPlan places nothing when the sequence is longer than the path.
         int start = s.calculateSequenceLength(s.start);
         int middle = s.calculateSequenceLength(s.middle);
         int end = s.calculateSequenceLength(s.end);
         // With pathSize 100, start 10 and end 12, a middle of 4 passes here (26 is at most 100).
         assertTrue(name + " fits its path", start + middle + end <= pathSize);
         assertTrue(name + " has an end", !s.end.isEmpty());
         assertEquals(name + " ends with the Vortex", LandmarkType.Vortex, s.end.get(s.end.size() - 1).type);
         // The middle repeats while the path has room for it and the end, so the Vortex lands on
         // the last path points.
         int passes = middle == 0 ? 0 : (pathSize - start - end) / middle;
         // With pathSize 100, start 10, middle 4 and end 12: passes = 78 / 4 = 19, so vortexPoint
         // = 10 + 76 + 12 - 1 = 97.
         int vortexPoint = start + passes * middle + end - 1;
         // vortexPoint equals pathSize - 1 minus the remainder of (pathSize - start - end) /
         // middle, so this holds only when that remainder is at most 4.
         assertTrue(name + " vortex at " + vortexPoint, vortexPoint < pathSize && vortexPoint >= pathSize - 5);

         for (List<Landmark> list : new List[] { s.start, s.middle, s.end })
            for (Landmark l : list)
            {
               landmarks.add(l.type);
               // A ramp of -1 marks a landmark with no ramp; any other value must lie from 1 to
               // the landmark's runway, and only those landmarks add their rampType.
               if (l.ramp != -1)
               {
                  assertTrue(name + " ramp " + l + " on its runway", l.ramp >= 1 && l.ramp <= l.runway);
                  ramps.add(l.rampType);
               }
            }

         // Each model and texture path in the level config must resolve through the loader.
         for (String path : new String[] { config.buoyConfig.buoyModelPath, config.buoyConfig.lifeSaverTorusTexutre,
               config.buoyConfig.lifeSaverTorusStopperTexture, config.buoyConfig.lifeSaverTorusExtraTexture,
               config.buoyConfig.lifeSaverGlowTexutre, config.buoyConfig.lifeSaverGlowStopperTexture,
               config.buoyConfig.lifeSaverGlowExtraTexture, config.jetpackConfig.jetpackModel,
               config.waypointsConfig.goodWaypointFXTexture, config.tentacleConfig.skinTexture })
            assertTrue(name + " names " + path, ships(path));
      }
      // Every landmark and ramp type comes in somewhere across the ten levels.
      assertEquals(EnumSet.allOf(LandmarkType.class), landmarks);
      assertEquals(EnumSet.allOf(RampType.class), ramps);
   }

   @Test
   public void islandsCoverEveryEnvironmentEffect()
   {
      // The TreeSet sorts the types, so its toString has a fixed order for the comparison below.
      Set<Integer> types = new TreeSet<Integer>();
      for (int i = 1; i <= 10; i++)
      {
         EnvironmentBuilder.EnvironmentConfig c =
               EnvironmentBuilder.EnvironmentConfig.load(new CosmicResource("levels/environment" + i + ".env"));
         types.add(c.type);
         // mazeSize must be 1, 2 or 3, and the density must be positive.
         assertTrue("island " + i + " size", c.mazeSize >= 1 && c.mazeSize <= 3 && c.getDensity() > 0);
         assertNotNull("island " + i + " random", c.getFastRandom());
      }
      // 6, underwater, is only the below-water effect: it builds no sky of its own
      assertEquals("[0, 1, 2, 3, 4, 5, 7]", types.toString());
   }

   // ------------------------------------------------------------------------------------------

   static final String CONTAINER = "container", BUTTON = "button", TOGGLE = "toggle", LABEL = "label", IMAGE = "image";

   /** Container, then name and kind pairs: what GameUI, PvL, Level, Vortex and the inputs look up. */
   static final String[][] HUD = {
         { null, "game", CONTAINER, "version", LABEL, "menu", CONTAINER, "levelSelection", CONTAINER, "intro", CONTAINER,
               "waterCurtain", CONTAINER, "endGameStats", CONTAINER, "gamePaused", CONTAINER, "audio", CONTAINER },
         { "game", "pause", TOGGLE, "pointCount", LABEL, "bubbleCount", LABEL, "pointImage", IMAGE, "bubbleImage", IMAGE,
               "padCrown", IMAGE, "pad", BUTTON, "fly", BUTTON },
         { "menu", "play", BUTTON, "buy", BUTTON },
         { "levelSelection", "background", IMAGE, "Level1", BUTTON, "Level2", BUTTON, "Level3", BUTTON, "Level4", BUTTON,
               "Level5", BUTTON, "Level6", BUTTON, "Level7", BUTTON, "Level8", BUTTON, "Level9", BUTTON, "Level10", BUTTON,
               "RandomToggle", TOGGLE, "buy", BUTTON },
         { "intro", "frame1", IMAGE, "frame2", IMAGE, "frame3", IMAGE, "frame4", IMAGE },
         { "waterCurtain", "water", IMAGE, "loading", IMAGE },
         { "endGameStats", "time", LABEL, "pointCount", LABEL, "bubbleCount", LABEL, "fuelPointCount", LABEL, "menu",
               BUTTON, "restart", BUTTON, "nextLevel", BUTTON },
         { "gamePaused", "timeCount", LABEL, "Info", BUTTON, "BackToLevelSelection", BUTTON, "Restart", BUTTON,
               "helpScreen1", BUTTON, "helpScreen2", BUTTON },
         { "audio", "sound", TOGGLE, "music", TOGGLE } };

   @Test
   public void hudHasEveryNameTheGameLooksUp()
   {
      CosmicUIContainer hud = CosmicUIContainer.load("ui/PvLHUD.cui");
      for (String[] group : HUD)
      {
         // A null container name means the top-level names are looked up on the HUD itself.
         CosmicUIContainer container = group[0] == null ? hud : (CosmicUIContainer) hud.find(group[0]);
         // After the container name, the entries come in name and kind pairs, hence the step of 2.
         for (int i = 1; i < group.length; i += 2)
         {
            // The slash-joined name is used only in the failure messages.
            String name = (group[0] == null ? "" : group[0] + "/") + group[i];
            CosmicUIComponent c = container.find(group[i]);
            assertNotNull(name, c);
            String kind = group[i + 1];
            // Any kind other than container, label or image is a button, either plain or a toggle.
            if (kind.equals(CONTAINER))
               assertTrue(name, c instanceof CosmicUIContainer);
            else if (kind.equals(LABEL))
               assertTrue(name + " is a label with text", c instanceof CosmicUILabel && ((CosmicUILabel) c).text != null);
            else if (kind.equals(IMAGE))
               assertTrue(name + " is an image", c instanceof CosmicUIImage && !(c instanceof CosmicUILabel)
                     && ((CosmicUIImage) c).quadTexture != null);
            else
            {
               assertTrue(name + " is a button", c instanceof CosmicUIButton);
               // buttonToggle must be true for toggle entries and false for plain buttons.
               assertEquals(name + " toggles", kind.equals(TOGGLE), ((CosmicUIButton) c).buttonToggle);
               assertNotNull(name + " look", ((CosmicUIButton) c).buttonTexture);
            }
         }
      }
      // hud.find is expected to reach "pad" inside the game container, since it is called on the
      // root here.
      assertTrue("the pad sets the touch stick radius", ((CosmicUIButton) hud.find("pad")).buttonRadius > 0.2f);
      // After the named lookups, the whole HUD tree is walked to check that every texture it names
      // ships.
      assertTexturesShip(hud);
   }

   /**
    * Descends into containers; each button's texture must ship, and its pressed texture too when
    * it is set; an image is checked only when it names a texture.
    */
   static void assertTexturesShip(CosmicUIComponent c)
   {
      if (c instanceof CosmicUIContainer)
         for (CosmicUIComponent sub : ((CosmicUIContainer) c).getSubComponents())
            assertTexturesShip(sub);
      else if (c instanceof CosmicUIButton)
      {
         assertTrue(c.name + " " + ((CosmicUIButton) c).buttonTexture, ships(((CosmicUIButton) c).buttonTexture));
         String pressed = ((CosmicUIButton) c).buttonTexturePressed;
         // A button without a pressed texture passes.
         assertTrue(c.name + " " + pressed, pressed == null || ships(pressed));
      }
      else if (c instanceof CosmicUIImage && ((CosmicUIImage) c).quadTexture != null)
         assertTrue(c.name + " " + ((CosmicUIImage) c).quadTexture, ships(((CosmicUIImage) c).quadTexture));
   }

   // ------------------------------------------------------------------------------------------

   @Test
   public void buoyAndRiderModelsLoadThroughSceneManager()
   {
      // The Relay model must have exactly two children, RelayBody then RelayLight, each textured
      // with Relay.png.
      Node relay = SceneManager.getScene(new CosmicResource("models/csg/Relay.csg"));
      assertEquals("Relay", relay.getName());
      assertEquals(2, relay.children.size());
      String[] parts = { "RelayBody", "RelayLight" };
      for (int i = 0; i < parts.length; i++)
      {
         ShapeNode part = (ShapeNode) relay.getChild(i);
         assertEquals(parts[i], part.getName());
         // An index limit of at least 3 means at least one triangle's worth of indices.
         assertTrue(parts[i] + " has triangles", part.shape.geometry.indicesBuffer.buffer.limit() >= 3);
         assertTrue(parts[i] + " has normals", part.shape.geometry.normalBuffer.buffer.limit() > 0);
         // Only texture stage 0 is checked.
         assertEquals("models/csg/Relay.png", part.shape.appearance.textureStageState[0].texture.getFileName());
      }

      // Each of the five named rider parts is found by name and must be a ShapeNode using
      // waterguy.png.
      Node rider = SceneManager.getScene(new CosmicResource("models/dae/waterguy2009.dae"));
      for (String name : new String[] { "EmitterLeft", "EmitterRight", "LeftLeg", "RightLeg", "Body" })
      {
         Node node = rider.findChild(name);
         assertTrue(name, node instanceof ShapeNode);
         assertEquals(name, "models/dae/waterguy.png",
               ((ShapeNode) node).shape.appearance.textureStageState[0].texture.getFileName());
      }
   }
}
