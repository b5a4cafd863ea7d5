package com.ci.pvl.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ci.pvl.DashState;
import com.ci.pvl.PvL;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.Vortex;
import com.ci.pvl.play.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A returning player whose progress was saved: level selection with its locks and the unpaid
 * limit, winning levels (analytics, unlock saved), the end-of-level stats and Next, then the same
 * player paid (set here, by the test alone: the game never sets PvL.paid) with random mode. The
 * rings and the flight into the vortex are the level's own jobs; here the level is told of each
 * ring (Level.onWayPoint) and of the jetpack reaching the risen vortex (Vortex.colliding), as the
 * level's collisions tell them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.screens.progress")
public class ProgressTest
{
   Player p;

   @Test
   public void returningPlayerWinsLevelsWithinTheFreeOnesThenPays() throws Exception
   {
      p = new Player();
      try
      {
         p.until("^  play @\\d+,\\d+ tex=textures/ui/Play.png$", 300);
         savedLocksAreReloadedAndPlayGoesToLevelSelection();
         unpaidLimitKeepsLevel4ShutEvenWhenItsLockIsClear();
         winningLogsTheWinAndSavesTheNextLock();
         endStatsFollowTheVortexAndNextStartsTheNextLevel();
         afterTheLastFreeLevelNextGoesBackToLevelSelection();
         paidOpensTheRestButLevel10AndRandomModeReseeds();
      }
      finally
      {
         PvL.paid = false;
         p.quit();
      }
   }

   //! G19, G3: the locks a previous run saved come back on Play; level 2 open means no intro.
   void savedLocksAreReloadedAndPlayGoesToLevelSelection() throws Exception
   {
      boolean[] saved = { false, false, false, false, true, true, true, true, true, true };
      System.arraycopy(saved, 0, PvL.levelLocks, 0, 10);
      DashState.saveData();
      Arrays.fill(PvL.levelLocks, true);
      p.tap("play");
      p.until("^  Level1 @\\d+,\\d+ tex=textures/ui/IslandSelect_1.png", 90);
      assertTrue(Arrays.equals(saved, PvL.levelLocks));
      assertTrue("no intro once level 2 is open", p.line("frame1") == null);
      assertTrue(p.line("Level2"), p.line("Level2").contains("IslandSelect_2.png"));
      assertTrue(p.line("Level3"), p.line("Level3").contains("IslandSelect_3.png"));
      assertTrue(p.shows("buy"));
      assertFalse("Random stays hidden while level 9 is locked", p.shows("RandomToggle"));
   }

   //! G5: unpaid, index 3 and up look locked and don't start even with their lock clear.
   void unpaidLimitKeepsLevel4ShutEvenWhenItsLockIsClear() throws Exception
   {
      assertFalse(PvL.levelLocks[3]);
      assertTrue(p.line("Level4"), p.line("Level4").contains("IslandSelect_Locked.png"));
      assertTrue(p.line("Level5"), p.line("Level5").contains("IslandSelect_Locked.png"));
      p.printed();
      p.tap("Level4");
      p.frames(15);
      String out = p.printed();
      assertTrue(out, out.contains("Level 4 isn't free yet"));
      assertTrue("no curtain", p.line("water") == null);
      assertTrue(p.shows("Level1"));
   }

   private void exitToLevelSelection() throws Exception
   {
      p.frames(20);
      p.key(KeyEvent.KEYCODE_BACK);
      p.until("^  BackToLevelSelection @\\d+,\\d+ tex", 90);
      p.tap("BackToLevelSelection");
      p.dialog(true);
      p.until("^  Level1 @\\d+,\\d+ tex=textures/ui/IslandSelect_1.png", 90);
   }

   //! A1, G19: the last ring wins; Level_Win_2 is logged; level 3 unlocks and is saved.
   void winningLogsTheWinAndSavesTheNextLock() throws Exception
   {
      PvL.levelLocks[2] = true;
      DashState.saveData();
      p.tap("Level2");
      p.until("^level: rings 0/\\d+ .* running", 300);
      // G8: without stick or fly for 3 s the pad steps aside (level 2's fly hint keeps fly); a
      // touch brings it back
      p.frames(120);
      assertFalse(p.screen(), p.shows("pad"));
      assertTrue(p.screen(), p.shows("fly"));
      p.tap(640, 300);
      p.until("^  pad @\\d+,\\d+ tex", 60);
      p.printed();
      winTheLevel();
      String out = p.printed();
      Matcher event = Pattern.compile("FlurryAgent.logEvent Level_Win_2 \\{(.*)\\}").matcher(out);
      assertTrue(out, event.find());
      for (String key : new String[] { "Time=", "Fuel_Rings=0", "Bubbles=", "FPS=", "Mine_Explosions=", "Tentacle_Hits=",
         "SpeedRail_Runs=", "BadRing_Hits=", "Random_Mode=false", "Music_Enabled=true", "SoundFX_Enabled=true",
         "Moga_Controller=false" })
         assertTrue(key + " in " + event.group(1), event.group(1).contains(key));
      assertFalse("Level_Win has no Point_Rings", event.group(1).contains("Point_Rings"));
      assertFalse(PvL.levelLocks[2]);
      PvL.levelLocks[2] = true;
      DashState.loadData();
      assertFalse("the unlock was saved", PvL.levelLocks[2]);
   }

