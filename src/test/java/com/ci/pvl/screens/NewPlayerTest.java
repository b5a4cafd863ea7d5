package com.ci.pvl.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.ci.pvl.play.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A new player on an unpaid install, through the game as BermudaDash starts it: splash, main
 * menu and its toggles, Buy, Back, Play into the intro and level 1, the HUD, pause and help,
 * restart and exit with their dialogs, and level selection with its locks. The game keeps its
 * state in statics, so it boots once and the jobs follow each other as a player meets them; each
 * step checks its own result. (instrumentedPackages only gives this class a sandbox of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.screens.newplayer")
public class NewPlayerTest
{
   Player p;

   @Test
   public void newPlayerThroughMenusIntroLevel1AndBack() throws Exception
   {
      p = new Player();
      try
      {
         bootShowsTheSplashThenTheMainMenu();
         backOnTheMainMenuLeavesForTheHomeScreen();
         musicToggleAndItsHalfSecondGuard();
         musicKeepsItsToggleAfterHomeAndReturn();
         soundToggleSilencesTheGame();
         buyReachesTheBillingWhichAnswersUnpaidAndTheMenuKeysComeBack();
         keysNavigateTheMainMenuWithoutWrapping();
         playOnANewInstallShowsTheIntroThenLevel1();
         theLevelHUDShowsItsCounters();
         pauseFreezesTheLevelAndResumeGoesOn();
         infoShowsAndHidesTheHelpScreen();
         restartAsksFirstNoKeepsTheLevelYesRestartsAndLogs();
         exitAsksFirstNoKeepsTheLevelYesGoesToLevelSelectionAndLogs();
         levelSelectionKeepsLockedIslandsShutAndBackLeaves();
      }
      finally
      {
         p.quit();
      }
   }

   //! P2, G1, G2, P8: the splash while loading, then the main menu.
   void bootShowsTheSplashThenTheMainMenu() throws Exception
   {
      assertTrue(p.screen(), p.screen().contains("SplashScreen"));
      String menu = p.until("^  play @\\d+,\\d+ tex=textures/ui/Play.png$", 300);
      assertFalse(menu, menu.contains("SplashScreen"));
      assertTrue(menu, p.shows("buy") && p.shows("sound") && p.shows("music"));
      assertEquals(10, PvL.levels.length);
      assertEquals(10, PvL.environments.length);
      assertTrue("music plays on the menu\n" + menu, menu.contains("music playing"));
      assertTrue(p.line("music"), p.line("music").endsWith("toggled off"));
      assertFalse(PvL.paid);
   }

   //! G18 (Back on the main menu): the app goes to the home screen, the game stays as it was.
   void backOnTheMainMenuLeavesForTheHomeScreen() throws Exception
   {
      p.key(KeyEvent.KEYCODE_BACK);
      Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertNotNull("Back on the main menu starts the home screen", home);
      assertEquals(Intent.ACTION_MAIN, home.getAction());
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
      p.frames(5);
      assertTrue(p.screen(), p.shows("play"));
   }

   //! G16 music: a tap turns it off (toggled look), a second tap within half a second is refused.
   void musicToggleAndItsHalfSecondGuard() throws Exception
   {
      p.frames(20);
      p.tap("music");
      assertTrue(p.line("music"), p.line("music").endsWith("toggled on"));
      assertTrue(p.screen(), p.screen().contains("music off"));
      assertFalse(GameAudio.isMusicOn());
      p.printed();
      p.tap("music");
      assertTrue(p.printed().contains("Clicked on the music button too soon"));
      assertTrue("a refused tap keeps the look: " + p.line("music"), p.line("music").endsWith("toggled on"));
      assertTrue(p.screen().contains("music off"));
      p.frames(20);
      p.tap("music");
      assertTrue(p.line("music"), p.line("music").endsWith("toggled off"));
      assertTrue(p.screen(), p.screen().contains("music playing"));
      assertTrue(GameAudio.isMusicOn());
   }

   //! P4, G16: music off, Home, return: it stays off as the button says; on, it plays again.
   void musicKeepsItsToggleAfterHomeAndReturn() throws Exception
   {
      p.frames(20);
      p.tap("music");
      p.device.home();
      p.frames(5);
      p.device.comeBack();
      p.frames(5);
      assertTrue(p.screen(), p.screen().contains("music off") && p.line("music").endsWith("toggled on"));
      p.frames(20);
      p.tap("music");
      p.device.home();
      p.frames(5);
      assertTrue(p.screen(), p.screen().contains("the app is in the background") && p.screen().contains("music off"));
      p.device.comeBack();
      p.frames(5);
      assertTrue(p.screen(), p.screen().contains("music playing") && p.line("music").endsWith("toggled off"));
   }

   //! G16 sound: toggled look = off, and sounds stop playing.
   void soundToggleSilencesTheGame() throws Exception
   {
      p.tap("sound");
      assertTrue(p.line("sound"), p.line("sound").endsWith("toggled on"));
      assertFalse(GameAudio.isSoundOn());
      p.printed();
      p.tap("sound");
      assertTrue(p.line("sound"), p.line("sound").endsWith("toggled off"));
      assertTrue(GameAudio.isSoundOn());
      assertTrue("the button sound plays again", p.printed().contains("for MenuButton"));
   }

   //! G15 unpaid: Buy, tapped or pressed with the gamepad, reaches the billing stand-in, stays
   //! unpaid, menu keys work again.
   void buyReachesTheBillingWhichAnswersUnpaidAndTheMenuKeysComeBack() throws Exception
   {
      p.printed();
      p.tap("buy");
      String out = p.printed();
      assertTrue(out, out.contains("GoogleBilling: in-app billing is not available"));
      assertFalse(PvL.paid);
      assertTrue(p.shows("buy"));
      p.key(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue("menu navigation came back on Play", p.printed().contains("Selected button: 1 - play"));
      // Buy pressed with the gamepad: the store answers after the press, and the keys move on
      p.key(KeyEvent.KEYCODE_DPAD_LEFT);
      p.key(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue(p.printed().contains("GoogleBilling: in-app billing is not available"));
      p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      assertTrue("menu navigation came back on Play", p.printed().contains("Selected button: 1 - play"));
   }

   //! G17: D-pad steps through buy, play, sound, music; no wrap at the ends.
   void keysNavigateTheMainMenuWithoutWrapping() throws Exception
   {
      p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      String out = p.printed();
      assertTrue(out, out.contains("Selected button: 2 - sound") && out.contains("Selected button: 3 - music"));
      p.key(KeyEvent.KEYCODE_DPAD_LEFT);
      p.key(KeyEvent.KEYCODE_DPAD_LEFT);
      p.key(KeyEvent.KEYCODE_DPAD_LEFT);
      p.key(KeyEvent.KEYCODE_DPAD_LEFT);
      out = p.printed();
      assertTrue(out, out.contains("Selected button: 0 - buy"));
      assertFalse("no wrap past the first button", out.contains("Selected button: 3 - music"));
      p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      assertTrue(p.printed().contains("Selected button: 1 - play"));
   }

   //! G3, G4, G7: Play with level 2 locked shows the intro; taps skip it; the curtain brings level 1.
   void playOnANewInstallShowsTheIntroThenLevel1() throws Exception
   {
      p.key(KeyEvent.KEYCODE_BUTTON_A);
      assertTrue(p.printed().contains("Menu: Play Button"));
      assertTrue("Play loaded the locks of a new install", PvL.levelLocks[1]);
      p.until("^  frame1 @", 120);
      assertFalse(p.shows("play"));
      for (String next : new String[] { "frame2", "frame3", "frame4" })
      {
         p.frames(10);
         p.tap(640, 360);
         p.until("^  " + next + " @", 90);
      }
      p.frames(10);
      p.tap(640, 360);
      String curtain = p.until("^  water @", 150);
      assertTrue(curtain, curtain.contains("tex=textures/ui/WaterCurtain.png"));
      p.until("^level: rings 0/", 300);
      assertEquals(0, PvL.getCurrentLevelIndex());
      assertTrue(p.screen().contains("island"));
   }

   //! G8: pause, ring and bubble counters, the stick, fly and the fuel bar.
   void theLevelHUDShowsItsCounters() throws Exception
   {
      String screen = p.until("^  pointCount @\\d+,\\d+ text=", 90);
      for (String name : new String[] { "pause", "pointImage", "bubbleImage", "bubbleCount", "pad", "Fuel" })
         assertTrue(name + "\n" + screen, p.line(name) != null);
      Matcher rings = Pattern.compile("level: rings 0/(\\d+) ").matcher(screen);
      assertTrue(screen, rings.find());
      assertEquals("0/" + rings.group(1), p.text("pointCount"));
      assertTrue(screen, screen.contains(" running"));
      // without stick or fly for 3 s the fly button steps aside; level 1's pad hint keeps the pad
      p.frames(120);
      assertFalse(p.screen(), p.shows("fly"));
      assertTrue(p.screen(), p.shows("pad"));
   }

   //! G9: the pause button stops the level timer and shows the pause menu; Back resumes.
   void pauseFreezesTheLevelAndResumeGoesOn() throws Exception
   {
      p.tap("pause");
      assertTrue(PvL.isPaused());
      String time = PvL.getLevel().getLevelWinTime();
      p.until("^  Info @\\d+,\\d+ tex", 90);
      assertEquals("the timer stops while paused", time, PvL.getLevel().getLevelWinTime());
      assertEquals(time, p.text("timeCount"));
      assertTrue(p.screen().contains(" paused"));
      String camera = camera();
      p.frames(10);
      assertFalse("the camera flies around the island", camera.equals(camera()));
      p.key(KeyEvent.KEYCODE_BACK);
      assertFalse(PvL.isPaused());
      assertNull("Back in a level does not leave the app", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
      p.frames(30);
      assertFalse("the timer runs again", time.equals(PvL.getLevel().getLevelWinTime()));
      assertTrue(p.line("pause"), p.line("pause").endsWith("toggled off"));
   }

   private String camera()
   {
      Matcher m = Pattern.compile("camera (\\S+ \\S+ \\S+),").matcher(p.screen());
      assertTrue(p.screen(), m.find());
      return m.group(1);
   }

   //! G10: Info pans the level-1 help in; tapping the help pans it out.
   void infoShowsAndHidesTheHelpScreen() throws Exception
   {
      p.key(KeyEvent.KEYCODE_BACK);
      assertTrue(PvL.isPaused());
      p.until("^  Info @\\d+,\\d+ tex", 90);
      p.tap("Info");
      String help = p.until("^  helpScreen1 @\\d+,\\d+ tex=textures/ui/HelpScreen1.png", 90);
      assertFalse(help, help.contains("helpScreen2"));
      p.tap("helpScreen1");
      p.frames(60);
      assertTrue(p.screen(), p.line("helpScreen1") == null);
   }

   //! G11, A3: Restart asks; No keeps the level; Yes logs Level_Restart_1 and restarts it.
   void restartAsksFirstNoKeepsTheLevelYesRestartsAndLogs() throws Exception
   {
      Object level = PvL.getLevel().getEntity();
      p.tap("Restart");
      assertTrue(p.screen(), p.screen().contains("dialog: Restart - Are you sure?"));
      p.printed();
      p.dialog(false);
      p.frames(10);
      assertTrue(PvL.isPaused());
      assertFalse(p.printed().contains("Level_Restart"));
      assertTrue(p.shows("Restart"));
      p.tap("Restart");
      p.dialog(true);
      String out = p.printed();
      Matcher event = Pattern.compile("FlurryAgent.logEvent Level_Restart_1 \\{(.*)\\}").matcher(out);
      assertTrue(out, event.find());
      for (String key : new String[] { "BadRing_Hits=0", "Bubbles=", "FPS=", "Fuel_Rings=0", "Mine_Explosions=0",
         "Moga_Controller=false", "Music_Enabled=true", "Point_Rings=0", "Random_Mode=false", "SoundFX_Enabled=true",
         "SpeedRail_Runs=0", "Tentacle_Hits=0", "Time=" })
         assertTrue(key + " in " + event.group(1), event.group(1).contains(key));
      p.until("^  water @", 60);
      p.until("^level: rings 0/\\d+ .* running", 300);
      assertEquals(0, PvL.getCurrentLevelIndex());
      assertFalse(PvL.isPaused());
      assertTrue("a new level entity", level != PvL.getLevel().getEntity());
   }

   //! G12, A2: Levels asks; No keeps the level; Yes logs Level_Exit_1 and shows level selection.
   void exitAsksFirstNoKeepsTheLevelYesGoesToLevelSelectionAndLogs() throws Exception
   {
      p.frames(30);
      p.tap("pause");
      p.until("^  BackToLevelSelection @\\d+,\\d+ tex", 90);
      p.tap("BackToLevelSelection");
      assertTrue(p.screen(), p.screen().contains("dialog: Go to level selection - Are you sure?"));
      p.printed();
      p.dialog(false);
      p.frames(10);
      assertTrue(PvL.isPaused());
      assertFalse(p.printed().contains("Level_Exit"));
      p.tap("BackToLevelSelection");
      p.dialog(true);
      String out = p.printed();
      Matcher event = Pattern.compile("FlurryAgent.logEvent Level_Exit_1 \\{(.*)\\}").matcher(out);
      assertTrue(out, event.find());
      for (String key : new String[] { "Point_Rings=0", "Fuel_Rings=0", "Bubbles=", "Time=", "Random_Mode=false" })
         assertTrue(key + " in " + event.group(1), event.group(1).contains(key));
      String selection = p.until("^  Level1 @\\d+,\\d+ tex=textures/ui/IslandSelect_1.png", 90);
      assertFalse(selection, selection.contains("island, "));
      assertFalse("the level is switched off", PvL.getLevel().getEntity().isEnabled());
   }

   //! G5, G18: a locked island does nothing; Back leaves the app; an open Level1 runs the intro.
   void levelSelectionKeepsLockedIslandsShutAndBackLeaves() throws Exception
   {
      for (int n = 2; n <= 10; n++)
         assertTrue(p.line("Level" + n), p.line("Level" + n).contains("tex=textures/ui/IslandSelect_Locked.png"));
      assertFalse("Random stays hidden while level 9 is locked", p.shows("RandomToggle"));
      p.printed();
      p.tap("Level2");
      p.frames(15);
      assertFalse(p.printed().contains("Level Selection: Level2"));
      assertTrue("no curtain for a locked island", p.line("water") == null);
      assertTrue(p.shows("Level1"));

      // keys walk the islands, then music and sound: Random joins only once level 10 is open
      for (int i = 0; i < 12; i++)
         p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      String out = p.printed();
      assertTrue(out, out.contains("Selected button: 10 - Level10") && out.contains("Selected button: 12 - sound"));

      p.key(KeyEvent.KEYCODE_BACK);
      Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertNotNull("Back on level selection starts the home screen", home);
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

      p.tap("Level1");
      assertTrue(p.printed().contains("Level Selection: Level1"));
      p.until("^  frame1 @", 120);
   }
}
