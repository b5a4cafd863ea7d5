package com.ci.pvl.play;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts a program the way its users do, on a Robolectric device (see Device), and plays it from
 * standard input (see PlaySession for the commands). Usage:
 * <pre>
 *   Play game [ARGS...]     the game, BermudaDash; ARGS go into the intent's "args" extra
 *                           (e.g. -t com.ci.pvl.tests.TreeTest)
 *   Play island             the engine's island demo, CosmicIsland
 * </pre>
 * Robolectric's runner builds its sandbox only around a JUnit test, so main runs the one test
 * PlaySession through JUnitCore and hands it the program and its arguments as system properties.
 */
public class Play
{
   public static void main(String[] argv)
   {
      if (argv.length == 0 || !(argv[0].equals("game") || argv[0].equals("island")))
      {
         System.err.println("usage: play game [ARGS...] | play island");
         System.exit(2);
      }
      System.setProperty(PlaySession.PROGRAM, argv[0]);
      StringBuilder args = new StringBuilder();
      for (int i = 1; i < argv.length; i++)
         args.append(i > 1 ? "\n" : "").append(argv[i]);
      System.setProperty(PlaySession.ARGS, args.toString());
      Result result = new JUnitCore().run(PlaySession.class);
      for (Failure failure : result.getFailures())
         System.err.println(failure.getTrace());
      System.out.flush();
      // The game's loading thread and the GL thread of GLSurfaceView would keep the JVM alive.
      System.exit(result.wasSuccessful() ? 0 : 1);
   }
}
