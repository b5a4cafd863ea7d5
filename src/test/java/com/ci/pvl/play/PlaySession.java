package com.ci.pvl.play;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * One run of a program on a Device, driven by lines on standard input; after each command it
 * prints what the screen shows (Device.screen). Not a test of its own: Play runs it. Commands:
 * <pre>
 *   frames N                       N frames (33 ms each)
 *   tap X Y                        a finger taps at X, Y (pixels): press, 2 frames, release
 *   press|move|release X Y [ID]    finger ID (default 0) goes down, moves, lifts (multi-touch)
 *   key CODE down|up               an Android key code, number or name (BACK, BUTTON_A, DPAD_UP...)
 *   stick X Y Z RZ                 the gamepad's sticks (joystick motion event), each -1..1
 *   moga key CODE down|up          the MOGA pad: a key, its sticks, its connection
 *   moga stick X Y Z RZ
 *   moga connect
 *   gt button NAME down|up         a Green Throttle pad: a button (A_BUTTON, START_BUTTON, DPAD_UP...)
 *   gt stick left|right DV LM      a stick (-127..127), its connection
 *   gt connect
 *   dialog yes|no                  answers the dialog on screen
 *   home                           the user presses Home: the app goes to the background
 *   return                         the user comes back to the app
 *   quit                           (or end of input) the user leaves
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.QuietDebug.class)
public class PlaySession
{
   static final String PROGRAM = "play.program";
   static final String ARGS = "play.args";

   @Test
   public void play() throws Exception
   {
      String args = System.getProperty(ARGS, "");
      Device device = new Device(System.getProperty(PROGRAM, "game"), args.isEmpty() ? new String[0] : args.split("\n"));
      System.out.println(device.screen());
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      String line;
      while ((line = in.readLine()) != null)
      {
         String[] w = line.trim().split("\\s+");
         if (w[0].isEmpty() || w[0].startsWith("#")) continue;
         if (w[0].equals("quit")) break;
         try
         {
            run(device, w);
            device.idle();
            // The app started the home screen (Back in a menu): Android puts it in the background.
            Intent started = shadowOf(device.app).getNextStartedActivity();
            if (started != null && started.hasCategory(Intent.CATEGORY_HOME)) device.home();
         }
         catch (Exception e)
         {
            System.out.println("error: " + e);
            e.printStackTrace();
         }
         System.out.println(device.screen());
      }
      device.quit();
      System.out.println("quit");
   }

   static void run(Device d, String[] w) throws Exception
   {
      String c = w[0];
      if (c.equals("frames")) d.frames(Integer.parseInt(w[1]));
      else if (c.equals("tap"))
      {
         d.touch("press", f(w[1]), f(w[2]), 0);
         d.frames(2);
         d.touch("release", f(w[1]), f(w[2]), 0);
      }
      else if (c.equals("press") || c.equals("move") || c.equals("release"))
         d.touch(c, f(w[1]), f(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
      else if (c.equals("key")) d.key(keyCode(w[1]), down(w[2]));
      else if (c.equals("stick")) d.stick(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
      else if (c.equals("moga") && w[1].equals("key")) d.mogaKey(keyCode(w[2]), down(w[3]));
      else if (c.equals("moga") && w[1].equals("stick")) d.mogaStick(f(w[2]), f(w[3]), f(w[4]), f(w[5]));
      else if (c.equals("moga") && w[1].equals("connect")) d.mogaConnect();
      else if (c.equals("gt") && w[1].equals("button")) d.gtButton(w[2], down(w[3]));
      else if (c.equals("gt") && w[1].equals("stick")) d.gtStick(w[2], f(w[3]), f(w[4]));
      else if (c.equals("gt") && w[1].equals("connect")) d.gtConnect();
      else if (c.equals("dialog")) d.dialog(w[1].equals("yes"));
      else if (c.equals("home")) d.home();
      else if (c.equals("return")) d.comeBack();
      else throw new IllegalArgumentException("unknown command: " + String.join(" ", w));
   }

   static float f(String s)
   {
      return Float.parseFloat(s);
   }

   static boolean down(String s)
   {
      if (!s.equals("down") && !s.equals("up")) throw new IllegalArgumentException("down or up, not " + s);
      return s.equals("down");
   }

   //! A key code by number or by its KeyEvent name, with or without KEYCODE_.
   static int keyCode(String s) throws ReflectiveOperationException
   {
      if (s.matches("\\d+")) return Integer.parseInt(s);
      Field field = android.view.KeyEvent.class.getField(s.startsWith("KEYCODE_") ? s : "KEYCODE_" + s);
      return field.getInt(null);
   }
}
