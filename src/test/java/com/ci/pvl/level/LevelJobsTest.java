/*
 * Plays the level jobs and the input controls through the game inside one Robolectric test.
 * playLevelsAndControls boots a single Game, runs jobs(), and quits the device in a finally block.
 * jobs() chains named jobs through job and step from Jobs, and each failure goes to the
 * ErrorCollector while the later jobs still run. All jobs share the running game, so their order
 * matters: L1 starts level index 1, L11 wins it and the vortex carries the game to index 2, where
 * the control jobs run, and later jobs start indexes 0, 5, 4, 3, 6, 7, two code-built levels and
 * 9. A job that fails partway can leave state that breaks the jobs after it. time() parses the
 * level timer text into seconds.
 */
package com.ci.pvl.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.EnvironmentBuilder;
import com.ci.pvl.PvL;
import com.ci.pvl.levels.LevelPlan;
import com.fentaria.cosmic.Entity;
import com.ci.pvl.actors.Buoy;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.NavalMine;
import com.ci.pvl.actors.SpeedRail;
import com.ci.pvl.actors.Tentacle;
import com.ci.pvl.actors.Umbrella;
import com.ci.pvl.actors.Vortex;
import com.ci.pvl.play.Device;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.Environment;
import com.fentaria.game.GameEvents;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The level jobs (L1-L15) and their controls (C1-C6), played through BermudaDash as a user plays
 * them. Booting the game and building islands is slow, so one test boots once and chains the jobs;
 * each job keeps its own assertions and is reported on its own (ErrorCollector). The game keeps its
 * state in statics: instrumentedPackages gives this class a Robolectric sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.level.jobs")
public class LevelJobsTest extends Jobs
{
   /**
    * The one Game every job drives. It is set before jobs() runs, and the step lambdas read it
    * through this field.
    */
   Game game;

   /**
    * A single test method, so the slow boot and island building happen only once. Job failures are
    * collected rather than thrown, so this method fails at its end if any job failed, even though
    * jobs() returns normally.
    */
   @Test
   public void playLevelsAndControls() throws Exception
   {
      game = new Game();
      try
      {
         jobs();
      }
      finally
      {
         // Quitting in finally shuts the device down even when jobs() or the boot throws, so the
         // sandbox is not left with a running game.
         game.device.quit();
      }
   }

