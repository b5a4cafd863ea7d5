/*
 * Boots the game once, starts level index 1 and checks the rules the level jobs rest on, group by
 * group, against the running game's jetpack, level, UI and vortex. levelRules computes a hover
 * point 400 above the start of the waypoint path (or above the water, if that is higher), then
 * calls the groups in a fixed order; each group wraps its checks in named jobs through job and
 * step. The groups share the game, the air point and the jetpack's fuel, stun and engine mode, and
 * those carry over from job to job, so jobs reset them by refuelling, unStun or setEngineMode
 * before or after their checks. hold(n) is the clock most jobs use: it pins the jetpack at the air
 * point every frame, so only the rule under test changes.
 */
package com.ci.pvl.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.PvL;
import com.ci.pvl.actors.Buoy;
import com.ci.pvl.actors.JetPack;
import com.ci.pvl.actors.JetPackFactory;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.SceneInstanceHose;
import com.ci.pvl.actors.Umbrella;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.levels.LevelData;
import com.ci.pvl.levels.LevelPlan;
import com.ci.pvl.play.Device;
import com.fentaria.cosmic.Environment;
import com.fentaria.game.GameEvents;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules and branches the level jobs rest on, grouped: fuel, engine modes and stun, input
 * ramps, the level's counters, timer and flight HUD, the landmark plan, the vortex's next level.
 * One boot (a sandbox of its own, see LevelJobsTest), level index 1 started as the level
 * selection starts it; the rules are then driven on the running game's objects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.level.rules")
public class LevelRulesTest extends Jobs
{
   Game game;
   /**
    * Hover point set once in levelRules; for example, a path start at y 20 with water at 30 gives
    * y 430.
    */
   Vector3f air;

   @Test
   public void levelRules() throws Exception
   {
      game = new Game();
      try
      {
         game.startLevel(1);
         Vector3f p = Game.level().getWaypoints().getPath().get(0);
         // Math.max keeps the point above the water even when the path starts under it, so hold
         // never touches water or ground.
         air = new Vector3f(p.x, Math.max(p.y, Environment.get().getWaterLevel()) + 400, p.z);
         // The order matters: level() wins level 1 and leaves unlimited fuel on, and nextLevel()
         // moves the game to index 2, so both run after the fuel and engine checks, and nextLevel
         // runs last.
         fuel();
         engine();
         input();
         level();
         plan();
         props();
         nextLevel();
      }
      finally
      {
         // Quit in finally so the device is shut down even when a job throws.
         game.device.quit();
      }
   }

   //! n frames with the jetpack held still far up in the air (no ground, water or bubbles about).
   void hold(int n) throws InterruptedException
   {
      for (int i = 0; i < n; i++)
      {
         // Re-placing the jetpack before each frame cancels any movement from thrust or gravity.
         Game.moveTo(air);
         game.frames(1);
      }
   }

