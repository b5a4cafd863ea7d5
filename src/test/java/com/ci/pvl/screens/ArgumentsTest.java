package com.ci.pvl.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ci.pvl.PvL;
import com.fentaria.Cosmic;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the game's arguments (P5, P6) rest on: a flag takes the word after it, the last one
 * wins, a flag with nothing after it is ignored, only "true" (any case) is true, and -w/-h need a
 * number.
 */
public class ArgumentsTest
{
   @After
   public void reset()
   {
      PvL.freeCamera = false;
      Cosmic.masterDebug = false;
   }

   @Test
   public void freeCameraTakesTheLastValueAndIgnoresATrailingFlag()
   {
      new PvL(new String[] { "-c", "TRUE" });
      assertTrue(PvL.freeCamera);
      new PvL(new String[] { "-c", "true", "-c", "yes" });
      assertFalse("only true is true; the last one wins", PvL.freeCamera);
      new PvL(new String[] { "-c", "true", "-c" });
      assertTrue("a trailing -c is ignored", PvL.freeCamera);
   }

   @Test
   public void masterDebugIsSetAndOtherFlagsLeaveItAlone()
   {
      new PvL(new String[] { "-d", "true", "-md", "true", "-h", "600" });
      assertTrue(Cosmic.masterDebug);
      new PvL(new String[] { "-md" });
      assertTrue(Cosmic.masterDebug);
   }

   @Test
   public void aWidthOrHeightMustBeANumber()
   {
      for (String flag : new String[] { "-w", "-h" })
      {
         try
         {
            new PvL(new String[] { flag, "wide" });
            fail(flag + " wide");
         }
         catch (NumberFormatException expected)
         {
         }
      }
   }
}