   /**
    * The jobs run top to bottom on shared state, so moving, removing or reordering one can change
    * what the jobs after it find.
    */
   void jobs() throws Exception
   {

      job("L1 start level index 1 from its data", step(() ->
      {
         // Game.startLevel starts the level through the GameUI transition, waits up to 120 frames
         // for a new running level, and throws if the index is not 1.
         Level level = game.startLevel(1);
         assertNotNull(Environment.get());
         assertNotNull(level.getJetPack());
         assertTrue(level.getWaypoints().getPath().size() >= 2);
         assertFalse(Game.blueRings().isEmpty());
         // The counter label shows caught and total rings. With 5 blue rings it reads "0/5".
         // blueRings counts only buoys that are neither stoppers nor extras and that still hold
         // their balloon.
         assertEquals("0/" + Game.blueRings().size(), PvL.getGameUI().getGamePointCounterLabel().getTextPG().text);
         assertNotNull(level.getVortex());
         // an out-of-range index only prints: the running level stays
         PvL.startLevel(10);
         // Indexes 10 and -1 are out of range. The two assertions after them check that the same
         // Level object keeps running with index 1.
         PvL.startLevel(-1);
         assertSame(level, PvL.getLevel());
         assertEquals(1, PvL.getCurrentLevelIndex());
      }));

      job("L12 level index 1: fly hint and guide arrow", step(() ->
      {
         // This runs right after L1, before any ring is caught, because L5 expects the fly hint to
         // stop at the first ring.
         assertTrue(PvL.getGameUI().isFlyScaleAnimationOn());
         assertTrue(Game.level().isGuideArrowOn());
      }));

      job("L6 guide arrow over the first blue ring", step(() ->
      {
         // Two or more live arrows must be shown while the first ring is still up.
         assertTrue("arrows live", Game.level().getGuideArrow().liveList.getCount() >= 2);
      }));

      job("L15 level timer runs", step(() ->
      {
         // Thirty frames must add more than 0.5 to the seconds that time() parses from the
         // displayed timer.
         float before = time();
         game.frames(30);
         assertTrue(time() > before + 0.5f);
      }));

      job("L3/C2 hold the fly key: the jetpack lifts and burns fuel", step(() ->
      {
         // Height and fuel are read before the key goes down. The key is released before the
         // assertions so that a failure does not leave it held for later jobs.
         float y = Game.position().y, fuel = Game.jetpack().getFuel();
         game.device.key(JetPackInputImpl.key_fly, true);
         game.frames(45);
         game.device.key(JetPackInputImpl.key_fly, false);
         // The lift must exceed 3 units and the fuel must drop by more than 0.05 over the 45
         // frames.
         assertTrue("lift " + y + " -> " + Game.position().y, Game.position().y > y + 3);
         assertTrue("burn " + fuel + " -> " + Game.jetpack().getFuel(), Game.jetpack().getFuel() < fuel - 0.05f);
      }));

      job("L5 passing through the first blue ring counts 1/n", step(() ->
      {
         // The rings are read before any catch because blueRings drops popped rings. n stays the
         // total, so after one catch the label must read "1/n".
         List<Buoy> rings = Game.blueRings();
         int n = rings.size();
         // catchRing holds the jetpack at the ring point for up to 60 frames. The two extra frames
         // give the counter and the label time to update.
         assertTrue(game.catchRing(rings.get(0), 60));
         game.frames(2);
         assertEquals(1, Game.level().getWayPointCounter());
         assertEquals("1/" + n, PvL.getGameUI().getGamePointCounterLabel().getTextPG().text);
         assertFalse("the hint stops at the first ring", PvL.getGameUI().isFlyScaleAnimationOn());
      }));

      job("L11 the last ring wins, unlocks the next level, the vortex leads on", step(() ->
      {
         // Index 2 is locked first, so a cleared lock afterwards shows that the win unlocked it.
         PvL.levelLocks[2] = true;
         // The list is taken once and caught in path order. describe gives the failure message the
         // positions, radius and water level needed to see why a catch missed.
         List<Buoy> rings = Game.blueRings();
         for (Buoy b : rings)
            assertTrue(Game.describe(b), game.catchRing(b, 60));
         assertTrue(Game.level().isWin());
         assertFalse(PvL.levelLocks[2]);
         assertTrue(Game.jetpack().isUnlimitedFuel());
         Vortex vortex = Game.level().getVortex();
         // The win wakes the vortex. The loop then allows up to 300 frames for it to become
         // active.
         assertFalse(vortex.isSleeping());
         for (int i = 0; i < 300 && !vortex.isActive(); i++)
            game.frames(1);
         assertTrue("vortex rose", vortex.isActive());
         Vector3f at = new Vector3f();
         vortex.getEntity().gameComponent.getPosition(at);
         // Each frame the jetpack is moved to the vortex position, for up to 30 frames, until the
         // input handler is disabled.
         for (int i = 0; i < 30 && Game.jetpack().getInputHandler().isEnabled(); i++)
         {
            Game.moveTo(at);
            game.frames(1);
         }
         assertFalse("the vortex took the controls", Game.jetpack().getInputHandler().isEnabled());
         // The end stats panel gets up to 600 frames to pan in.
         for (int i = 0; i < 600 && !PvL.getGameUI().getEndGameStatsContainer().getContainer().isPannedIn(); i++)
            game.frames(1);
         assertTrue("end stats", PvL.getGameUI().getEndGameStatsContainer().getContainer().isPannedIn());
         // The won level is kept so the loop can detect the switch. After setPlayerReady, it waits
         // up to 900 frames for PvL.getLevel to return a different object, expects index 2, and
         // then allows up to 60 more frames for that level to run.
         Level won = Game.level();
         vortex.setPlayerReady();
         for (int i = 0; i < 900 && PvL.getLevel() == won; i++)
            game.frames(1);
         assertEquals(2, PvL.getCurrentLevelIndex());
         for (int i = 0; i < 60 && !PvL.getLevel().isLevelRunning(); i++)
            game.frames(1);
         assertTrue(PvL.getLevel().isLevelRunning());
      }));

      // ---- level index 2 (the vortex led here): speed rails, no guide arrow
      job("L6 no guide arrow on level index 2", step(() ->
      {
         // A few frames let index 2 settle after the vortex switch, before the arrow list is
         // checked.
         game.frames(5);
         assertFalse(Game.level().isGuideArrowOn());
         assertEquals(0, Game.level().getGuideArrow().liveList.getCount());
      }));

      job("L8 touching a speed rail pulls the jetpack along the path without burning fuel", step(() ->
      {
         // The first speed rail under the waypoints entity is used, and its bounding sphere centre
         // is the point the jetpack is moved to.
         List<SpeedRail> rails = Game.find(Game.level().getWaypoints().getEntity(), SpeedRail.class);
         assertFalse(rails.isEmpty());
         SpeedRail rail = rails.get(0);
         // The run counter is read first, so the check looks for an increase whatever earlier jobs
         // counted.
         int runs = GameEvents.getSpeedRailRuns();
         Vector3f at = new Vector3f(rail.getEntity().collisionComponent.getBoundingSphere().center);
         // The jetpack is put on the rail each frame, for up to 30 frames, until isSpeedRail
         // reports riding.
         for (int i = 0; i < 30 && !Game.jetpack().isSpeedRail(); i++)
         {
            Game.moveTo(at);
            game.frames(1);
         }
         assertTrue("riding", Game.jetpack().isSpeedRail());
         assertTrue(GameEvents.getSpeedRailRuns() > runs);
         // Fuel is read only once the jetpack is riding. After key 59 is held for 20 frames, the
         // jetpack must have moved more than 3 units while its fuel stays within 0.001.
         float fuel = Game.jetpack().getFuel();
         Vector3f start = Game.position();
         game.device.key(59, true);
         game.frames(20);
         game.device.key(59, false);
         assertTrue("moved " + start + " -> " + Game.position(), Game.position().distance(start) > 3);
         assertEquals("no burn on the rail", fuel, Game.jetpack().getFuel(), 0.001f);
      }));

      job("C6 tapping the pause button pauses (timer frozen) and resumes", step(() ->
      {
         // at() finds the pause element's centre in the screen text. A press and a release two
         // frames apart make one tap.
         int[] pause = game.at("pause");
         game.device.touch("press", pause[0], pause[1], 0);
         game.frames(2);
         game.device.touch("release", pause[0], pause[1], 0);
         game.frames(2);
         assertTrue(PvL.isPaused());
         // The timer text is captured and must be identical 20 frames later. The paused screen
         // must also list a Restart entry.
         String t = Game.level().getLevelWinTime();
         game.frames(20);
         assertEquals("L15 timer frozen while paused", t, Game.level().getLevelWinTime());
         assertTrue(game.device.screen(), game.device.screen().contains("  Restart @"));
         // The pause position is read again from the screen as it shows while paused.
         pause = game.at("pause");
         game.device.touch("press", pause[0], pause[1], 0);
         game.frames(2);
         game.device.touch("release", pause[0], pause[1], 0);
         game.frames(10);
         assertFalse(PvL.isPaused());
         // After resuming, the timer text must have moved on from the frozen value.
         assertFalse(t.equals(Game.level().getLevelWinTime()));
      }));

      job("C1 touch pad steers, fly button lifts, both at once", step(() ->
      {
         // stop and unStun clear motion and stun left over from the rail. settleAbove then holds
         // the jetpack 3 above the first path point and runs 30 frames.
         Game.jetpack().stop();
         Game.jetpack().getJetPackDriver().unStun();
         game.settleAbove(Game.level().getWaypoints().getPath().get(0), 3);
         // A press and release at 640,360 come before the pad and fly positions are read.
         game.device.touch("press", 640, 360, 0);
         game.frames(2);
         game.device.touch("release", 640, 360, 0);
         game.frames(2);
         int[] pad = game.at("pad");
         int[] fly = game.at("fly");
         Vector3f start = Game.position();
         // Pointer 0 presses the pad and drags 100 pixels up. Pointer 1 holds fly. The pad is
         // later released at its dragged spot, matching its last move.
         game.device.touch("press", pad[0], pad[1], 0);
         game.device.touch("move", pad[0], pad[1] - 100, 0);
         game.frames(2);
         assertTrue("pad engaged", Game.jetpack().getInputHandler().isJoystickActive());
         game.device.touch("press", fly[0], fly[1], 1);
         game.frames(30);
         assertTrue("fly held with the pad", Game.jetpack().getInputHandler().isFlyPressed());
         game.device.touch("release", fly[0], fly[1], 1);
         game.device.touch("release", pad[0], pad[1] - 100, 0);
         game.frames(2);
         assertFalse(Game.jetpack().getInputHandler().isJoystickActive());
         assertFalse(Game.jetpack().getInputHandler().isFlyPressed());
         Vector3f d = Game.position();
         d.sub(start);
         // The jetpack must rise by more than 2 and cover more than 2 horizontally. For
         // d=(1.5,3,2) the horizontal distance is 2.5, so it passes.
         assertTrue("lifted and moved " + d, d.y > 2 && Math.hypot(d.x, d.z) > 2);
      }));

      job("C1b fly first, pad second, fly lifted first: the pad lets go", step(() ->
      {
         // The pointer ids are swapped from C1: fly is pointer 0 and the pad is pointer 1. Fly is
         // released first, and the pad must still end up inactive.
         int[] pad = game.at("pad");
         int[] fly = game.at("fly");
         game.device.touch("press", fly[0], fly[1], 0);
         game.device.touch("press", pad[0], pad[1], 1);
         game.device.touch("move", pad[0], pad[1] - 100, 1);
         game.frames(2);
         assertTrue("pad engaged", Game.jetpack().getInputHandler().isJoystickActive());
         game.device.touch("release", fly[0], fly[1], 0);
         game.device.touch("release", pad[0], pad[1] - 100, 1);
         game.frames(2);
         assertFalse("pad released", Game.jetpack().getInputHandler().isJoystickActive());
      }));

      job("C2 D-pad up moves forward, D-pad right turns the camera", step(() ->
      {
         // Thirty frames of D-pad up must move the jetpack more than 2 units horizontally.
         Vector3f start = Game.position();
         game.device.key(android.view.KeyEvent.KEYCODE_DPAD_UP, true);
         game.frames(30);
         game.device.key(android.view.KeyEvent.KEYCODE_DPAD_UP, false);
         Vector3f d = Game.position();
         d.sub(start);
         assertTrue("moved " + d, Math.hypot(d.x, d.z) > 2);
         Vector3f f0 = new Vector3f();
         Cosmic.getMainCamera().getCameraForward(f0);
         game.device.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, true);
         game.frames(30);
         game.device.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, false);
         game.frames(10);
         Vector3f f1 = new Vector3f();
         Cosmic.getMainCamera().getCameraForward(f1);
         // For unit forward vectors, a dot product below 0.995 means the camera turned by about
         // 5.7 degrees or more.
         assertTrue("turned " + f0 + " -> " + f1, f0.dot(f1) < 0.995f);
      }));

      job("C3 gamepad stick Y moves, a gamepad button flies", step(() ->
      {
         Vector3f start = Game.position();
         // The second argument -1 drives the stick's Y axis. It is reset to zero after 30 frames
         // so no motion carries into the next steps.
         game.device.stick(0, -1, 0, 0);
         game.frames(30);
         game.device.stick(0, 0, 0, 0);
         Vector3f d = Game.position();
         d.sub(start);
         assertTrue("moved " + d, Math.hypot(d.x, d.z) > 2);
         game.device.key(android.view.KeyEvent.KEYCODE_BUTTON_R1, true);
         game.frames(2);
         assertTrue(Game.jetpack().getInputHandler().isFlyPressed());
         game.device.key(android.view.KeyEvent.KEYCODE_BUTTON_R1, false);
         game.frames(2);
         assertFalse(Game.jetpack().getInputHandler().isFlyPressed());
      }));

      job("C5 Green Throttle: A flies, D-pad steers, left stick moves", step(() ->
      {
         // gtConnect attaches the controller before any of its buttons or sticks are used.
         game.device.gtConnect();
         game.device.gtButton("A_BUTTON", true);
         game.frames(2);
         assertTrue(Game.jetpack().getInputHandler().isFlyPressed());
         game.device.gtButton("A_BUTTON", false);
         game.frames(2);
         assertFalse(Game.jetpack().getInputHandler().isFlyPressed());
         game.device.gtButton("DPAD_UP", true);
         game.frames(1);
         // The assertion ties the controller's DPAD_UP button to key code 19 in the InputManager's
         // key table, both while pressed and after release.
         assertTrue(com.fentaria.input.InputManager.inst.getKeys().isKeyPressed(19));
         game.device.gtButton("DPAD_UP", false);
         game.frames(1);
         assertFalse(com.fentaria.input.InputManager.inst.getKeys().isKeyPressed(19));
         game.device.gtStick("left", 0, -127);
         game.frames(1);
         // joystickY is read while the left stick is at -127. The check needs its magnitude above
         // 0.9, and the stick is centred again before asserting.
         float y = Game.jetpack().getInputHandler().joystickY;
         game.device.gtStick("left", 0, 0);
         game.frames(1);
         assertTrue("stick y " + y, Math.abs(y) > 0.9f);
      }));

      job("C4 MOGA: connect, A flies, left stick moves", step(() ->
      {
         // Two frames after mogaConnect let the connection settle before its A button is pressed.
         game.device.mogaConnect();
         game.frames(2);
         game.device.mogaKey(android.view.KeyEvent.KEYCODE_BUTTON_A, true);
         game.frames(2);
         assertTrue(Game.jetpack().getInputHandler().isFlyPressed());
         game.device.mogaKey(android.view.KeyEvent.KEYCODE_BUTTON_A, false);
         game.frames(2);
         assertFalse(Game.jetpack().getInputHandler().isFlyPressed());
         Vector3f start = Game.position();
         game.device.mogaStick(0, -1, 0, 0);
         game.frames(30);
         game.device.mogaStick(0, 0, 0, 0);
         Vector3f d = Game.position();
         d.sub(start);
         assertTrue("moved " + d, Math.hypot(d.x, d.z) > 2);
      }));

      // ---- level index 0: quarter tank, pad hint, guide arrow, bubbles on the water
      job("L12 level index 0: quarter tank, pad hint, guide arrow", step(() ->
      {
         game.startLevel(0);
         assertTrue(PvL.getGameUI().isPadScaleAnimationOn());
         assertTrue(Game.level().isGuideArrowOn());
         assertTrue(Game.level().getGuideArrow().liveList.getCount() >= 2);
         // Fuel must be at most 0.26 right after the start and at least 0.249 after 30 idle
         // frames, so it starts near a quarter and does not drain while idle.
         assertTrue("quarter tank " + Game.jetpack().getFuel(), Game.jetpack().getFuel() <= 0.26f);
         game.frames(30);
         assertTrue("quarter tank " + Game.jetpack().getFuel(), Game.jetpack().getFuel() >= 0.249f);
      }));

      job("L7 bubbles along the path are pulled in, counted and fuel the tank", step(() ->
      {
         float fuel = Game.jetpack().getFuel();
         List<Vector3f> path = Game.level().getWaypoints().getPath();
         // The jetpack visits path points 0 to 7, 20 frames each, and stops once 2 bubbles are
         // counted. path.get(i) needs as many points as the loop runs.
         for (int i = 0; i < 8 && Game.level().getBubbleCounter() < 2; i++)
         {
            Game.moveTo(path.get(i));
            game.frames(20);
         }
         // Thirty more frames let pulled-in bubbles arrive before counting. The bubble label shows
         // the bare count, and fuel must rise by more than 0.05.
         game.frames(30);
         assertTrue("bubbles " + Game.level().getBubbleCounter(), Game.level().getBubbleCounter() >= 1);
         assertEquals("" + Game.level().getBubbleCounter(), PvL.getGameUI().getGameBubbleCounterLabel().getTextPG().text);
         assertTrue("fuel " + fuel + " -> " + Game.jetpack().getFuel(), Game.jetpack().getFuel() > fuel + 0.05f);
      }));

      job("L14 the camera follows the jetpack and turns to the underwater effect below the water", step(() ->
      {
         Vector3f eye = new Vector3f();
         // deepWater gives a path point with at least 15 of water above the ground. After 60
         // frames held 25 above the water, the camera must be within 30 of the jetpack.
         Vector3f deep = Game.deepWater();
         assertNotNull("deep water on this island", deep);
         float water = Environment.get().getWaterLevel();
         for (int i = 0; i < 60; i++)
         {
            Game.moveTo(new Vector3f(deep.x, water + 25, deep.z));
            game.frames(1);
         }
         Cosmic.getMainCamera().getCameraPosition(eye);
         assertTrue("camera near " + eye + " " + Game.position(), eye.distance(Game.position()) < 30);
         Object above = Game.fog();
         // The fog is compared by identity with the private fog field of Level.levelEffect, which
         // fogOf reads by reflection.
         assertSame(Game.fogOf(Level.levelEffect), above);
         for (int i = 0; i < 60; i++)
         {
            // Sixty frames 6 below the water must take the camera under the water line and switch
            // the renderer to the underwater effect's fog. The long message prints every value
            // involved.
            Game.moveTo(new Vector3f(deep.x, water - 6, deep.z));
            game.frames(1);
         }
         Cosmic.getMainCamera().getCameraPosition(eye);
         assertTrue("camera under water " + eye, eye.y < water);
         assertTrue("underwater fog: camera " + eye + " water " + water + " waterLine*yScale "
            + com.fentaria.cosmic.terrain.TerrainFactory.waterLine * com.fentaria.cosmic.terrain.TerrainFactory.yScale
            + " fogs: above " + Game.fogText(above) + " now " + Game.fogText(Game.fog()) + " underwater " + Game.fogText(Game.fogOf(Level.underwaterEffect)),
            Game.fogOf(Level.underwaterEffect) == Game.fog());
         for (int i = 0; i < 60; i++)
         {
            // Back above the water, the renderer must return the very same fog object seen before
            // the dive.
            Game.moveTo(new Vector3f(deep.x, water + 25, deep.z));
            game.frames(1);
         }
         assertSame("above-water fog again", above, Game.fog());
      }));

      // ---- level index 5: an empty tank and a stunned start, green rings, a fuel stopper
      job("L12 level index 5 starts stunned with an empty tank", step(() ->
      {
         // Index 5 must start stunned, with fuel under 0.05 and no guide arrow.
         game.startLevel(5);
         assertTrue("stunned", Game.jetpack().getJetPackDriver().isStunned());
         assertTrue("empty tank " + Game.jetpack().getFuel(), Game.jetpack().getFuel() < 0.05f);
         assertFalse("no guide arrow", Game.level().isGuideArrowOn());
      }));

      job("L4 flying with an empty tank gives no lift; a green ring fills 0.3; a fuel stopper takes 0.3", step(() ->
      {
         // The jetpack gets up to 150 frames to recover from the stun before the flight test.
         for (int i = 0; i < 150 && Game.jetpack().getJetPackDriver().isStunned(); i++)
            game.frames(1);
         assertFalse("recovers after 3 s", Game.jetpack().getJetPackDriver().isStunned());
         Game.jetpack().setFuelEmpty();
         Vector3f air = Game.level().getWaypoints().getPath().get(0);
         // The jetpack goes 40 above the higher of the first path point and the water, so it has
         // room to fall.
         Game.moveTo(new Vector3f(air.x, Math.max(air.y, Environment.get().getWaterLevel()) + 40, air.z));
         game.frames(1);
         float y = Game.position().y;
         // Key 59 is held for 30 frames. With an empty tank, fly must not register, the jetpack
         // must drop by more than 1, and fuel must stay exactly 0.
         game.device.key(59, true);
         game.frames(30);
         assertFalse(Game.jetpack().getInputHandler().isFlyPressed());
         game.device.key(59, false);
         assertTrue("no lift, it falls: " + y + " -> " + Game.position().y, Game.position().y < y - 1);
         assertEquals(0f, Game.jetpack().getFuel(), 0f);

         Buoy green = null;
         // The first extra buoy found is used as the green ring.
         for (Buoy b : Game.find(Game.level().getWaypoints().getEntity(), Buoy.class))
            if (b.getConfiguration().isExtra() && green == null) green = b;
         assertNotNull(green);
         assertTrue(Game.describe(green), game.catchRing(green, 60));
         // Forty frames let the fill happen. The extra counter must be 1, fuel at least 0.29, and
         // the blue counter still 0.
         game.frames(40);
         assertEquals(1, Game.level().getWayPointExtraCounter());
         assertTrue("0.3 (and any bubbles) " + Game.jetpack().getFuel(), Game.jetpack().getFuel() >= 0.29f);
         assertEquals("no blue ring counted", 0, Game.level().getWayPointCounter());

         Buoy stopper = null;
         // The first stopper buoy found is used. The bad ring counter must rise by exactly 1, the
         // jetpack must be stunned, and fuel must drop by more than 0.25.
         for (Buoy b : Game.find(Game.level().getWaypoints().getEntity(), Buoy.class))
            if (b.getConfiguration().stopper && stopper == null) stopper = b;
         assertNotNull(stopper);
         int bad = GameEvents.getBadRingHits();
         float fuel = Game.jetpack().getFuel();
         assertTrue(Game.describe(stopper), game.catchRing(stopper, 60));
         assertEquals(bad + 1, GameEvents.getBadRingHits());
         assertTrue("stopped and stunned", Game.jetpack().getJetPackDriver().isStunned());
         assertTrue("fuel taken " + fuel + " -> " + Game.jetpack().getFuel(), Game.jetpack().getFuel() < fuel - 0.25f);
      }));

      // ---- ramps and props, per level data
      job("L9 ramps and props: umbrellas bounce (index 4), rocks and pyramids (index 3)", step(() ->
      {
         game.startLevel(4);
         // Umbrellas are searched under the runway entity of index 4, and the first one found is
         // used.
         List<Umbrella> umbrellas = Game.find(Game.level().getRunwayEntity(), Umbrella.class);
         assertFalse("umbrellas", umbrellas.isEmpty());
         Umbrella u = umbrellas.get(0);
         Vector3f top = new Vector3f(u.getEntity().collisionComponent.getBoundingSphere().center);
         float r = u.getEntity().collisionComponent.getBoundingSphere().radius;
         // The jetpack starts 4 above the top of the umbrella's bounding sphere. Its lowest height
         // over 45 frames must stay above the sphere centre.
         Game.moveTo(new Vector3f(top.x, top.y + r + 4, top.z));
         float lowest = Float.MAX_VALUE;
         for (int i = 0; i < 45; i++)
         {
            game.frames(1);
            lowest = Math.min(lowest, Game.position().y);
         }
         assertTrue("held up by the umbrella: lowest " + lowest + " umbrella " + top + " r " + r, lowest > top.y);
         int shapes4 = Game.collisionShapes();
         game.startLevel(3);
         // pyramidCount counts collision shape nodes that have a hit processor. The total must
         // exceed that count plus 1, so 3 pyramids need at least 5 children in the collision
         // scene.
         assertTrue("pyramids in the collision scene", Game.pyramidCount() > 0);
         assertTrue("rocks and pyramids in the collision scene", Game.collisionShapes() > Game.pyramidCount() + 1);
      }));

      // ---- hazards
      job("L10 a tentacle hits and stuns the jetpack (index 6)", step(() ->
      {
         game.startLevel(6);
         List<Tentacle> tentacles = Game.find(Game.level().getRunwayEntity(), Tentacle.class);
         assertFalse(tentacles.isEmpty());
         int hits = GameEvents.getTentacleHits();
         Tentacle t = tentacles.get(0);
         for (int i = 0; i < 120 && GameEvents.getTentacleHits() == hits; i++)
         {
            // The tentacle's last body particle is taken as its tip. Every 10 frames the jetpack
            // is put 1 above it, for up to 120 frames, until a hit is counted.
            Vector3f tip = t.getBody().particles.get(t.getBody().particles.size() - 1).currentPosition;
            if (i % 10 == 0) Game.moveTo(new Vector3f(tip.x, tip.y + 1, tip.z));
            game.frames(1);
         }
         assertTrue(GameEvents.getTentacleHits() > hits);
         assertTrue(Game.jetpack().getJetPackDriver().isStunned());
      }));

      job("L10 a mine blows up, stuns the jetpack (index 7)", step(() ->
      {
         game.startLevel(7);
         Entity mines = Game.level().getMinesEntity();
         // The mine count is taken first. Moving onto the first mine's centre must give exactly
         // one explosion and one fewer child, and the stun is checked two frames later.
         int count = mines.subEntityCount();
         assertTrue("mines", count > 0);
         NavalMine mine = Game.find(mines, NavalMine.class).get(0);
         int booms = GameEvents.getMineExplosions();
         for (int i = 0; i < 30 && GameEvents.getMineExplosions() == booms; i++)
         {
            Game.moveTo(new Vector3f(mine.getEntity().collisionComponent.getBoundingSphere().center));
            game.frames(1);
         }
         assertEquals(booms + 1, GameEvents.getMineExplosions());
         assertEquals(count - 1, mines.subEntityCount());
         game.frames(2);
         assertTrue(Game.jetpack().getJetPackDriver().isStunned());
      }));

      job("L10 a hard landing on dry ground stuns; entering the water splashes", step(() ->
      {
         // First the stun from the mine must wear off, within 150 frames.
         for (int i = 0; i < 150 && Game.jetpack().getJetPackDriver().isStunned(); i++)
            game.frames(1);
         assertFalse(Game.jetpack().getJetPackDriver().isStunned());
         Vector3f dry = Game.dryGround();
         assertNotNull(dry);
         // dryGround gives a point at least 4 above the water. Starting 12 above it, push sets a
         // downward speed of 3 per frame, and the landing must stun within 30 frames.
         Game.moveTo(new Vector3f(dry.x, dry.y + 12, dry.z));
         Game.push(new Vector3f(0, -3, 0));
         for (int i = 0; i < 30 && !Game.jetpack().getJetPackDriver().isStunned(); i++)
            game.frames(1);
         assertTrue("stunned by the landing", Game.jetpack().getJetPackDriver().isStunned());
         Vector3f deep = Game.deepWater();
         float water = Environment.get().getWaterLevel();
         // The jetpack starts 3 above deep water and is pushed down 1 per frame. splashed reads
         // the private waterSplashed flag by reflection each frame, for up to 30 frames.
         Game.moveTo(new Vector3f(deep.x, water + 3, deep.z));
         Game.push(new Vector3f(0, -1, 0));
         boolean splashed = false;
         for (int i = 0; i < 30 && !splashed; i++)
         {
            game.frames(1);
            splashed = Game.splashed();
         }
         assertTrue(splashed);
      }));

      // ---- code-built levels (PvL.startLevel_CodePath; no menu reaches it)
      job("L2 a code-built level with an empty sequence starts with nothing placed", step(() ->
      {
         Level old = PvL.getLevel();
         // The no-argument code path must give a new running level with index -1 and a "0/0"
         // counter.
         PvL.startLevel_CodePath();
         game.frames(3);
         assertTrue(PvL.getLevel() != old && PvL.getLevel().isLevelRunning());
         assertEquals(-1, PvL.getCurrentLevelIndex());
         assertEquals("0/0", PvL.getGameUI().getGamePointCounterLabel().getTextPG().text);
         assertNotNull(Game.jetpack());
      }));

      job("L2 a code-built level from a sequence: rings count, the last wins and unlocks index 0", step(() ->
      {
         // The sequence holds three buoy landmarks on runway 8 and ends with a vortex. The label
         // must read "0/3", and the win must clear the lock on index 0 set just before.
         LevelPlan.LandmarkSequence sq = new LevelPlan.LandmarkSequence();
         for (int i = 0; i < 3; i++)
            sq.start.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Buoy, 8));
         sq.end.add(Game.landmark(LevelPlan.Landmark.LandmarkType.Vortex, 8));
         PvL.startLevel_CodePath(new EnvironmentBuilder.EnvironmentConfig(), new Level.LevelConfiguration(), sq);
         game.frames(3);
         assertEquals("0/3", PvL.getGameUI().getGamePointCounterLabel().getTextPG().text);
         PvL.levelLocks[0] = true;
         for (Buoy b : Game.blueRings())
            assertTrue(Game.describe(b), game.catchRing(b, 60));
         assertTrue(Game.level().isWin());
         assertFalse(PvL.levelLocks[0]);
         assertNotNull(Game.level().getVortex());
         assertFalse(Game.level().getVortex().isSleeping());
      }));

      // ---- the octopus level (index 9; no menu reaches it)
      job("L13 the octopus level: the vortex does not rise, after the win it spits mines", step(() ->
      {
         // On index 9 the octopus starts disabled, and the vortex must not be ready even though
         // the level can be won.
         game.startLevel(9);
         assertNotNull(Game.level().getOctopus());
         assertFalse(Game.level().getOctopus().getEntity().isEnabled());
         assertFalse(Game.level().getVortex().isReadyToActivate());
         for (Buoy b : Game.blueRings())
            assertTrue(Game.describe(b), game.catchRing(b, 60));
         assertTrue(Game.level().isWin());
         // After the win the octopus is enabled. Every 20 frames the jetpack is put 10 above the
         // first path point, for up to 400 frames, until the mine count grows, while the vortex
         // stays inactive.
         assertTrue(Game.level().getOctopus().getEntity().isEnabled());
         int mines = Game.level().getMinesEntity().subEntityCount();
         Vector3f start = Game.level().getWaypoints().getPath().get(0);
         for (int i = 0; i < 400 && Game.level().getMinesEntity().subEntityCount() <= mines; i++)
         {
            if (i % 20 == 0) Game.moveTo(new Vector3f(start.x, start.y + 10, start.z));
            game.frames(1);
         }
         assertTrue("spat a mine", Game.level().getMinesEntity().subEntityCount() > mines);
         assertFalse(Game.level().getVortex().isActive());
      }));
   }

   /**
    * Strips the "s" and turns a decimal comma into a dot, so "12,5s" parses to 12.5. Any other
    * text makes Float.parseFloat throw NumberFormatException.
    */
   static float time()
   {
      return Float.parseFloat(Game.level().getLevelWinTime().replace("s", "").replace(',', '.'));
   }
}
