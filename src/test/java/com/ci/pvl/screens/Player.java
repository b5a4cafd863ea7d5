package com.ci.pvl.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.play.Device;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A person playing the game on the launcher's Device: taps what the screen shows by its name,
 * waits for what should appear, and reads what the game printed (the FlurryAgent and billing
 * stand-ins print what they are asked).
 */
class Player
{
   final Device device;
   private final PrintStream original = System.out;
   private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

   //! Boots the game (BermudaDash) with the given intent arguments; the game's prints are kept.
   Player(String... args)
   {
      final PrintStream tee = new PrintStream(new OutputStream()
      {
         public void write(int b)
         {
            synchronized (printed)
            {
               printed.write(b);
            }
            original.write(b);
         }

         public void write(byte[] b, int off, int len)
         {
            synchronized (printed)
            {
               printed.write(b, off, len);
            }
            original.write(b, off, len);
         }
      }, true);
      System.setOut(tee);
      device = new Device("game", args);
   }

   //! What the game printed since the last call.
   String printed()
   {
      synchronized (printed)
      {
         String s = printed.toString();
         printed.reset();
         return s;
      }
   }

   String screen()
   {
      return device.screen();
   }

   void frames(int n) throws InterruptedException
   {
      device.frames(n);
   }

   //! Frames until the screen matches (regex, multi-line), at most max; returns that screen.
   String until(String regex, int max) throws InterruptedException
   {
      Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
      String screen = screen();
      for (int i = 0; i < max && !p.matcher(screen).find(); i += 10)
      {
         frames(10);
         screen = screen();
      }
      assertTrue("waited for /" + regex + "/ on\n" + screen, p.matcher(screen).find());
      return screen;
   }

   //! Whether the element is shown, settled (not panning).
   boolean shows(String name)
   {
      return Pattern.compile("(?m)^  " + Pattern.quote(name) + " @-?\\d+,-?\\d+(?! \\(panning)").matcher(screen()).find();
   }

   //! The line the screen prints for an element, or null.
   String line(String name)
   {
      Matcher m = Pattern.compile("(?m)^  " + Pattern.quote(name) + " @.*$").matcher(screen());
      return m.find() ? m.group() : null;
   }

   //! A finger taps the element's centre, as the screen shows it.
   void tap(String name) throws InterruptedException
   {
      String screen = screen();
      Matcher m = Pattern.compile("(?m)^  " + Pattern.quote(name) + " @(-?\\d+),(-?\\d+)").matcher(screen);
      assertTrue(name + " is not on the screen\n" + screen, m.find());
      tap(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
   }

   void tap(float x, float y) throws InterruptedException
   {
      device.touch("press", x, y, 0);
      device.frames(2);
      device.touch("release", x, y, 0);
      device.idle();
   }

   //! A key pressed and let go (a gamepad button comes from the gamepad).
   void key(int code)
   {
      device.key(code, true);
      device.key(code, false);
      device.idle();
   }

   void dialog(boolean yes)
   {
      device.dialog(yes);
      device.idle();
   }

   //! The text of a label element.
   String text(String name)
   {
      String line = line(name);
      assertNotNull(name + " is not on the screen\n" + screen(), line);
      Matcher m = Pattern.compile("text=\"([^\"]*)\"").matcher(line);
      assertTrue(line, m.find());
      return m.group(1);
   }

   void quit()
   {
      try
      {
         device.quit();
      }
      finally
      {
         System.setOut(original);
      }
   }
}