   void fuel()
   {
      // Captured once: every fuel job acts on this jetpack, and its tank carries over from one job
      // to the next.
      final JetPack j = Game.jetpack();
      job("fuel: pickups arrive through the funnel, 0.01 a frame", step(() ->
      {
         j.setFuelEmpty();
         // The 0.3 enters the tank 0.01 a frame: 0.01 after one frame, and 0.3 after 36 frames, of
         // which 30 suffice; the extra frames show it stops at the amount added.
         j.fuelUp(0.3f);
         hold(1);
         assertEquals(0.01f, j.getFuel(), 0.001f);
         hold(35);
         assertEquals(0.3f, j.getFuel(), 0.011f);
      }));
      job("fuel: the funnel holds at most a tank, the tank stops at its capacity", step(() ->
      {
         // 5 is more than the funnel holds; 110 frames at 0.01 cover the 100 a full tank needs,
         // and the tank must end at exactly 1.
         j.fuelUp(5f);
         hold(110);
         assertTrue(j.isFuelFull());
         assertEquals(1f, j.getFuel(), 0f);
      }));
      job("fuel: holding fly burns 0.1 a second", step(() ->
      {
         hold(110);
         float f = j.getFuel();
         int frames = game.device.frame;
         game.device.key(JetPackInputImpl.key_fly, true);
         hold(30);
         game.device.key(JetPackInputImpl.key_fly, false);
         // The message reports the frames actually run, so a different frame count shows up in a
         // failure.
         assertEquals("after " + (game.device.frame - frames) + " frames", f - 0.1f, j.getFuel(), 0.01f);
      }));
      job("fuel: no burn while stunned", step(() ->
      {
         // While stunned, held fly must leave the fuel exactly unchanged; unStun afterwards lets
         // later jobs fly.
         j.getJetPackDriver().stun();
         float f = j.getFuel();
         game.device.key(JetPackInputImpl.key_fly, true);
         hold(10);
         game.device.key(JetPackInputImpl.key_fly, false);
         assertEquals(f, j.getFuel(), 0f);
         j.getJetPackDriver().unStun();
      }));
      job("fuel: a pyramid adds a sip; unlimited fuel cannot be emptied and does not burn", step(() ->
      {
         hold(110);
         j.setFuelEmpty();
         // A pyramid with no source object; three frames let its sip reach the tank.
         j.pyramid(null);
         hold(3);
         assertEquals("one sip", 0.01f, j.getFuel(), 0.001f);
         assertTrue("glows", j.isGlowing());
         // With unlimited fuel, emptying still leaves fuel above zero and held fly burns nothing;
         // the flag is cleared so later jobs burn fuel again.
         j.setUnlimitedFuel(true);
         j.setFuelEmpty();
         assertTrue(j.getFuel() > 0);
         hold(110);
         float f = j.getFuel();
         game.device.key(JetPackInputImpl.key_fly, true);
         hold(10);
         game.device.key(JetPackInputImpl.key_fly, false);
         assertEquals(f, j.getFuel(), 0f);
         j.setUnlimitedFuel(false);
      }));
      job("fuel: a pyramid picked up with a full tank glows too", step(() ->
      {
         // Filling and waiting 110 frames lets any earlier glow end, so the glow afterwards comes
         // only from this pyramid.
         j.fuelUpFull();
         hold(110);
         assertTrue(j.isFuelFull());
         assertFalse("not glowing before", j.isGlowing());
         j.pyramid(null);
         hold(3);
         assertTrue("glows", j.isGlowing());
      }));
   }

