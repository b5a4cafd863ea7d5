package com.ci.pvl.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bda.controller.StateEvent;
import com.ci.bermudadash.BermudaDash;
import com.ci.pvl.PvL;
import com.ci.pvl.actors.Level;
import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.CosmicIsland;
import com.fentaria.GLDisplay;
import com.fentaria.audio.impl.MusicService;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.CosmicUIImage;
import com.fentaria.cosmic.UI.CosmicUILabel;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIButton;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.cosmic.UI.UIContainer;
import com.fentaria.stub.gl.StandInGL;
import com.fentaria.vecmath.Vector3f;
import com.greenthrottle.gcs.api.ControllerEvent;
import com.greenthrottle.unifier.ControllerPlayer;
import com.greenthrottle.unifier.GreenThrottleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL11;

/**
 * The phone a program runs on, under Robolectric: it builds the program's Activity (the game
 * BermudaDash, or the island demo CosmicIsland) in the 1280x720 landscape configuration of the
 * test, binds and starts its services as Android would (the music, the Green Throttle service),
 * plays the render thread on a stand-in GL (surface created, changed to the screen size, then a
 * frame every 33 ms with the main looper idled in between), and plays the touch screen, keys, a
 * gamepad and the MOGA and Green Throttle pads. screen() is the stand-in for looking at it.
 */
public class Device
{
   /**
    * On a device, stopping method tracing that was never started does nothing (CosmicEngine.onStop
    * does so); Robolectric's own Debug throws instead.
    */
   @Implements(Debug.class)
   public static class QuietDebug
   {
      @Implementation
      protected static void stopMethodTracing()
      {
      }
   }

   //! The Robolectric qualifiers of the screen: 1280x720 px, landscape.
   public static final String QUALIFIERS = "w1280dp-h720dp-land-mdpi";
   static final long FRAME_MS = 33;
   static final int GAMEPAD_ID = 7;

   final Application app = RuntimeEnvironment.getApplication();
   final ActivityController<? extends CosmicEngine> controller;
   final CosmicEngine activity;
   final GLDisplay display;
   final GL11 gl = StandInGL.create();
   final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
   //! Fingers on the screen by pointer id; the pointer index is the place in id order.
   final TreeMap<Integer, float[]> fingers = new TreeMap<Integer, float[]>();
   final ControllerPlayer gtPlayer = new ControllerPlayer(1);
   InputDevice gamepad;
   long downTime;
   int startId;
   public int frame;
   //! The app is in the background (Home, or it started the home screen): frames draw nothing.
   boolean background;

