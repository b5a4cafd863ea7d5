package com.fentaria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.EnvironmentEffect;
import com.ci.pvl.play.Device;
import com.fentaria.Cosmic;
import com.fentaria.GLDisplayDriver;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.terrain.RoadSculptor;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.Terrain;
import com.fentaria.cosmic.terrain.TerrainBuilder;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.render.Fog;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

/**
 * The island jobs (terrain, the game's island builder, maze, road, vegetation, environment
 * queries, sky and fog looks) run from the programs that reach them: the island demo
 * (CosmicIsland, EnvironmentDemo) and the -t test programs run by a CosmicApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class)
public class IslandProgramsTest
{
   @Test
   public void islandDemoBuildsAnIslandAndLoopsItsRailCameraAboveTheGround() throws Exception
   {
      Device demo = new Device("island", new String[0]);
      try
      {
         Environment env = Environment.get();
         // yScale 10..40 times waterLine 0.05..0.45, on a 600-unit square of density 18
         assertTrue(env.getWaterLevel() > 0.5f && env.getWaterLevel() < 18f);
         assertEquals(18, env.getTerrain().rowLength);
         assertEquals(600f, env.getTerrain().xSize, 1e-3f);
         Vector3f a = Cosmic.getMainCamera().getCameraPosition(new Vector3f());
         demo.frames(20);
         Vector3f b = Cosmic.getMainCamera().getCameraPosition(new Vector3f());
         assertNotEquals(a, b);
         assertTrue(b.y >= Environment.pick(new Vector3f(b)).y + 1f - 1e-3f);
      }
      finally
      {
         demo.quit();
      }
   }

   //! The demo's terrain recipe with a given seed.
   private static Terrain demoTerrain(long seed)
   {
      TerrainFactory.textureWidth = TerrainFactory.textureHeight = 128;
      SceneInstanceTerrain scene = new SceneInstanceTerrain("Environment", seed, 18, 18, 600f, 600f, 20f);
      scene.waterLine = 0.25f;
      scene.hillPointCount = 20;
      scene.moisureWeight = 0.5f;
      scene.resolve();
      // resolving again keeps the terrain already made
      Terrain terrain = scene.getTerrain();
      scene.resolve();
      assertSame(terrain, scene.getTerrain());
      return terrain;
   }

   private static float[] heights(Terrain terrain)
   {
      int w = terrain.getHeightField().getWidth(), h = terrain.getHeightField().getHeight();
      float[] out = new float[w * h];
      for (int j = 0; j < h; j++)
         for (int i = 0; i < w; i++)
            out[i + j * w] = terrain.getHeightField().get(i, j);
      return out;
   }

   @Test
   public void theSameSeedBuildsTheSameIslandAnotherSeedAnother()
   {
      Cosmic.initializeRenderManager();
      Terrain one = demoTerrain(42), two = demoTerrain(42), other = demoTerrain(43);
      assertArrayEquals(heights(one), heights(two), 0f);
      assertArrayEquals(one.getByteImage().data, two.getByteImage().data);
      assertFalse(java.util.Arrays.equals(heights(one), heights(other)));
      // the builder's recipe too, at its default density 10 (a one-cell maze)
      TerrainBuilder a = new TerrainBuilder(), b = new TerrainBuilder();
      a.seed = b.seed = 9;
      a.assemble();
      b.assemble();
      assertEquals(10, a.terrain.rowLength);
      assertArrayEquals(heights(a.terrain), heights(b.terrain), 0f);
      // the water plane sits at yScale * waterLine
      assertEquals(20f * 0.25f, ((FloatBuffer) one.water.getShape().getGeometry().vertexBuffer.getBuffer()).get(1), 1e-3f);
   }

   @Test
   public void treeTestBuildsItsIslandAndPicksTheGroundUnderAPoint()
   {
      GLDisplayDriver run = new GLDisplayDriver(new CosmicApplication(new String[] { "-t", "com.ci.pvl.tests.TreeTest" }));
      run.frames(2);
      Environment env = Environment.get();
      // buildIsland1A: yScale 5, waterLine 0.25, a SMALL (density 40) island
      assertEquals(1.25f, env.getWaterLevel(), 1e-6f);
      assertEquals(40, env.getTerrain().rowLength);
      // the camera is 20 above the ground under (0, -10)
      Vector3f ground = Environment.pick(new Vector3f(0, 0, -10));
      assertEquals(ground.y + 20, Cosmic.getMainCamera().getCameraPosition(new Vector3f()).y, 1e-3f);

      // a ray straight down hits the ground at the picked height
      Vector3f p = Environment.pick(new Vector3f(10, 0, 20));
      PickResult hit = Environment.pick(new Vector3f(10, 100, 20), new Vector3f(0, -1, 0));
      assertEquals(p.y, hit.getPosition().y, 1e-3f);
      assertEquals(100 - p.y, hit.getDistance(), 1e-3f);
      // off the island: height 0 and no hit
      assertEquals(0f, Environment.pick(new Vector3f(5000, 7, 5000)).y, 0f);
      assertNull(Environment.pick(new Vector3f(5000, 100, 5000), new Vector3f(0, -1, 0)));
      // blob types are -1 (ground) .. 6 (desert)
      short blob = env.getBlobValue(10, 20);
      assertTrue(blob >= Environment.ground && blob <= Environment.desert);
      assertTrue(run.calls("glDrawElements") > 0);
   }
   @Test
   public void behaviorTestBuildsTheLargeIslandWithItsRoadVegetationAndLooks()
   {
      new GLDisplayDriver(new CosmicApplication(new String[] { "-t", "com.ci.pvl.tests.BehaviorTest" })).frames(1);
      Environment env = Environment.get();
      // buildIsland: LARGE maze (density 76 at 17.857 a cell), yScale 50, waterLine 0.3
      assertEquals(76, env.getTerrain().rowLength);
      assertEquals(76 * 17.857143f, env.getTerrain().xSize, 1e-2f);
      assertEquals(15f, env.getWaterLevel(), 1e-4f);

      // the road and the river follow the solved maze, extruded flat at the water line plus
      // their offsets, the river with its 3-point cross-section
      RoadSculptor.RoadExtrusion[] ext = env.getRoadSculptor().getConfig().extrusion;
      assertEquals(2, ext.length);
      for (RoadSculptor.RoadExtrusion e : ext)
      {
         assertTrue(e.pathPointsTerrainSpace3f.length > 10);
         for (Vector3f p : e.pathPointsTerrainSpace3f)
         {
            assertEquals(15f + e.roadYOffset, p.y, 1e-4f);
            assertTrue(Math.abs(p.x) < env.getTerrain().xSize / 2 && Math.abs(p.z) < env.getTerrain().ySize / 2);
         }
      }
      assertEquals(3 * ext[1].pathPointsTerrainSpace3f.length, vertexCount(ext[1].shape));

      // one alpha-tested, double-sided mesh per plant type, all above the water
      Node veggies = env.root.getChild("veggies");
      assertEquals(4, veggies.children.size());
      for (Node n : veggies.children)
      {
         ShapeNode plant = (ShapeNode) n;
         assertTrue(plant.getShape().appearance.alphaTestValue > 0);
         FloatBuffer v = (FloatBuffer) plant.getShape().getGeometry().vertexBuffer.getBuffer();
         for (int i = 1; i < v.limit(); i += 3)
            assertTrue(plant.getName() + " " + v.get(i), v.get(i) > 14f);
      }

      // the looks: each preset's fog goes to the render set; sky fog only for desert and lava,
      // the water without glow only at night; snowy is the day preset
      float[][] fog = { { 0.8f, 0.9f, 1f }, { 1f, 0.9f, 0.5f }, { 0.85f, 0.85f, 0.85f }, { 0.8f, 0.9f, 1f },
         { 1f, 0.95f, 0.65f }, { 1f, 0.5f, 0f }, { 0.2f, 0.6f, 0.6f }, { 0f, 0f, 0f }, { 0.3f, 0.8f, 0.3f } };
      RenderSet renderSet = (RenderSet) RenderComponentManager.inst.getRenderManager().getRenderSets().get(0);
      for (int i = 0; i < fog.length; i++)
      {
         EnvironmentEffect.list[i].initialize();
         EnvironmentEffect.list[i].set();
         Fog f = renderSet.getFog();
         assertArrayEquals("effect " + i, fog[i], java.util.Arrays.copyOf(f.fogColor, 3), 0f);
         assertEquals("effect " + i, i == 4 || i == 5, env.getSkyNode().getShape().appearance.fogEnable);
         assertEquals("effect " + i, i == 7 ? 771 : 1, TerrainFactory.mainTerrain.water.getShape().appearance.alphaDest);
      }
      assertSame(EnvironmentEffect.list[EnvironmentEffect.ENV_DAY], EnvironmentEffect.list[EnvironmentEffect.ENV_SNOWY]);
      assertNull(EnvironmentEffect.list[9]);
   }

   private static int vertexCount(ShapeNode node)
   {
      return node.getShape().getGeometry().vertexBuffer.getBuffer().limit() / 3;
   }
}