   void engine()
   {
      // One driver for all engine jobs; the mode and stun state carry over between them.
      final JetPackFactory.JetPackDriver d = Game.jetpack().getJetPackDriver();
      job("engine: modes step Off, HoverLow, HoverHigh, Fly and back", step(() ->
      {
         // Starting unstunned in Off: four steps up end at Fly twice, so Fly is the top; four
         // steps down end at Off twice, so Off is the floor.
         d.unStun();
         d.setEngineMode(JetPackFactory.Engine.Off);
         JetPackFactory.Engine[] up = { JetPackFactory.Engine.HoverLow, JetPackFactory.Engine.HoverHigh,
            JetPackFactory.Engine.Fly, JetPackFactory.Engine.Fly };
         for (JetPackFactory.Engine e : up)
         {
            d.engineModeUp();
            assertEquals(e, d.getEngineMode());
         }
         JetPackFactory.Engine[] down = { JetPackFactory.Engine.HoverHigh, JetPackFactory.Engine.HoverLow,
            JetPackFactory.Engine.Off, JetPackFactory.Engine.Off };
         for (JetPackFactory.Engine e : down)
         {
            d.engineModeDown();
            assertEquals(e, d.getEngineMode());
         }
         // Leaves HoverHigh, the mode the stun job expects to return to.
         d.setEngineMode(JetPackFactory.Engine.HoverHigh);
      }));
      job("engine: a stun turns it off, refuses changes and ends after 3 s in HoverHigh", step(() ->
      {
         d.stun();
         assertEquals(JetPackFactory.Engine.Off, d.getEngineMode());
         d.engineModeUp();
         assertEquals(JetPackFactory.Engine.Off, d.getEngineMode());
         // Still stunned after 80 frames but not after 100, which brackets the 3 s stun.
         hold(80);
         assertTrue(d.isStunned());
         hold(20);
         assertFalse(d.isStunned());
         assertEquals(JetPackFactory.Engine.HoverHigh, d.getEngineMode());
      }));
      job("engine: the fly key steps up, the dive key steps down but not below HoverLow", step(() ->
      {
         // Press and release without a frame already step HoverHigh up to Fly.
         game.device.key(JetPackInputImpl.key_fly, true);
         game.device.key(JetPackInputImpl.key_fly, false);
         assertEquals(JetPackFactory.Engine.Fly, d.getEngineMode());
         d.setEngineMode(JetPackFactory.Engine.HoverHigh);
         for (int i = 0; i < 2; i++)
         {
            // Key code 113 acts as dive here; from HoverHigh the first press gives HoverLow, and
            // the second stays at HoverLow.
            game.device.key(113, true);
            assertTrue(Game.jetpack().getInputHandler().isDive());
            game.device.key(113, false);
            assertEquals(JetPackFactory.Engine.HoverLow, d.getEngineMode());
         }
         assertFalse(Game.jetpack().getInputHandler().isDive());
         d.setEngineMode(JetPackFactory.Engine.HoverHigh);
      }));
      job("engine: a hard hit in shallow water absorbs the next push; a soft one does nothing", step(() ->
      {
         JetPack j = Game.jetpack();
         float water = Environment.get().getWaterLevel();
         Game.moveTo(new Vector3f(air.x, water + 1, air.z));
         // The drive handle 0.5 above the water makes the following collisions shallow-water ones.
         j.getJetPackDriver().driveHandle.currentPosition.y = water + 0.5f;
         // A soft hit (0.5) does not shield, so the push stuns; after a hard hit (0.9) one push is
         // absorbed and the next stuns again.
         j.onEnvironmentCollision(true, 0.5f);
         j.onExplosionPush(new Vector3f(air), 60, 1);
         assertTrue("a push stuns", j.getJetPackDriver().isStunned());
         j.getJetPackDriver().unStun();
         j.onEnvironmentCollision(true, 0.9f);
         j.onExplosionPush(new Vector3f(air), 60, 1);
         assertFalse("absorbed after a shallow hard landing", j.getJetPackDriver().isStunned());
         j.onExplosionPush(new Vector3f(air), 60, 1);
         assertTrue(j.getJetPackDriver().isStunned());
         j.getJetPackDriver().unStun();
         hold(2);
      }));
   }

   void input()
   {
      job("input: a D-pad key ramps 0 to 1 in about 0.77 s and back in about 0.56 s", step(() ->
      {
         // A fresh key is stepped 1/30 s per call; 0.77 s is about 23 steps up and 0.56 s about 17
         // down. The cap of 100 steps makes a key that never gets there fail the assert rather
         // than loop forever.
         JetPackInputImpl.AnalogKey k = new JetPackInputImpl.AnalogKey();
         float v = 0;
         int n = 0;
         while (v < 1 && n < 100)
         {
            v = k.keyPressed(1 / 30f);
            n++;
         }
         assertEquals(0.77f, n / 30f, 0.04f);
         n = 0;
         while (v > 0 && n < 100)
         {
            v = k.keyNotPressed(1 / 30f);
            n++;
         }
         assertEquals(0.56f, n / 30f, 0.04f);
      }));
      job("input: the fly key lifts only with fuel, flight enabled and no stun", step(() ->
      {
         JetPackInputImpl in = Game.jetpack().getInputHandler();
         game.device.key(JetPackInputImpl.key_fly, true);
         hold(1);
         // isFlyPressed is checked without frames after each change, so turning flight off or
         // emptying the tank alone must make it false.
         assertTrue(in.isFlyPressed());
         PvL.flightEnabled = false;
         assertFalse(in.isFlyPressed());
         PvL.flightEnabled = true;
         Game.jetpack().setFuelEmpty();
         assertFalse(in.isFlyPressed());
         game.device.key(JetPackInputImpl.key_fly, false);
         // Refilled and given 100 frames so the tank is full again for the level jobs.
         Game.jetpack().fuelUpFull();
         hold(100);
      }));
      job("input: events of one blocker are posted at most once each 0.5 s", step(() ->
      {
         // 500000000 ns is the 0.5 s window; event 10 is counted by getBadRingHits, so two
         // back-to-back posts add one, and a post 550 ms later adds another.
         GameEvents.PostFireRateBlocker b = new GameEvents.PostFireRateBlocker(500000000L);
         int bad = GameEvents.getBadRingHits();
         b.postEvent(10, new Vector3f());
         b.postEvent(10, new Vector3f());
         assertEquals(bad + 1, GameEvents.getBadRingHits());
         Thread.sleep(550);
         b.postEvent(10, new Vector3f());
         assertEquals(bad + 2, GameEvents.getBadRingHits());
      }));
   }