   /**
    * @param program "game" or "island"
    * @param args the launching intent's "args" extra (the game's arguments, e.g. -t CLASS)
    */
   public Device(String program, String[] args)
   {
      Class<? extends CosmicEngine> type = program.equals("island") ? CosmicIsland.class : BermudaDash.class;
      if (!program.equals("island") && !program.equals("game"))
         throw new IllegalArgumentException("unknown program " + program + " (game or island)");
      Intent intent = new Intent(app, type).putExtra("args", args);
      controller = Robolectric.buildActivity(type, intent).create();
      activity = controller.get();
      if (MusicService.song != -1)
      {
         // The song the game set in onCreate: Robolectric's MediaPlayer needs to know its length.
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
            + MusicService.song), new ShadowMediaPlayer.MediaInfo(120000, 0));
         // onStart binds the music service; binding creates it.
         ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
         services.put(MusicService.class.getName(), music);
         shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
            music.get().onBind(new Intent(app, MusicService.class)));
         // As on a phone, unbinding (onStop) keeps the connection: onServiceDisconnected is for a lost service.
         shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
      }
      controller.start().postCreate(null).resume().visible();
      services();
      plugGamepad();
      display = (GLDisplay) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      display.onSurfaceCreated(gl, null);
      display.onSurfaceChanged(gl, CosmicEngine.SCREEN_WIDTH, CosmicEngine.SCREEN_HEIGHT);
      shadowOf(Looper.getMainLooper()).idle();
      services();
   }

   //! Creates and starts the services the app started, and destroys those it stopped.
   @SuppressWarnings({ "unchecked", "rawtypes" })
   void services()
   {
      Intent intent;
      while ((intent = shadowOf(app).getNextStartedService()) != null)
      {
         String name = intent.getComponent().getClassName();
         ServiceController service = services.get(name);
         if (service == null)
         {
            try
            {
               service = Robolectric.buildService((Class) Class.forName(name, true, getClass().getClassLoader()), intent).create();
            }
            catch (ClassNotFoundException e)
            {
               throw new RuntimeException(e);
            }
            services.put(name, service);
         }
         service.startCommand(0, ++startId);
      }
      while ((intent = shadowOf(app).getNextStoppedService()) != null)
      {
         ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
         if (service != null) service.destroy();
      }
   }

   //! A gamepad with two sticks (X/Y and Z/RZ), as InputManager reports it.
   void plugGamepad()
   {
      InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setId(GAMEPAD_ID).setName("Gamepad")
         .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
      for (int axis : new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ })
         pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.05f, 0f, 0f);
      gamepad = pad.build();
      shadowOf(app.getSystemService(InputManager.class)).addInputDevice(gamepad);
   }

   //! Runs what the main thread has to do (posted runnables, dialogs, services).
   public void idle()
   {
      shadowOf(Looper.getMainLooper()).idle();
      services();
   }

   //! n frames of the render thread, one every 33 ms, with the main looper's 33 ms run before each.
   public void frames(int n) throws InterruptedException
   {
      for (int i = 0; i < n; i++)
      {
         long start = System.nanoTime();
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
         services();
         if (!background) display.onDrawFrame(gl);
         frame++;
         long left = FRAME_MS - (System.nanoTime() - start) / 1000000;
         if (left > 0) Thread.sleep(left);
      }
   }

   /**
    * A finger: "press" puts finger id down at x, y (pixels), "move" moves it, "release" lifts it.
    * Fingers held together make one multi-touch gesture, as on the screen.
    */
   public void touch(String what, float x, float y, int id)
   {
      int action;
      if (what.equals("press"))
      {
         if (fingers.isEmpty()) downTime = SystemClock.uptimeMillis();
         fingers.put(id, new float[] { x, y });
         action = fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN
            | fingers.headMap(id).size() << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      }
      else
      {
         if (!fingers.containsKey(id)) throw new IllegalArgumentException("finger " + id + " is not down");
         fingers.put(id, new float[] { x, y });
         if (what.equals("move")) action = MotionEvent.ACTION_MOVE;
         else if (what.equals("release")) action = fingers.size() == 1 ? MotionEvent.ACTION_UP
            : MotionEvent.ACTION_POINTER_UP | fingers.headMap(id).size() << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         else throw new IllegalArgumentException(what);
      }
      MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.size()];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.size()];
      int i = 0;
      for (Map.Entry<Integer, float[]> finger : fingers.entrySet())
      {
         properties[i] = new MotionEvent.PointerProperties();
         properties[i].id = finger.getKey();
         properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = finger.getValue()[0];
         coords[i].y = finger.getValue()[1];
         coords[i].pressure = 1f;
         coords[i].size = 1f;
         i++;
      }
      MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers.size(), properties,
         coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
      if (what.equals("release")) fingers.remove(id);
      display.onTouchEvent(event);
      event.recycle();
   }

   //! An Android key code going down or up; gamepad buttons come from the gamepad.
   public void key(int code, boolean down)
   {
      long now = SystemClock.uptimeMillis();
      boolean pad = KeyEvent.isGamepadButton(code);
      KeyEvent event = new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, 0, 0,
         pad ? GAMEPAD_ID : -1, 0, 0, pad ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD);
      if (down) display.onKeyDown(code, event);
      else display.onKeyUp(code, event);
   }

   //! The gamepad's sticks moved: left x, y and right z, rz, each -1..1.
   public void stick(float x, float y, float z, float rz)
   {
      MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
      properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
      MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
      coords.setAxisValue(MotionEvent.AXIS_X, x);
      coords.setAxisValue(MotionEvent.AXIS_Y, y);
      coords.setAxisValue(MotionEvent.AXIS_Z, z);
      coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
      long now = SystemClock.uptimeMillis();
      MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
         new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f,
         GAMEPAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
      // Robolectric's events answer getDevice() with the device set on them
      Shadow.<ShadowInputEvent>extract(event).setDevice(gamepad);
      display.dispatchGenericMotionEvent(event);
      event.recycle();
   }

   //! The MOGA pad: a key (0 down, 1 up), the sticks, or its connection.
   public void mogaKey(int code, boolean down)
   {
      moga().dispatchKeyEvent(new com.bda.controller.KeyEvent(down ? 0 : 1, code));
   }

   public void mogaStick(float x, float y, float z, float rz)
   {
      moga().dispatchMotionEvent(new com.bda.controller.MotionEvent(x, y, z, rz));
   }

   public void mogaConnect()
   {
      moga().dispatchStateEvent(new StateEvent(1, 1));
   }

   private com.bda.controller.Controller moga()
   {
      if (BermudaDash.mogaController == null) throw new IllegalStateException("no MOGA controller (the game has one)");
      return BermudaDash.mogaController;
   }

   //! A Green Throttle pad: a button by its CommonCodes name, a stick (left or right), its connection.
   public void gtButton(String name, boolean down)
   {
      gt().dispatchButtonAction(gtPlayer, ControllerEvent.CommonCodes.valueOf(name), down);
   }

   public void gtStick(String which, float x, float y)
   {
      gt().dispatchAnalogEvent(gtPlayer, which.equals("left") ? ControllerEvent.CommonCodes.LEFT_ANALOG
         : ControllerEvent.CommonCodes.RIGHT_ANALOG, x, y);
   }

   public void gtConnect()
   {
      gt().dispatchControllerAction(gtPlayer, true);
   }

   private GreenThrottleService gt()
   {
      if (GreenThrottleService.running == null) throw new IllegalStateException("the Green Throttle service is not running");
      return GreenThrottleService.running;
   }

   //! Answers the dialog on screen.
   public void dialog(boolean yes)
   {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog on screen");
      dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
   }

   //! The user presses Home (as when the app starts the home screen): the Activity pauses and stops.
   public void home()
   {
      controller.pause().stop();
      background = true;
   }

   //! The user comes back to the app: the Activity restarts (and with it starts) and resumes.
   public void comeBack()
   {
      controller.restart().resume();
      background = false;
   }

   //! The user leaves: the Activity is paused, stopped and destroyed, and its services end.
   public void quit()
   {
      (background ? controller : controller.pause().stop()).destroy();
      services();
      for (ServiceController<? extends Service> service : services.values())
         service.destroy();
      services.clear();
   }

   /**
    * What the screen shows: the HUD elements that are shown and not panned out (name, place in
    * pixels, texture, label text, toggle), the counters of a running level, a dialog, the camera,
    * whether an island is there, and the music.
    */
   public String screen()
   {
      StringBuilder out = new StringBuilder("-- screen, frame " + frame + "\n");
      if (background) out.append("the app is in the background (return brings it back)\n");
      HUD hud = RenderComponentManager.inst.getHUD();
      if (hud != null)
      {
         Map<UIComponent, CosmicUIComponent> described = new IdentityHashMap<UIComponent, CosmicUIComponent>();
         HUDComponent root = hud.getEntity() != null ? Cosmic.getHUDComponent() : null;
         if (root != null && root.getComponent() != null) describe(root.getComponent(), described);
         for (int i = 0; i < hud.getComponentCount(); i++)
         {
            UIComponent c = hud.getComponent(i);
            if (c instanceof UIContainer || !c.isVisible() || c.isPannedOut()) continue;
            out.append(element(c, described.get(c))).append('\n');
         }
      }
      if (activity instanceof BermudaDash && PvL.getLevel() != null && PvL.getLevel().isLevelRunning())
      {
         Level level = PvL.getLevel();
         out.append("level: rings ").append(level.getWayPointCounter()).append('/').append(ringTotal(level))
            .append(" bubbles ").append(level.getBubbleCounter());
         if (level.getJetPack() != null) out.append(String.format(" fuel %.2f", level.getJetPack().getFuel()));
         out.append(" time ").append(level.getLevelWinTime()).append(PvL.isPaused() ? " paused" : " running")
            .append('\n');
      }
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      if (dialog != null && dialog.isShowing())
         out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage())
            .append(" [yes/no]\n");
      if (Cosmic.getMainCamera() != null)
      {
         Vector3f eye = Cosmic.getMainCamera().getCameraPosition(new Vector3f());
         out.append(String.format("camera %.1f %.1f %.1f, ", eye.x, eye.y, eye.z));
      }
      if (Environment.get() != null) out.append("island, ");
      MusicService music = activity.getMusicService();
      out.append(music != null && music.isMusicPlaying() ? "music playing" : "music off").append("\n--");
      return out.toString();
   }

   private static void describe(CosmicUIComponent c, Map<UIComponent, CosmicUIComponent> described)
   {
      if (c.getComponent() != null) described.put(c.getComponent(), c);
      if (c instanceof CosmicUIContainer)
         for (CosmicUIComponent sub : ((CosmicUIContainer) c).getSubComponents())
            describe(sub, described);
   }

   //! One line: name @x,y (the centre in pixels) tex=... text="..." toggled on|off.
   private static String element(UIComponent c, CosmicUIComponent d)
   {
      float sx = c.node.getTransform().getLocalMatrix().getTranslationX();
      float sy = c.node.getTransform().getLocalMatrix().getTranslationY();
      // the inverse of HUD.getHUDPosition
      int px = Math.round((sx / (HUD.hudExtentsX * 2 / HUD.getWidthModifier()) + 0.5f) * CosmicEngine.SCREEN_WIDTH);
      int py = Math.round((0.5f - sy / (2 * HUD.hudExtentsY)) * CosmicEngine.SCREEN_HEIGHT);
      StringBuilder line = new StringBuilder("  ").append(d != null ? d.name : c.node.getName()).append(" @")
         .append(px).append(',').append(py);
      if (c.isPanningIn()) line.append(" (panning in)");
      if (c.isPanningOut()) line.append(" (panning out)");
      if (d instanceof CosmicUIButton && ((CosmicUIButton) d).buttonTexture != null)
         line.append(" tex=").append(((CosmicUIButton) d).buttonTexture);
      if (d instanceof CosmicUIImage && ((CosmicUIImage) d).quadTexture != null)
         line.append(" tex=").append(((CosmicUIImage) d).quadTexture);
      if (d instanceof CosmicUILabel)
      {
         CosmicUILabel label = (CosmicUILabel) d;
         String text = label.getTextPG() != null ? label.getTextPG().text : label.text;
         if (text != null) line.append(" text=\"").append(text.replace("\n", "\\n")).append('"');
      }
      if (c instanceof UIButton && ((UIButton) c).isToggleButton())
         line.append(((UIButton) c).isToggleOn() ? " toggled on" : " toggled off");
      return line.toString();
   }

   //! The level's ring total (Level keeps it in a field without a getter).
   private static String ringTotal(Level level)
   {
      try
      {
         java.lang.reflect.Field total = Level.class.getDeclaredField("wayPointTotalCount");
         total.setAccessible(true);
         return String.valueOf(total.getInt(level));
      }
      catch (ReflectiveOperationException e)
      {
         return "?";
      }
   }
}
