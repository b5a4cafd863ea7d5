package com.ci.pvl.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ci.pvl.PvL;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.Vortex;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.play.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game started with arguments and played with a gamepad, a Green Throttle pad and a MOGA pad:
 * the arguments are read, the sticks and pads move through the menus, Start/Back/Home pause or
 * leave, the MOGA help screen shows, and the end-of-level stats lead to a restart and back to the
 * levels without a question. The rings and the flight into the vortex are the level's own jobs;
 * the level is told of them as its collisions tell it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.screens.controllers")
public class ControllersTest
{
   Player p;

   @Test
   public void argumentsPadsAndTheEndOfLevelChoices() throws Exception
   {
      p = new Player("-md", "true", "-d", "false", "-w", "800", "-h", "600", "-c", "true", "-c");
      try
      {
         argumentsAreReadLastOneWinsAndATrailingFlagIsIgnored();
         p.until("^  play @\\d+,\\d+ tex=textures/ui/Play.png$", 300);
         aNonNumberWidthIsRefused();
         theGamepadStickStepsTheMenuOnceEachHalfSecond();
         theGreenThrottlePadStepsTheMenuAndBackLeaves();
         theMogaPadStepsPressesAndStartLeaves();
         mogaStartPausesAndTheHelpShowsTheMogaPad();
         endStatsRestartRestartsWithoutAskingOrLogging();
         endStatsMenuGoesToTheLevelsWithoutAskingOrLogging();
      }
      finally
      {
         p.quit();
      }
   }

   //! P5, P6.
   void argumentsAreReadLastOneWinsAndATrailingFlagIsIgnored()
   {
      String out = p.printed();
      for (String line : new String[] { "Cosmic.masterDebug: true", "Developer tools on start: false", "Screen width: 800",
         "Screen height: 600", "Free Camera turned on" })
         assertTrue(line + " in\n" + out, out.contains(line));
      assertTrue(PvL.freeCamera);
   }

   //! P5 error path: -w needs a number.
   void aNonNumberWidthIsRefused()
   {
      try
      {
         new PvL(new String[] { "-w", "wide" });
         fail("-w wide");
      }
      catch (NumberFormatException expected)
      {
      }
   }

   //! G17, C3: any axis past 0.25 steps; a held stick steps again only after half a second.
   void theGamepadStickStepsTheMenuOnceEachHalfSecond() throws Exception
   {
      p.printed();
      p.device.stick(0.6f, 0f, 0f, 0f);
      assertTrue(p.printed().contains("Selected button: 1 - play"));
      p.device.stick(0.6f, 0f, 0f, 0f);
      assertFalse("within half a second", p.printed().contains("Selected button"));
      p.frames(20);
      p.device.stick(0.6f, 0f, 0f, 0f);
      assertTrue(p.printed().contains("Selected button: 2 - sound"));
      p.device.stick(0f, 0f, 0f, 0f);
      p.frames(20);
      p.device.stick(0f, 0.1f, 0f, -0.1f);
      assertFalse("inside the dead band", p.printed().contains("Selected button"));
      p.device.stick(0f, 0f, 0f, -0.7f);
      assertTrue(p.printed().contains("Selected button: 1 - play"));
      p.device.stick(0f, 0f, 0f, 0f);
   }

   //! G17, G18, C5: the Green Throttle D-pad steps; Back on the menu leaves the app.
   void theGreenThrottlePadStepsTheMenuAndBackLeaves() throws Exception
   {
      p.device.gtConnect();
      p.device.gtButton("DPAD_RIGHT", true);
      p.device.gtButton("DPAD_RIGHT", false);
      assertTrue(p.printed().contains("Selected button: 2 - sound"));
      p.device.gtButton("DPAD_LEFT", true);
      p.device.gtButton("DPAD_LEFT", false);
      assertTrue(p.printed().contains("Selected button: 1 - play"));
      p.device.gtButton("BACK_BUTTON", true);
      p.device.idle();
      Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertNotNull(home);
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
   }

