package com.ci.pvl.level;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.actors.Buoy;
import com.ci.pvl.play.Device;
import com.fentaria.cosmic.Environment;
import com.fentaria.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every level the game can start (indices 0 to 8), as shipped: once the buoys have settled (5 s,
 * the jetpack held high above the start), each blue ring is above the ground and at most 8 under
 * the water (LevelPlan's surfaceHeightOffset for surface rings), and the last one wakes the vortex.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class,
   instrumentedPackages = "com.ci.pvl.level.rings")
public class LevelRingsTest extends Jobs
{
   @Test
   public void ringsSettleWithinReach() throws Exception
   {
      final Game game = new Game();
      try
      {
         for (int i = 0; i < 9; i++)
         {
            final int index = i;
            job("level index " + i, step(() ->
            {
               game.startLevel(index);
               float water = Environment.get().getWaterLevel();
               Vector3f p = Game.level().getWaypoints().getPath().get(0);
               Vector3f air = new Vector3f(p.x, Math.max(p.y, water) + 400, p.z);
               for (int f = 0; f < 150; f++)
               {
                  Game.moveTo(air);
                  game.frames(1);
               }
               for (Buoy b : Game.blueRings())
               {
                  Vector3f r = Game.ringPoint(b);
                  float ground = Environment.pick(new Vector3f(r.x, r.y + 500, r.z)).y;
                  assertTrue(Game.describe(b) + " ground " + ground, r.y > ground && r.y > water - 8);
                  assertTrue(Game.describe(b), game.catchRing(b, 60));
               }
               assertTrue(Game.level().isWin());
               assertFalse("the vortex woke", Game.level().getVortex().isSleeping());
            }));
         }
      }
      finally
      {
         game.device.quit();
      }
   }
}
