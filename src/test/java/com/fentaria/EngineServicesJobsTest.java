/*
 * Boots the engine on the TreeTest island before each test, then checks its services by playing
 * frames through the driver and calling the engine's shared managers (InputManager.inst,
 * CollisionComponentManager.inst, EntityManager.inst, PhysicsComponentManager.inst) directly.
 * Those managers outlive a single test, so each test removes the entities, clients and HUD
 * components it adds. Work that the engine hands to the GL thread, such as a texture upload or a
 * screen pick, only appears after the next frame. The tests therefore check the state once before
 * run.frames and once after it. GL work is measured by counting named GL calls across frames.
 */
package com.fentaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ci.pvl.actors.NavalMine;
import com.ci.pvl.actors.Walker;
import com.ci.pvl.JSONAssetInstanceAssembler;
import com.ci.pvl.JSONLoader;
import com.fentaria.app.CosmicApplication;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.game.ModelFactory;
import com.fentaria.scene.SceneInstance;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

import java.io.File;

/**
 * Engine services on the TreeTest island (run by a CosmicApplication, frames played on the GL
 * stand-in): cameras, input, picking, rendering and textures, per-frame updates and delayed
 * triggers, JSON assets, and the facade.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesJobsTest
{
   /**
    * Gives each test a fresh folder for the JSON files it writes, removed after the test.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * A new driver is built for each test; frames(n) plays n frames and calls(name) counts the GL
    * calls of that name made so far.
    */
   GLDisplayDriver run;

   @Before
   public void treeTestIsland()
   {
      // Static, so it is set again before every test; configurationsAndAssetsGoThroughJson sets it
      // to null, and this line undoes that for the next test.
      CosmicResource.loaderClass = assets.JarLoader.class;
      // the plain engine culls no collisions (the game sets its own culler)
      CollisionComponentManager.inst.setCuller(null);
      // The "-t" arguments name the island class the application loads.
      run = new GLDisplayDriver(new CosmicApplication(new String[] { "-t", "com.ci.pvl.tests.TreeTest" }));
      // One frame makes the camera and scene exist before a test reads eye() or view().
      run.frames(1);
   }

   /**
    * Callers change the returned vector in place (sub, add), so the camera's own position is read
    * into a new vector each time.
    */
   private static Vector3f eye()
   {
      return Cosmic.getMainCamera().getCameraPosition(new Vector3f());
   }

   //! Where the camera looks: against its z axis.
   private static Vector3f view()
   {
      Vector3f v = new Vector3f();
      Cosmic.getMainCamera().getCameraForward(v);
      // Negating turns the camera's z axis into the way it looks; for example (0,0,1) becomes
      // (0,0,-1).
      v.negate();
      return v;
   }

   @Test
   public void camerasFlyFreeFollowATargetAndRideARailAboveTheGround()
   {
      // first person: the D-pad moves along the view (50 a second)
      Vector3f start = eye(), forward = view();
      // The key goes straight to InputManager and is held for the 10 frames; at 1/30 s a frame and
      // 50 a second, the camera moves about 16.7.
      InputManager.inst.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
      run.frames(10);
      InputManager.inst.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
      Vector3f moved = eye();
      moved.sub(start);
      // Requires the movement to be at least 0.99 of its length along the old view, so the camera
      // moved forward and not sideways.
      assertTrue(moved.length() > 0 && moved.dot(forward) > 0.99f * moved.length());

      // a sideways drag turns the view about the world y axis, a vertical drag tilts it
      drag(640, 360, 840, 360);
      Vector3f turned = view();
      // Turning about the world y axis leaves the view's y part as it was, within 1e-4; the dot
      // product below 0.9999 shows that the view did turn.
      assertEquals(forward.y, turned.y, 1e-4f);
      assertTrue(turned.dot(forward) < 0.9999f);
      drag(640, 360, 640, 460);
      // A vertical drag changes the view's y part by more than 0.01, which shows a tilt.
      assertTrue(Math.abs(view().y - turned.y) > 0.01f);

      // third person: at the target plus the offset, following it
      CameraBehaviorThirdPerson follow = Cosmic.createThirdPersonCameraBehavior(new Vector3f(0, 10, 0), new Vector3f(0, 5, -20), new Vector3f());
      // The target (0,10,0) plus the offset (0,5,-20) puts the eye at (0,15,-20); moving the
      // target to (50,10,0) moves the eye to (50,15,-20).
      CameraBehavior.setMainCamera(follow);
      run.frames(2);
      assertEquals(new Vector3f(0, 15, -20), eye());
      follow.setTargetTranslation(50, 10, 0);
      run.frames(2);
      assertEquals(new Vector3f(50, 15, -20), eye());

      // rail: a loop at 1.5/30 of a loop a frame, kept 1 above the ground under it
      Vector3f[] square = { new Vector3f(100, -50, 100), new Vector3f(100, -50, -100), new Vector3f(-100, -50, -100),
         new Vector3f(-100, -50, 100), new Vector3f(100, -50, 100) };
      // The square is closed by repeating its first corner; 0.5 is the speed the progress check
      // multiplies by.
      CameraBehaviorRail rail = Cosmic.createRailCameraBehavior(square, 0.5f);
      CameraBehavior.setMainCamera(rail);
      run.frames(4);
      // Expected progress: 4 frames × 0.5 × 1.5/30 = 0.1 of the loop.
      assertEquals(4 * 0.5f * 1.5f / 30, rail.getProgress(), 1e-5f);
      Vector3f on = eye();
      // A copy is passed, so whatever pick does with its argument leaves on as the camera position
      // to compare against.
      assertEquals(Environment.pick(new Vector3f(on)).y + 1, on.y, 1e-4f);
   }

   /**
    * Sends down, move and up as three events to the display, then plays one frame so the camera
    * applies the drag; 640→840 is a 200-pixel sideways drag.
    */
   private void drag(float fromX, float fromY, float toX, float toY)
   {
      run.display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
      run.display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
      run.display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
      run.frames(1);
   }

   //! An input client keeping what it is told.
   static class Client implements InputManager.InputClient
   {
      /**
       * Stays null until a joystick event arrives; keyDown stays -1 until a key is pressed.
       */
      float[] stick;
      int keyDown = -1;

      public void onKeyDown(int keyCode, KeyEvent event)
      {
         keyDown = keyCode;
      }

      public void onKeyUp(int keyCode, KeyEvent event)
      {
      }

      public void onTouchEvent(MotionEvent event)
      {
      }

      public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event)
      {
         // A new array for each event, so the last stick reading wins.
         stick = new float[] { x, y, z, rz };
      }
   }

   /**
    * Builds a one-pointer ACTION_MOVE from a joystick source that carries the pad's id and the
    * given x and y axis values.
    */
   private static MotionEvent stick(InputDevice pad, float x, float y)
   {
      MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
      MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
      c.setAxisValue(MotionEvent.AXIS_X, x);
      c.setAxisValue(MotionEvent.AXIS_Y, y);
      MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { p },
         new MotionEvent.PointerCoords[] { c }, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
      // Robolectric's shadow attaches the pad to the event, and the pad's motion ranges set the
      // dead zones (flat 0.1 on x and y).
      Shadow.<ShadowInputEvent>extract(e).setDevice(pad);
      return e;
   }

   @Test
   public void inputReachesItsClientsWithKeyStateTouchAndStickDeadZones()
   {
      Client client = new Client();
      // Registered on the shared InputManager and removed at the end, so later tests don't keep
      // feeding it.
      InputManager.inst.addInputClient(client);
      GLDisplay display = run.display;
      // Goes through the display, the path a real key takes, to reach both the client and the key
      // state.
      display.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
      assertEquals(KeyEvent.KEYCODE_BUTTON_A, client.keyDown);
      assertTrue(InputManager.inst.getKeys().isKeyPressed(KeyEvent.KEYCODE_BUTTON_A));
      display.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
      assertTrue(!InputManager.inst.getKeys().isKeyPressed(KeyEvent.KEYCODE_BUTTON_A));

      MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 200, 0);
      display.onTouchEvent(touch);
      assertEquals(320f, InputManager.inst.getMouse().getCurrentX(), 0f);
      assertEquals(200f, InputManager.inst.getMouse().getCurrentY(), 0f);

      InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("Pad").setSources(InputDevice.SOURCE_JOYSTICK)
         .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
         .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
      // Returns true when the display consumes the event.
      assertTrue(display.dispatchGenericMotionEvent(stick(pad, 0.05f, -0.5f)));
      // x inside the 0.1 dead zone reads 0; the pad has no z or rz
      assertEquals(0f, client.stick[0], 0f);
      // A y of -0.5 lies outside the 0.1 dead zone and arrives unchanged.
      assertEquals(-0.5f, client.stick[1], 1e-6f);
      assertEquals(0f, client.stick[2], 0f);
      InputManager.inst.removeInputClient(client);
   }

   @Test
   public void picksAreSortedClosestFirstAndAScreenPickIsCastWithTheNextFrame()
   {
      // Collisions are switched on here, since picking uses them.
      CollisionComponentManager.inst.setEnable(true);
      Vector3f at = eye(), forward = view();
      Entity[] mines = new Entity[2];
      for (int i = 0; i < 2; i++)
      {
         // Mine 0 ends up 40 ahead of the eye and mine 1 ends up 20 ahead, both on the view ray.
         mines[i] = NavalMine.buildNavalMine().getEntity();
         Vector3f p = new Vector3f(forward);
         p.scale(40 - 20 * i);
         p.add(at);
         mines[i].gameComponent.setPosition(p);
         // Physics is disabled so the mines stay exactly where they were placed.
         mines[i].physicsComponent.setEnabled(false);
         EntityManager.inst.addEntity(mines[i]);
      }
      PickResult.PickResultCollection hits = CollisionComponentManager.inst.pick(at, forward);
      assertEquals(2, hits.size());
      // The nearer mine, mines[1] at distance 20, is the closest pick even though it was added
      // second.
      assertSame(mines[1].collisionComponent, CollisionComponentManager.getClosestPick(hits).getCollisionComponent());
      // a sphere's pick lies at its centre
      assertEquals(20, CollisionComponentManager.getClosestPick(hits).getDistance(), 0.05f);
      // a ray the other way hits nothing
      Vector3f back = new Vector3f(forward);
      back.negate();
      assertNull(CollisionComponentManager.getClosestPick(CollisionComponentManager.inst.pick(at, back)));

      // a screen pick is cast on the GL thread with the next frame, from the touched pixel (its
      // ray comes from the GL matrices read back): a touch where the mines are drawn, at the
      // screen's centre, casts a ray through the nearer one's centre
      run.display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, CosmicEngine.SCREEN_WIDTH / 2, CosmicEngine.SCREEN_HEIGHT / 2, 0));
      final PickResult.PickResultCollection[] picked = new PickResult.PickResultCollection[1];
      Cosmic.pick(new PickResult.PickResultsListener()
      {
         public void onPick(PickResult.PickResultCollection results)
         {
            picked[0] = results;
         }
      });
      // The listener has not run yet; the pick waits for the next frame.
      assertNull(picked[0]);
      run.frames(1);
      PickResult hit = CollisionComponentManager.getClosestPick(picked[0]);
      assertSame(mines[1].collisionComponent, hit.getCollisionComponent());
      Vector3f onRay = new Vector3f(picked[0].getRayDirection());
      onRay.scale(hit.getDistance());
      onRay.add(picked[0].getRayOrigin());
      // The hit position lies within 1 of origin + direction × distance, so the reported ray and
      // the hit agree.
      assertEquals(0, onRay.distance(hit.getPosition()), 1);
      for (Entity mine : mines)
         mine.removeFromParent();
   }

   @Test
   public void framesDrawTheSceneUploadTexturesAndRunUpdatesAndTriggers()
   {
      // Draw calls counted so far; the frame after this must add more.
      int drawn = run.calls("glDrawElements");
      run.frames(1);
      assertTrue(run.calls("glDrawElements") > drawn);

      // a texture is cached at once and uploaded on the GL thread with the next frame
      int uploads = run.calls("glTexImage2D");
      // Dropping the cached texture makes the next getTexture load it anew, so exactly one upload
      // follows.
      TextureManager.removeTexture("textures/ui/Pause.png");
      Texture star = Cosmic.getTexture("textures/ui/Pause.png");
      assertSame(star, Cosmic.getTexture("textures/ui/Pause.png"));
      assertNull(Cosmic.getTexture("textures/none.png"));
      run.frames(1);
      assertEquals(uploads + 1, run.calls("glTexImage2D"));

      // an update entity runs every frame; a half-second trigger fires after 15 frames of 1/30
      final int[] updates = { 0 }, fired = { 0 };
      Entity each = Cosmic.createUpdateEntity("counter", new DeltaUpdatable()
      {
         public void update(float deltaTime)
         {
            updates[0]++;
         }
      });
      // Creating the trigger does not start it: three frames later it has still not fired.
      ProcessorComponentUpdate.DelayedTrigger trigger = new ProcessorComponentUpdate.DelayedTrigger("once", 0.5f,
         new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
         {
            public void onDelayedTrigger()
            {
               fired[0]++;
            }
         });
      run.frames(3);
      assertEquals(3, updates[0]);
      assertEquals(0, fired[0]);
      trigger.start();
      // 0.5 s at 1/30 s a frame is 15 frames; after 14 frames it has not fired, after 16 it has
      // fired once, and 20 more frames leave the count at 1, so it fires only once.
      run.frames(14);
      assertEquals(0, fired[0]);
      run.frames(2);
      assertEquals(1, fired[0]);
      run.frames(20);
      assertEquals(1, fired[0]);
      each.removeFromParent();

      // the facade's user data
      Cosmic.addUserData(EngineServicesJobsTest.class, this);
      assertSame(this, Cosmic.getUserData(EngineServicesJobsTest.class));
   }

   @Test
   public void configurationsAndAssetsGoThroughJson() throws Exception
   {
      // With no loader class, resources are read from the file paths in the temporary folder.
      CosmicResource.loaderClass = null;
      File json = new File(tmp.getRoot(), "walker.json");
      // A walker built from its default configuration's prototype, used only to save and load
      // configurations.
      Walker walker = (Walker) new Walker.WalkerConfiguration().initializeConfig().buildPrototype("walker").gameComponent.getGameObject();
      walker.setConfigurationResource(new CosmicResource(json.getPath()));
      Walker.WalkerConfiguration config = new Walker.WalkerConfiguration();
      // 3.5 marks the saved value; the defaults set at 692 must be replaced by loading the file.
      config.collisionBoundsRadius = 3.5f;
      walker.setConfiguration(config);
      walker.saveConfiguration();
      walker.setConfiguration(new Walker.WalkerConfiguration());
      walker.loadConfiguration();
      assertEquals(3.5f, ((Walker.WalkerConfiguration) walker.getConfiguration()).collisionBoundsRadius, 0f);

      // an asset exported by its JSON assembler resolves back from the file
      AssetInstance asset = new AssetInstance(new CosmicResource(new File(tmp.getRoot(), "asset.json").getPath()),
         new JSONAssetInstanceAssembler(Walker.WalkerConfiguration.class));
      asset.asset = config;
      asset.export();
      // The new instance resolves from the exported asset's external reference, not from the
      // original path.
      AssetInstance again = new AssetInstance(asset.getExternalReference(), new JSONAssetInstanceAssembler(Walker.WalkerConfiguration.class));
      again.resolve();
      assertEquals(3.5f, ((Walker.WalkerConfiguration) again.asset).collisionBoundsRadius, 0f);
      // nothing at a path loads as nothing
      assertNull(new JSONLoader().load(new CosmicResource(new File(tmp.getRoot(), "none.json").getPath()), Walker.WalkerConfiguration.class));
   }
   //! A mine's recipe turned into a free body that pushes back (the jetpack's response).
   private static Entity body(float x, boolean gravity)
   {
      CosmicComponentConfiguration.GameComponentConfiguration config = new NavalMine.NavalMineConfiguration().initializeConfig();
      ((CosmicComponentConfiguration.CollisionComponentSphereConfiguration) config.collisionComponentConfig).response =
         CollisionComponentSphere.PhysicsCollisionResponse.class.getCanonicalName();
      CosmicComponentConfiguration.PhysicsComponentPointMassConfiguration physics =
         (CosmicComponentConfiguration.PhysicsComponentPointMassConfiguration) config.physicsComponentConfig;
      // With no floating and no height-field collision, only the other body and gravity can move
      // it.
      physics.gravityOn = gravity;
      physics.floatsOnWater = false;
      physics.heightFieldEnvironmentCollision = false;
      Entity e = config.buildPrototype("body");
      // Placed at height 60, the start the gravity check measures from.
      e.gameComponent.setPosition(new Vector3f(x, 60, 0));
      EntityManager.inst.addEntity(e);
      return e;
   }

   private static Vector3f at(Entity e)
   {
      Vector3f p = new Vector3f();
      // Read from the physics component, which moves the body.
      e.physicsComponent.getPosition(p);
      return p;
   }

   @Test
   public void twoBodiesCollideAndSeparateAndAFreeBodyFalls()
   {
      CollisionComponentManager.inst.setEnable(true);
      PhysicsComponentManager.inst.setEnable(true);
      // Radii of 2.5 each at x 0 and 1 overlap by 4; once separated, the centres must be at least
      // 5 apart.
      Entity a = body(0, false), b = body(1, false);
      run.frames(3);
      // pushed apart, both moving off along the line between them (radius 2.5 each)
      float gap = at(b).x - at(a).x;
      assertTrue("gap " + gap, gap >= 5f);
      assertTrue(at(a).x < 0 && at(b).x > 1);
      run.frames(3);
      // Three more frames must not close the gap again.
      assertTrue(at(b).x - at(a).x >= gap);

      // gravity: 0.018 a step squared, 1/30 s a step
      Entity falling = body(50, true);
      run.frames(10);
      // After 10 steps the body must lie below 60 - 0.018×10 = 59.82.
      assertTrue("y " + at(falling).y, at(falling).y < 60 - 0.018f * 10);
      for (Entity e : new Entity[] { a, b, falling })
         e.removeFromParent();
   }

   @Test
   public void hudComponentsPanBetweenTheirPlacesOverFrames()
   {
      Cosmic.initHUD(CameraBehavior.getMainCamera());
      HUD hud = RenderComponentManager.inst.getHUD();
      UIComponent quad = UIComponent.makeQuad("quad", 0.2f, 0.2f, "textures/star.png");
      // matIn holds the panned-in place at x 0.5 and matOut the panned-out place at x 3.
      quad.matIn.setTranslation(0.5f, 0.5f, -1);
      quad.matOut.setTranslation(3f, 0.5f, -1);
      hud.addComponent(quad);
      quad.panIn();
      run.frames(30);
      assertTrue(quad.isPannedIn());
      assertEquals(0.5f, quad.node.getTransform().getLocalMatrix().getTranslationX(), 1e-4f);
      quad.panOut();
      run.frames(5);
      float x = quad.node.getTransform().getLocalMatrix().getTranslationX();
      // After 5 of the pan-out frames, the quad lies strictly between its two places.
      assertTrue(x > 0.5f && x < 3f);
      run.frames(30);
      assertTrue(quad.isPannedOut());
      // pixels map to the HUD: the screen centre is its origin, the top edge y 1
      com.fentaria.vecmath.Vector2f p = new com.fentaria.vecmath.Vector2f();
      // (640, 360) maps to the HUD origin and (640, 0) maps to the top, y = hudExtentsY.
      HUD.getHUDPosition(640, 360, p);
      assertEquals(0f, p.x, 1e-6f);
      HUD.getHUDPosition(640, 0, p);
      assertEquals(HUD.hudExtentsY, p.y, 1e-6f);
      hud.removeComponent(quad);
   }
   //! glDrawElements calls of one frame.
   private int drawsPerFrame()
   {
      // The difference of the running glDrawElements count across exactly one frame.
      int before = run.calls("glDrawElements");
      run.frames(1);
      return run.calls("glDrawElements") - before;
   }

   @Test
   public void theSceneGraphMovesBoundsWithTransformsAndSkipsStoppedBranches()
   {
      // A first-person camera gives a known eye and view for placing the box.
      CameraBehavior.setMainCamera(Cosmic.createFirstPersonCameraBehavior());
      run.frames(1);
      // Baseline draws for the island alone; the box should add exactly one.
      int island = drawsPerFrame();
      // a box 30 ahead is drawn each frame; its bounds follow it after the frame's update
      SceneInstance holder = new SceneInstance("holder");
      holder.addChild(ModelFactory.makeBox());
      Entity box = new Entity("box");
      box.addComponent(RenderComponent.class, new RenderComponentSceneGraph(holder));
      Vector3f ahead = view();
      ahead.scale(30);
      ahead.add(eye());
      holder.getTransform().getLocalMatrix().setTranslation(ahead);
      // The local matrix is written directly, so the transform is marked dirty to have it picked
      // up.
      holder.getTransform().dirty = true;
      EntityManager.inst.addEntity(box);
      assertEquals(island + 1, drawsPerFrame());
      assertEquals(ahead.x, holder.getBounds().center.x, 1e-3f);
      assertEquals(ahead.z, holder.getBounds().center.z, 1e-3f);
      // the culler has no view frustum to test against (its planes are never set), so behind
      // the camera it is still drawn; a stopped branch is not
      Vector3f behind = view();
      // 30 behind the eye, the opposite side from the first placement.
      behind.scale(-30);
      behind.add(eye());
      holder.getTransform().getLocalMatrix().setTranslation(behind);
      holder.getTransform().dirty = true;
      run.frames(1);
      assertEquals(behind.z, holder.getBounds().center.z, 1e-3f);
      assertEquals(island + 1, drawsPerFrame());
      holder.setRenderStop(true);
      // Stopping the branch removes the box's one draw and leaves the island's.
      assertEquals(island, drawsPerFrame());
      box.removeFromParent();
   }
}