   //! G17, G18, C4: the MOGA D-pad steps, A presses, Start on the menu leaves the app.
   void theMogaPadStepsPressesAndStartLeaves() throws Exception
   {
      moga(KeyEvent.KEYCODE_BUTTON_START);
      Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertNotNull(home);
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
      moga(KeyEvent.KEYCODE_DPAD_LEFT);
      assertTrue(p.printed().contains("Selected button: 0 - buy"));
      moga(KeyEvent.KEYCODE_DPAD_RIGHT);
      assertTrue(p.printed().contains("Selected button: 1 - play"));
      moga(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue(p.printed().contains("Menu: Play Button"));
      p.until("^  frame1 @", 120);
      // any MOGA button cuts the intro short
      for (int i = 0; i < 12 && !p.screen().contains("\nlevel: rings "); i++)
      {
         moga(KeyEvent.KEYCODE_BUTTON_B);
         p.frames(30);
      }
      p.until("^level: rings 0/\\d+ .* running", 300);
   }

   private void moga(int code)
   {
      p.device.mogaKey(code, true);
      p.device.mogaKey(code, false);
      p.device.idle();
   }

   //! G9, G10, C4: Start pauses in a level; with a MOGA connected the help shows the MOGA pad.
   void mogaStartPausesAndTheHelpShowsTheMogaPad() throws Exception
   {
      p.device.mogaConnect();
      p.device.idle();
      p.frames(5);
      assertTrue(JetPackInputImpl.mogaConnected);
      moga(KeyEvent.KEYCODE_BUTTON_START);
      assertTrue(PvL.isPaused());
      p.until("^  Info @\\d+,\\d+ tex", 90);
      p.tap("Info");
      p.until("^  helpScreen1 @\\d+,\\d+ tex", 90);
      // the screen names the configured image; the button now draws the MOGA one
      String look = PvL.getGameUI().getInfoImage1().getButton().toString();
      assertTrue(look, look.contains("texture=textures/ui/helpScreenMogaPocket.jpg"));
      p.tap("helpScreen1");
      p.device.gtButton("HOME_BUTTON", true);
      p.device.idle();
      assertFalse("Green Throttle Home resumes", PvL.isPaused());
      p.frames(20);
   }

   //! G13, G11: the stats' Restart restarts at once: no dialog, no Level_Restart.
   void endStatsRestartRestartsWithoutAskingOrLogging() throws Exception
   {
      Level before = PvL.getLevel();
      Object entity = before.getEntity();
      p.printed();
      winAndReachTheStats();
      assertTrue(p.printed().contains("FlurryAgent.logEvent Level_Win_1 {"));
      p.tap("restart");
      assertFalse(p.screen(), p.screen().contains("dialog:"));
      p.until("^level: rings 0/\\d+ .* running", 300);
      assertTrue(entity != PvL.getLevel().getEntity());
      assertFalse(PvL.getLevel().isWin());
      assertEquals(0, PvL.getCurrentLevelIndex());
      assertFalse(p.printed().contains("Level_Restart"));
   }

   //! G13, G12: the stats show again on the next win; Menu goes to the levels at once, no Level_Exit.
   void endStatsMenuGoesToTheLevelsWithoutAskingOrLogging() throws Exception
   {
      p.frames(30);
      winAndReachTheStats();
      p.tap("menu");
      assertFalse(p.screen(), p.screen().contains("dialog:"));
      p.until("^  Level1 @\\d+,\\d+ tex=textures/ui/IslandSelect_1.png", 90);
      assertTrue("level 2 opened by the win", p.line("Level2").contains("IslandSelect_2.png"));
      assertFalse(p.printed().contains("Level_Exit"));
   }

   private void winAndReachTheStats() throws Exception
   {
      Level level = PvL.getLevel();
      for (int i = 0; i < 100 && !level.isWin(); i++)
         level.onWayPoint(null);
      assertTrue(level.isWin());
      Vortex vortex = level.getVortex();
      for (int i = 0; i < 400 && !vortex.isActive(); i++)
         p.frames(1);
      assertTrue("the vortex rose", vortex.isActive());
      vortex.colliding(level.getJetPack().getEntity().collisionComponent);
      p.until("^  nextLevel @\\d+,\\d+ tex", 600);
      assertTrue(p.shows("restart") && p.shows("menu"));
   }
}