   //! Tells the level of each ring until it is won.
   private void winTheLevel()
   {
      Level level = PvL.getLevel();
      for (int i = 0; i < 100 && !level.isWin(); i++)
         level.onWayPoint(null);
      assertTrue(level.isWin());
   }

   //! G13, G14: the risen vortex pulls the jetpack in; the stats show; Next builds the next level.
   void endStatsFollowTheVortexAndNextStartsTheNextLevel() throws Exception
   {
      String stats = intoTheVortex();
      assertTrue(stats, p.text("time").matches("\\d+[.,]\\d+s"));
      assertTrue(stats, p.text("pointCount").matches("\\d+/\\d+"));
      assertTrue(stats, p.line("bubbleCount") != null && p.line("fuelPointCount") != null);
      assertTrue(stats, p.shows("menu") && p.shows("restart"));
      assertFalse("the level HUD steps aside", p.shows("pause"));
      p.printed();
      p.tap("nextLevel");
      assertTrue(p.printed().contains("Vortex - Player is ready to move on."));
      p.until("^  water @", 600);
      p.until("^level: rings 0/\\d+ .* running", 300);
      assertEquals(2, PvL.getCurrentLevelIndex());
      assertFalse(PvL.getLevel().isWin());
   }

   private String intoTheVortex() throws Exception
   {
      Vortex vortex = PvL.getLevel().getVortex();
      for (int i = 0; i < 400 && !vortex.isActive(); i++)
         p.frames(1);
      assertTrue("the vortex rose", vortex.isActive());
      vortex.colliding(PvL.getLevel().getJetPack().getEntity().collisionComponent);
      return p.until("^  nextLevel @\\d+,\\d+ tex", 600);
   }

   //! G14, G17, A1: Next after level 3, unpaid, goes to level selection; the keys start on Next.
   void afterTheLastFreeLevelNextGoesBackToLevelSelection() throws Exception
   {
      PvL.levelLocks[3] = true;
      DashState.saveData();
      p.frames(30);
      p.printed();
      winTheLevel();
      String out = p.printed();
      assertTrue(out, out.contains("FlurryAgent.logEvent Level_Win_3 {"));
      assertFalse(PvL.levelLocks[3]);
      intoTheVortex();
      p.printed();
      p.key(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue(p.printed().contains("Selected button: 1 - nextLevel"));
      p.key(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue(p.printed().contains("EndGameScreen: nextLevel Button"));
      p.until("^  Level1 @\\d+,\\d+ tex=textures/ui/IslandSelect_1.png", 900);
      assertTrue("the next level would be 4: not free", p.line("Level4").contains("IslandSelect_Locked.png"));
      assertTrue(p.line("water") == null);
   }

   //! §6, G5, G6: paid opens level 4 on; level 10 is never ready; random mode reseeds the island.
   void paidOpensTheRestButLevel10AndRandomModeReseeds() throws Exception
   {
      Arrays.fill(PvL.levelLocks, false);
      DashState.saveData();
      PvL.paid = true;
      p.tap("Level4");
      p.until("^level: rings 0/\\d+ .* running", 300);
      assertEquals(3, PvL.getCurrentLevelIndex());
      exitToLevelSelection();
      for (int n = 1; n <= 9; n++)
         assertTrue(p.line("Level" + n), p.line("Level" + n).contains("IslandSelect_" + n + ".png"));
      assertTrue(p.line("Level10"), p.line("Level10").contains("IslandSelect_Locked.png"));
      assertFalse("paid: no Buy", p.shows("buy"));
      p.printed();
      p.tap("Level10");
      p.frames(5);
      assertTrue(p.printed().contains("Level 10 isn't ready yet"));

      assertTrue(p.screen(), p.shows("RandomToggle"));
      p.tap("RandomToggle");
      assertTrue(p.line("RandomToggle"), p.line("RandomToggle").endsWith("toggled on"));
      p.printed();
      p.tap("Level5");
      p.until("^level: rings 0/\\d+ .* running", 300);
      assertTrue(p.printed().contains("Random mode! Seed number:"));
      assertEquals(4, PvL.getCurrentLevelIndex());
   }
}
