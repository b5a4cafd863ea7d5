package com.ci.pvl.play;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each program starts as the README's ./play command starts it: Play, in a JVM of its own (the
 * game keeps its state in statics, so each start needs a fresh sandbox), running the program under
 * Robolectric and fed commands on standard input.
 */
public class ProgramStartTest
{
   @Test
   public void gameBootsToTheMainMenuAndPlaysIntoLevel1() throws Exception
   {
      try (Program game = new Program("game"))
      {
         assertTrue(game.boot, game.boot.contains("SplashScreen"));
         // the main menu's Play button, panned in
         Pattern play = Pattern.compile("(?m)^  play @\\d++,\\d++(?! \\(panning)");
         String screen = "";
         for (int i = 0; i < 60 && !play.matcher(screen).find(); i++)
            screen = game.command("frames 30");
         assertTrue(screen, play.matcher(screen).find());
         assertTrue(screen, !screen.contains("SplashScreen"));
         // a gamepad button selects Play, a second presses it; the intro leads into level 1
         for (String key : new String[] { "down", "up", "down", "up" })
            game.command("key BUTTON_A " + key);
         for (int i = 0; i < 60 && !screen.contains("\nlevel: rings "); i++)
            screen = game.command("frames 30");
         assertTrue(screen, screen.contains("\nlevel: rings 0/"));
         assertTrue(screen, screen.contains("\n  fly @"));
         // every texture the menus and the level named was found
         String all = game.all.toString();
         assertTrue(all, !all.contains("no image for texture") && !all.contains("image not found"));
      }
   }

   @Test
   public void islandDemoRatesItsIslandAndFliesItsRailCamera() throws Exception
   {
      try (Program island = new Program("island"))
      {
         assertTrue(island.boot, island.boot.contains("INTEREST/DIFFICULTY RATING"));
         String first = camera(island.command("frames 10"));
         String later = camera(island.command("frames 20"));
         assertNotEquals("the rail camera moves", first, later);
      }
   }

   @Test
   public void treeTestBuildsItsIsland() throws Exception
   {
      try (Program tree = new Program("game", "-t", "com.ci.pvl.tests.TreeTest"))
      {
         // built as the surface is created, on the screen before the first frame (the game's
         // own boot, on its worker, goes on to the main menu, which removes it)
         assertTrue(tree.boot, tree.boot.contains("done generating procedural terrain."));
         assertTrue(tree.boot, tree.boot.contains("island, "));
      }
   }

   private static String camera(String screen)
   {
      Matcher m = Pattern.compile("camera (\\S+ \\S+ \\S+),").matcher(screen);
      assertTrue(screen, m.find());
      return m.group(1);
   }

   /**
    * A program run by Play in its own JVM. boot is its output up to the first screen; command
    * sends a line and returns the output up to the screen that follows.
    */
   static class Program implements AutoCloseable
   {
      final Process process;
      final BufferedReader out;
      final PrintWriter in;
      final String boot;
      //! Everything the program printed so far.
      final StringBuilder all = new StringBuilder();
      //! Ends a program that hangs, so the test fails instead of waiting for ever.
      final Timer watchdog = new Timer(true);

      Program(String... argv) throws Exception
      {
         List<String> cmd = new ArrayList<String>();
         cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
         cmd.add("-Xmx3g");
         cmd.add("--add-opens=java.base/java.io=ALL-UNNAMED");
         cmd.add("-Drobolectric.usePreinstrumentedJars=false");
         cmd.add("-cp");
         cmd.add(System.getProperty("java.class.path"));
         cmd.add(Play.class.getName());
         for (String a : argv)
            cmd.add(a);
         File err = new File("target", "play-" + String.join("_", argv).replaceAll("[^\\w-]", "") + ".err");
         process = new ProcessBuilder(cmd).redirectError(err).start();
         watchdog.schedule(new TimerTask()
         {
            public void run()
            {
               process.destroyForcibly();
            }
         }, TimeUnit.MINUTES.toMillis(5));
         out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
         in = new PrintWriter(process.getOutputStream(), true);
         boot = screen();
      }

      String command(String line) throws Exception
      {
         in.println(line);
         return screen();
      }

      //! Output up to the end of the next screen block ("--").
      private String screen() throws Exception
      {
         StringBuilder text = new StringBuilder();
         String line;
         while ((line = out.readLine()) != null)
         {
            text.append(line).append('\n');
            all.append(line).append('\n');
            if (line.equals("--")) return text.toString();
         }
         assertNotNull("the program ended or hung (see target/play-*.err):\n" + text, null);
         return null;
      }

      public void close() throws Exception
      {
         in.println("quit");
         if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
         watchdog.cancel();
      }
   }
}