   void level()
   {
      job("level: the flight HUD pans out after 3 s without input, the fly hint keeps its button, a touch restores it", step(() ->
      {
         // 110 frames of no input pass the 3 s idle time; a press and release mid-screen then
         // brings the pad back within two frames.
         hold(110);
         assertFalse("pad out", PvL.getGameUI().getPadButton().getButton().isPannedIn());
         assertTrue("fly hint keeps the fly button", PvL.getGameUI().getFlyButton().getButton().isPannedIn()
            || PvL.getGameUI().getFlyButton().getButton().isPanningIn());
         game.device.touch("press", 640, 360, 0);
         game.device.touch("release", 640, 360, 0);
         hold(2);
         assertTrue("pad back", PvL.getGameUI().getPadButton().getButton().isPannedIn());
      }));
      job("level: the time reads one decimal and s; the win comes once and freezes it", step(() ->
      {
         Level l = Game.level();
         // Accepts a point or a comma as the decimal mark, such as "12.3s" or "12,3s".
         assertTrue(l.getLevelWinTime(), l.getLevelWinTime().matches("\\d+[.,]\\ds"));
         int total = Game.blueRings().size();
         // Two waypoints more than there are blue rings: the counter counts all of them, the win
         // holds, and the time stays the same over 15 more frames.
         for (int i = 0; i < total + 2; i++)
            l.onWayPoint(null);
         assertTrue(l.isWin());
         assertEquals(total + 2, l.getWayPointCounter());
         String t = l.getLevelWinTime();
         hold(15);
         assertEquals(t, l.getLevelWinTime());
         assertTrue(Game.jetpack().isUnlimitedFuel());
      }));
   }

