package com.ci.pvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.NavalMine;
import com.ci.pvl.play.Device;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.game.GameEvents;
import com.fentaria.vecmath.Vector3f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Engine jobs as a running level joins them: the game boots to its main menu, starts level 1
 * as its Play button does, and its actors (mines, the jetpack) use the entity recipes, physics,
 * collision and game events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class)
public class LevelEngineJobsTest
{
   Device device;
   Level level;

   @Before
   public void startLevelOne() throws Exception
   {
      device = new Device("game", new String[0]);
      for (int i = 0; i < 200 && !device.screen().contains("  play @"); i++)
         device.frames(5);
      PvL.startLevel(0);
      device.frames(10);
      level = PvL.getLevel();
      assertTrue(level.isLevelRunning());
   }

   /**
    * The level leaves while its island is still there: a jetpack that updates with no island
    * takes the whole process down (JetPack.update), and removed components get one more pass.
    */
   @After
   public void quit() throws Exception
   {
      level.getEntity().removeFromParent();
      device.frames(2);
      device.quit();
   }

   private Vector3f jetPackPosition()
   {
      Vector3f p = new Vector3f();
      level.getJetPack().getEntity().collisionComponent.getPosition(p);
      return p;
   }

   @Test
   public void aMineOnTheJetPackBlowsUpAndItsExplosionPushesTheBodiesAround() throws Exception
   {
      // the mine's recipe: a sphere of the configured radius, a floating point mass, a shape
      NavalMine mine = NavalMine.buildNavalMine();
      Entity e = mine.getEntity();
      assertTrue(e.collisionComponent instanceof CollisionComponentSphere);
      assertEquals(NavalMine.NavalMineConfiguration.radius, e.collisionComponent.getBoundingSphere().radius, 0f);
      assertTrue(e.physicsComponent.getBody().isFloatsOnWater());
      assertNotNull(e.renderComponent.getSceneInst());

      // a second mine 20 away, out of reach of the jetpack but inside the blast (60)
      NavalMine far = NavalMine.buildNavalMine();
      Vector3f at = jetPackPosition();
      e.gameComponent.setPosition(at);
      far.getEntity().gameComponent.setPosition(new Vector3f(at.x + 20, at.y, at.z));
      level.getMinesEntity().addEntity(e);
      level.getMinesEntity().addEntity(far.getEntity());
      GameEvents.resetCounters();
      device.frames(3);

      assertEquals(1, GameEvents.getMineExplosions());
      assertNull(e.getParent());
      assertNotNull(far.getEntity().getParent());
      Vector3f v = new Vector3f();
      far.getEntity().physicsComponent.getBody().getVelocity(v);
      assertTrue("pushed away from the blast: " + v, v.x > 0);
   }
   @Test
   public void gameEventsCountTheirHitsAndABlockerDropsEventsThatComeTooSoon() throws Exception
   {
      GameEvents.resetCounters();
      Vector3f at = jetPackPosition();
      // tentacle and speed rail are counted and sounded; a bad ring only counted; a win and an
      // unknown id do nothing
      for (int id : new int[] { 8, 8, 9, 10, 5, 6, 7, 1, 42 })
         GameEvents.postEvent(id, at);
      assertEquals(2, GameEvents.getTentacleHits());
      assertEquals(1, GameEvents.getSpeedRailRuns());
      assertEquals(1, GameEvents.getBadRingHits());
      assertEquals(0, GameEvents.getMineExplosions());

      // one event a second gets through
      GameEvents.PostFireRateBlocker blocker = new GameEvents.PostFireRateBlocker(1000000000L);
      blocker.postEvent(GameEvents.badRing, at);
      blocker.postEvent(GameEvents.badRing, at);
      assertEquals(2, GameEvents.getBadRingHits());

      // the jetpack's own explosion pushes it: its body wakes up and moves
      PhysicsComponent jet = level.getJetPack().getEntity().physicsComponent;
      GameEvents.postEvent(GameEvents.jetpackExplosion, new Vector3f(at.x, at.y - 5, at.z));
      assertTrue(jet.getBody().isEnabled());
      device.frames(2);
      assertFalse(at.equals(jetPackPosition()));
   }
}