   void plan()
   {
      job("plan: a sequence longer than the path places nothing", step(() ->
      {
         LevelPlan.LandmarkSequence sq = new LevelPlan.LandmarkSequence();
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Buoy, 50));
         sq.end.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Vortex, 60));
         // Plan jobs add landmarks under the running level's waypoint entity, so the change in its
         // sub-entity count shows how many were placed.
         int before = Game.level().getWaypoints().getEntity().subEntityCount();
         List<Vector3f> path = copy(Game.level().getWaypoints().getPath());
         // initializeLandmarks returns the number of win-counting rings it placed; here 0, and no
         // entity is added.
         assertEquals(0, new LevelPlan(new LevelData(sq, new Level.LevelConfiguration())).initializeLandmarks(path));
         assertEquals(before, Game.level().getWaypoints().getEntity().subEntityCount());
         game.device.idle();
      }));
      job("plan: only blue buoys count toward the win; green, red and the vortex do not", step(() ->
      {
         LevelPlan.LandmarkSequence sq = new LevelPlan.LandmarkSequence();
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Buoy, 3));
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.BuoyExtra, 3));
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.BuoyStopper, 3));
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Buoy, 3));
         sq.end.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Vortex, 3));
         int before = Game.level().getWaypoints().getEntity().subEntityCount();
         List<Vector3f> path = copy(Game.level().getWaypoints().getPath());
         // Both Buoy landmarks count, while all five landmarks are added as entities.
         assertEquals(2, new LevelPlan(new LevelData(sq, new Level.LevelConfiguration())).initializeLandmarks(path));
         assertEquals(before + 5, Game.level().getWaypoints().getEntity().subEntityCount());
      }));
      job("plan: a curved ring above the water, but less than the water level above it, floats", step(() ->
      {
         float water = Environment.get().getWaterLevel();
         assertTrue("water " + water, water > 0);
         LevelPlan.LandmarkSequence sq = new LevelPlan.LandmarkSequence();
         sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Buoy, 0));
         sq.end.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Vortex, 3));
         int before = Game.level().getWaypoints().getEntity().subEntityCount();
         List<Vector3f> path = copy(Game.level().getWaypoints().getPath());
         // LevelPlan measures a curved ring 10 below its path point
         float min = Game.level().getWaypoints().getConfiguration().minBalloonHeight;
         // Example: water 20 and min 30 give y 40; measured 10 lower, the ring sits at 30, which
         // is 10 above the water and less than 20 above it.
         path.get(0).y = water + 10 + Math.min(water, min) / 2;
         new LevelPlan(new LevelData(sq, new Level.LevelConfiguration())).initializeLandmarks(path);
         // The first sub-entity added after the old count is the ring just placed.
         Buoy b = (Buoy) Game.level().getWaypoints().getEntity().getEntity(before).gameComponent.getGameObject();
         assertTrue(b.getConfiguration().floatsOnWater);
      }));
   }

   void props()
   {
      job("props: an umbrella built closed shows its closed model, one built open its open one", step(() ->
      {
         // The argument false builds a closed umbrella and true an open one.
         assertTrue(Umbrella.buildUmbrellaVariant(false).isClosed());
         assertFalse(Umbrella.buildUmbrellaVariant(true).isClosed());
      }));
      job("props: a saved hose with a parameter file, loaded again, gets one joint per sphere the file gives", step(() ->
      {
         // written and read back as Entity.save and load do; a loaded hose reads its parameters from
         // levels/com.ci.pvl.actors.SceneInstanceHose-FromFile.json, among the test resources.
         // Writing exports the unset parameters to that path under the working folder: removed here.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bytes);
         out.writeObject(new SceneInstanceHose("FromFile"));
         out.close();
         // Deleting the folder succeeds only once it is empty, so the exported file goes first.
         new File("levels", "com.ci.pvl.actors.SceneInstanceHose-FromFile.json").delete();
         new File("levels").delete();
         SceneInstanceHose hose = (SceneInstanceHose) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
         // resolve reads the parameter file, whose spheres give the 3 joints.
         hose.resolve();
         assertEquals(3, hose.getJoints().length);
      }));
   }

   void nextLevel()
   {
      job("vortex: Next leads to the next index, past the free levels back to the level selection", step(() ->
      {
         // Waits up to 120 frames and stops as soon as index 2 is current.
         Game.level().getVortex().nextLevel();
         for (int i = 0; i < 120 && PvL.getCurrentLevelIndex() != 2; i++)
            game.frames(1);
         assertEquals(2, PvL.getCurrentLevelIndex());
         game.frames(5);
         // With paid off, Next from index 2 keeps the index and shows the level selection instead.
         PvL.paid = false;
         Game.level().getVortex().nextLevel();
         game.frames(60);
         assertEquals(2, PvL.getCurrentLevelIndex());
         assertTrue(PvL.getGameUI().getLevelSelection().getContainer().isPannedIn()
            || PvL.getGameUI().getLevelSelection().getContainer().isPanningIn());
      }));
   }

   /**
    * Copies each vector so LevelPlan's changes, such as the y set in the plan jobs, never reach
    * the level's own path.
    */
   static List<Vector3f> copy(List<Vector3f> path)
   {
      List<Vector3f> c = new ArrayList<Vector3f>();
      for (Vector3f v : path)
         c.add(new Vector3f(v));
      return c;
   }
}
