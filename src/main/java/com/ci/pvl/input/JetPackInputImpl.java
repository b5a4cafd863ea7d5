/*
 * Turns touch, keyboard, gamepad-axis and Moga controller input into per-frame movement of a
 * jetpack and sideways motion of its camera. The event callbacks (onJoystick, onKeyDown/onKeyUp,
 * onTouchEvent) mostly record state: axis values, the pointers holding the on-screen pad and fly
 * button, the pad direction, and the fly and dive flags. They also trigger engine-mode changes and
 * jet sounds. update() reads that state plus the current key snapshot, sums one force vector and
 * one camera speed, pushes the jetpack's drive handle, and moves the camera particle by a
 * five-frame average of the camera speed. setJetPack has to run before update or onKeyDown,
 * because both use the jetpack without a null check.
 */
package com.ci.pvl.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.ci.bermudadash.BermudaDash;
import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.ci.pvl.actors.JetPack;
import com.ci.pvl.actors.JetPackFactory;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIButton;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;
import com.fentaria.input.InputState;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

public class JetPackInputImpl implements InputManager.InputClient, DeltaUpdatable
{
   /**
    * Marks the pad or fly button as not held by any touch pointer.
    */
   private final static int INVALID_POINTER_ID = -1;

   // Hard coded key constants that map to Android keys.
   public static final int key_forward = KeyEvent.KEYCODE_DPAD_UP;
   public static final int key_backward = KeyEvent.KEYCODE_DPAD_DOWN;
   public static final int key_right = KeyEvent.KEYCODE_DPAD_RIGHT;
   public static final int key_left = KeyEvent.KEYCODE_DPAD_LEFT;
   public static final int key_fly = KeyEvent.KEYCODE_SHIFT_LEFT;
   static final int key_drop = KeyEvent.KEYCODE_SPACE;
   static final int key_dive = KeyEvent.KEYCODE_CTRL_LEFT;

   /**
    * Shared by every instance and returned by pullForward, so a pullForward result has to be
    * consumed (added to the accumulator) before the next call that writes scratch1.
    */
   public static final Vector3f scratch1 = new Vector3f();
   public static final Vector3f scratch2 = new Vector3f();

   /**
    * Static and latched: mogaControllerUpdate sets it to true the first time the controller
    * reports connection state 1, and this class never sets it back to false.
    */
   public static boolean mogaConnected = false;

   /**
    * Turns a digital key into an analog value that rises while the key is held down and falls
    * back gradually after it is released.
    *
    * keyPressed() should be called once per frame while the key is pressed, keyNotPressed() once
    * per frame while it is not.
    */
   public static class AnalogKey
   {
      /**
       * Rise per second while held, so a key goes from 0 to 1 in about 1/1.3 ≈ 0.77 s; for
       * example, one 0.016 s frame gives 0.0208.
       */
      public float sensitivity = 1.3f;
      /**
       * Fall per second after release, so a full value returns to 0 in about 1/1.8 ≈ 0.56 s.
       */
      public float gravity     = 1.8f;

      /** The current value */
      float value = 0;

      /**
       * Increases the value according to the sensitivity of the key, clamped to 1.
       *
       * @param dt
       *           delta time in seconds
       *
       * @return the current value
       */
      public float keyPressed( float dt )
      {
         value += sensitivity * dt;
         if (value > 1)
         {
            value = 1;
         }
         return value;
      }

      /**
       * Reduces the value according to the gravity of the key, clamped to 0, so that the value
       * falls off gradually after the key is released.
       *
       * @param dt
       *           delta time in seconds
       *
       * @return the current value
       */
      public float keyNotPressed( float dt )
      {
         value -= gravity * dt;
         if (value < 0)
         {
            value = 0;
         }
         return value;
      }
   }

   /**
    * Android pointer ids of the touches that currently own the on-screen pad and the fly button;
    * buttons() claims and releases them.
    */
   private int padPointerId  = INVALID_POINTER_ID;
   private int flyPointerId  = INVALID_POINTER_ID;
   private JetPack jetpack   = null;

   /**
    * Movement vector rebuilt every frame by update(); despite the name, fly thrust adds a Y
    * component, and mogaControllerUpdate also adds its forward push here.
    */
   private final Vector3f inputForceAccumulatorXZ = new Vector3f();
   /**
    * Scale from a -1..1 input to camera speed; for example, a full right-stick deflection of 1
    * gives -20.
    */
   private float cameraSpeedMax = 20f;

   /**
    * Latest axis values from onJoystick; they persist until the next joystick event, and update()
    * reads Z and X for the camera and Y for forward force.
    */
   public float joystickX;
   public float joystickY;
   public float joystickZ;
   public float joystickRZ;

   /**
    * Ring buffer of the last five camera speeds; update() averages it so the camera eases in and
    * out over five frames.
    */
   int cameraSpeedHistoryIndex = 0;
   final float[] cameraSpeedHistory = { 0, 0, 0, 0, 0 };

   /**
    * Pad deflection in HUD units divided by the pad radius, so its length is at most 1; it is only
    * meaningful while joystickActive.
    */
   final Vector2f joystickDirection = new Vector2f();
   final Vector2f joystickPosition = new Vector2f();
   final Vector2f joystickCenter = new Vector2f();

   /**
    * Default radius only; setJetPack replaces it with the pad button's radius and keeps the
    * squared value in step for the distance tests.
    */
   private float joystickRadius = .04f;
   private float joystickRadiusSqr = joystickRadius * joystickRadius;

   /**
    * Being true, buttons() releases the pad only on an up event of its owning pointer, never on a
    * down.
    */
   private final boolean joystickLeftMouseClickEnabled = true;
   /**
    * Set once the pad pointer is inside the pad radius; while true, update() steers from
    * joystickDirection and ignores the D-pad.
    */
   private boolean joystickActive = false;

   /**
    * fly comes from the touch fly button or setFly, while joystickFly is recomputed every update
    * from fly and any gamepad button.
    */
   boolean fly = false;
   boolean drop = false;
   boolean dive = false;
   boolean joystickFly = false;

   float diveTimer = 0;
   float diveTime = 1.5f;

   /**
    * When false, update and the key and touch handlers return at once.
    */
   boolean enabled = true;

   /**
    * True between the JetStart and JetDone sounds, so each plays once per flight rather than on
    * every call.
    */
   boolean soundFlyStart = false;

   AnalogKey forward_AnalogKey = new AnalogKey();
   AnalogKey backward_AnalogKey = new AnalogKey();
   AnalogKey right_AnalogKey = new AnalogKey();
   AnalogKey left_AnalogKey = new AnalogKey();
   final Vector3f right = new Vector3f();
   final Vector3f right2 = new Vector3f();
   /**
    * Wall-clock time of the last JetStart, used to scale the JetDone sound.
    */
   long soundfx_flyStartTime = 0;

   public void setJetPack(JetPack jetpack)
   {
      this.jetpack = jetpack;

      // The pad button's radius defines how far a touch may be from its center and still grab the
      // pad.
      joystickRadius = PvL.getGameUI().getPadButton().getButton().radius;
      joystickRadiusSqr = joystickRadius * joystickRadius;

      // The fly button's look is managed by onFlyButtonDown() / onFlyButtonUp().
      PvL.getGameUI().getFlyButton().getButton().setSetLookOnProcessPressedEnabled( false );
   }

   @Override
   public void onJoystick( float mX, float mY, float mZ, float mRZ, InputDeviceState inputDeviceState, MotionEvent event )
   {
      joystickX = mX;
      joystickY = mY;
      joystickZ = mZ;
      joystickRZ = mRZ;
   }

   @Override
   public void update( float deltaSec )
   {
      // Input is ignored while disabled, while physics is off or outside the game view, so nothing
      // accumulates in menus.
      if (!enabled || PhysicsComponentManager.inst.isEnabled() == false || BermudaDash.gameView == false)
      {
         return;
      }

      final JetPackFactory.JetPackDriver driver = jetpack.getJetPackDriver();
      final JetPackFactory.Engine engine = driver.getEngineMode();

      // Snapshot of held keys for this frame; the D-pad, fly and gamepad buttons are all read from
      // it.
      final InputState inputState = InputManager.inst.getKeys();

      inputForceAccumulatorXZ.set(0, 0, 0);

      // The right-stick Z axis wins and the X axis is the fallback; for example, joystickZ 0.5
      // gives -10 and leaves X unused.
      float cameraSpeed = -joystickZ * cameraSpeedMax;
      if( cameraSpeed==0f )
         cameraSpeed=-joystickX * cameraSpeedMax;

      // Moga controller support
      float mogaCameraSpeed = mogaControllerUpdate( deltaSec, engine );
      if( cameraSpeed==0f )
         cameraSpeed = mogaCameraSpeed;

      // pullForward negates its argument, so the net push is the horizontal camera forward times
      // joystickY·dt·inputForceXZ.
      inputForceAccumulatorXZ.add( pullForward( -joystickY * deltaSec * engine.inputForceXZ ) );
      
      // Any of these gamepad buttons counts as a fly input, as does the touch fly flag; onKeyDown
      // reads this value from the previous update.
      joystickFly = fly || 
                
                      inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_A)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_B)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_C)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_X)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_Y)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_Z)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_L1)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_L2)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_R1)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_R2)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_THUMBL)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_THUMBR)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_1)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_2)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_3)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_4)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_5)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_6)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_7)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_8)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_9)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_10)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_11)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_12)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_13)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_14)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_15)
                   || inputState.isKeyPressed(KeyEvent.KEYCODE_BUTTON_16)

                   ;

      // The touch pad overrides every camera speed set so far, and it decays the four analog keys
      // so D-pad input starts from its decayed value when the pad is let go.
      if( joystickActive )
      {
         Cosmic.getMainCamera().getCameraForward( scratch1 );
         scratch1.y = 0;
         scratch1.normalize();
         // Same sign rule as pullForward: the horizontal forward is scaled by
         // -joystickDirection.y, then by force times dt.
         scratch1.scale( -joystickDirection.y );
         scratch1.scale( engine.inputForceXZ*deltaSec );
         inputForceAccumulatorXZ.add( scratch1 );

         cameraSpeed = joystickDirection.x * -cameraSpeedMax;

         forward_AnalogKey.keyNotPressed( deltaSec );
         backward_AnalogKey.keyNotPressed( deltaSec );
         right_AnalogKey.keyNotPressed( deltaSec );
         left_AnalogKey.keyNotPressed( deltaSec );

      }
      else
      {
         // Forward
         if (inputState.isKeyPressed( KeyEvent.KEYCODE_DPAD_UP ))
         {
            // The analog value ramps in, so a tap pushes gently; after 0.5 s held, key is 0.65 and
            // the push is the forward vector times -0.65·dt·force.
            float key = forward_AnalogKey.keyPressed( deltaSec );
            inputForceAccumulatorXZ.add( pullForward( key * deltaSec * engine.inputForceXZ ) );
         }
         else
            forward_AnalogKey.keyNotPressed( deltaSec );

         // Backward
         if (inputState.isKeyPressed( KeyEvent.KEYCODE_DPAD_DOWN ))
         {
            float key = backward_AnalogKey.keyPressed( deltaSec );
            inputForceAccumulatorXZ.add( pullForward( -key * deltaSec * engine.inputForceXZ ) );
         }
         else
            backward_AnalogKey.keyNotPressed( deltaSec );

         // Right
         if (inputState.isKeyPressed( KeyEvent.KEYCODE_DPAD_RIGHT ))
         {
            float key = right_AnalogKey.keyPressed( deltaSec );
            // Right and left overwrite the camera speed, and left is checked last, so it wins when
            // both are held; right held for 0.5 s gives -20·0.65 = -13.
            cameraSpeed = -cameraSpeedMax * key;
         }
         else
            right_AnalogKey.keyNotPressed( deltaSec );

         // Left
         if (inputState.isKeyPressed( KeyEvent.KEYCODE_DPAD_LEFT ))
         {
            float key = left_AnalogKey.keyPressed( deltaSec );
            cameraSpeed = cameraSpeedMax * key;
         }
         else
            left_AnalogKey.keyNotPressed( deltaSec );
      }

      // Thrust needs an unstunned driver, fuel, global flight enabled and any fly input;
      // isFlyPressed tests the same except stun.
      if ( driver.isStunned() == false && jetpack.isFuelEmpty() == false
            && ( PvL.flightEnabled ) && ( fly || joystickFly||inputState.isKeyPressed( key_fly )) )
      {
         float inputForceY = jetpack.getConfiguration().inputForceY;
         // scratch1 can be reused here because every earlier pullForward result was already added
         // to the accumulator.
         scratch1.set( 0, deltaSec * inputForceY,0 );

         inputForceAccumulatorXZ.add( scratch1 );
      }

      // Force and camera motion are applied only while the body is enabled; otherwise the speed
      // history is not updated either.
      if( jetpack.getBody().isEnabled() )
      {
         if( engine==JetPackFactory.Engine.Fly )
         {
            driver.driveHandle.moveCurrentPosition( inputForceAccumulatorXZ );
         }
         else
         {
            driver.driveHandle.moveCurrentPosition( inputForceAccumulatorXZ );
         }

         // The index advances before the write, so the newest sample replaces the oldest; for
         // example, a history of {0,0,0,0,-20} averages to -4, and a steady input reaches full
         // speed after five frames.
         cameraSpeedHistoryIndex++;

         if( cameraSpeedHistoryIndex == cameraSpeedHistory.length )
            cameraSpeedHistoryIndex = 0;

         cameraSpeedHistory[ cameraSpeedHistoryIndex ] = cameraSpeed;

         cameraSpeed = 0f;
         for( int i = 0 ; i < cameraSpeedHistory.length ; i++ )
            cameraSpeed += cameraSpeedHistory[ i ];

         cameraSpeed /= cameraSpeedHistory.length;

         moveCameraRight( deltaSec * cameraSpeed );
      }
   }

   /**
    * Move the camera particle right/left.
    */
   public void moveCameraRight( float howMuch )
   {
      // Skips the camera lookup when there is no motion; a positive amount moves along the
      // camera's right vector, a negative one to the left.
      if (howMuch != 0)
      {
         Cosmic.getMainCamera().getCameraRight( right );

         // The vector is normalized before scaling, so howMuch is the distance moved.
         right.normalize();
         right.scale( howMuch );

         jetpack.getCamera().getCameraParticle().moveCurrentPosition( right );
      }
   }

   @Override
   public void onKeyDown( int keyCode, KeyEvent ke )
   {
      if (!enabled || PhysicsComponentManager.inst.isEnabled() == false || BermudaDash.gameView == false)
      {
         return;
      }

      final JetPackFactory.JetPackDriver driver = jetpack.getJetPackDriver();
      final JetPackFactory.Engine engine = driver.getEngineMode();

      // joystickFly comes from the last update, so while any gamepad fly button or the touch fly
      // flag is on, every key-down raises the engine mode, whatever the key.
      if ( (joystickFly || ke.getKeyCode() == key_fly) )
      {
         // With an empty tank only the JetDone sound plays and the engine mode stays unchanged.
         if( jetpack.isFuelEmpty() )
            playSoundFX_FlyDone();
         else
         {
            playSoundFX_Fly();

            driver.engineModeUp();
         }
      }
      else
         if( ke.getKeyCode() == key_dive )
         {
            dive = true;
            // Diving lowers the engine mode one step unless it is already HoverLow.
            if (engine != JetPackFactory.Engine.HoverLow)
            {
               driver.engineModeDown();
            }
         }
   }

   @Override
   public void onKeyUp( int keyCode, KeyEvent ke )
   {
      if (!enabled || PhysicsComponentManager.inst.isEnabled() == false || BermudaDash.gameView == false)
      {
         return;
      }

      // Only dive and fly release do anything here; the other key branches are empty.
      if( ke.getKeyCode() == key_dive )
         dive = false;
      else
         if( ke.getKeyCode() == key_drop )
         {
         }
         else
            if( ke.getKeyCode() == key_fly )
            {
               playSoundFX_FlyDone();
            }
            else
               if( ke.getKeyCode() == key_forward || ke.getKeyCode() == key_backward || ke.getKeyCode() == key_right )
               {
               }
               else
                  if( ke.getKeyCode() == key_left )
                  {
                  }

   }

   @Override
   public void onTouchEvent( MotionEvent ev )
   {
      if (!enabled || PhysicsComponentManager.inst.isEnabled() == false || BermudaDash.gameView == false)
      {
         return;
      }

      // Pointer index 0 is used for ACTION_DOWN and ACTION_UP because those events involve the
      // only pointer on screen; the other cases use the action index.
      int index = 0;
      switch ( ev.getActionMasked() )
      {
      case MotionEvent.ACTION_DOWN:
         // buttons runs first so a touch landing on the pad claims padPointerId, then joystick
         // evaluates that same touch at once.
         buttons( true, ev.getX(), ev.getY(), ev.getPointerId( 0 ) );
         joystick( ev );
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         index = ev.getActionIndex();
         buttons( true, ev.getX( index ), ev.getY( index ), ev.getPointerId( index ) );
         joystick( ev );
         break;
      case MotionEvent.ACTION_POINTER_UP:
         index = ev.getActionIndex();
         buttons( false, ev.getX( index ), ev.getY( index ), ev.getPointerId( index ) );
         break;
      case MotionEvent.ACTION_MOVE:
         joystick( ev );
         break;
      case MotionEvent.ACTION_UP:
         buttons( false, ev.getX(), ev.getY(), ev.getPointerId( 0 ) );
         break;
      // Any other action, ACTION_CANCEL included, leaves the pointer ownership unchanged.
      default:
         break;
      }
   }

   private void joystick( MotionEvent ev )
   {
      // joystick
      if( padPointerId != INVALID_POINTER_ID )
      {
         final int padPointerIndex = ev.findPointerIndex( padPointerId );
         // The owning pointer is no longer in the event, so ownership is dropped; joystickActive
         // is left as it was.
         if( padPointerIndex != -1 )
         {
            // Once active, the crown follows the finger even when it moves outside the pad radius.
            if( joystickActive )
               PvL.getGameUI().getPadCrown().setPosition( (int) ev.getX( padPointerIndex ), (int) ev.getY( padPointerIndex ) );

            HUD.getHUDPosition( ev.getX( padPointerIndex ), ev.getY( padPointerIndex ), joystickPosition );

            // The pad button's local translation is taken as the pad center in the same HUD units
            // that getHUDPosition returns.
            PvL.getGameUI().getPadButton().getButton().node.getTransform().getLocalMatrix().getTranslation( scratch1 );
            joystickCenter.x = scratch1.x;
            joystickCenter.y = scratch1.y;

            joystickDirection.set( joystickPosition );
            joystickDirection.sub( joystickCenter );

            final float lengthSqr = joystickDirection.lengthSquared();
            // Inside the radius the offset is divided by the radius; for example, with radius 0.04
            // an offset of (0.02, 0) becomes (0.5, 0).
            if( lengthSqr <= joystickRadiusSqr )
            {
               joystickDirection.scale( 1f / joystickRadius );
               joystickActive = true;
               onPadDown();

               // visualize the joystick
               PvL.getGameUI().getPadCrown().getComponent().setVisible( true );
               PvL.getGameUI().getPadCrown().setPosition( (int) ev.getX( padPointerIndex ), (int) ev.getY( padPointerIndex ) );
            }
            else
               // Never allow the joystickDirection to exceed a valid length.
               joystickDirection.normalize();
         }
         else
         {
            // pointer up.
            padPointerId = INVALID_POINTER_ID;
         }
      }
   }

   private void buttons( boolean down, float posX, float posY, int pointerId )
   {
      // Fly button
      UIButton button = PvL.getGameUI().getFlyButton().getButton();
      if( button.isVisible() )
      {
         // Hit test against the fly button; a null result means the touch is not on it.
         UIComponent c = button.processPressed( (int)posX, (int)posY  );

         // The owner lifting, or touching again off the button, releases it; another pointer
         // lifting over the button also releases it, and a down elsewhere changes nothing.
         if (flyPointerId == pointerId && (!down || c == null))
         {
            flyPointerId = INVALID_POINTER_ID;
         }
         else
            if (c != null)
            {
               if( down )
               {
                  flyPointerId = pointerId;
               }
               else
                  flyPointerId = INVALID_POINTER_ID;
            }

         // The fly flag and the button's look always follow whether some pointer owns the fly
         // button.
         if (flyPointerId == INVALID_POINTER_ID)
         {
            fly = false;
            onFlyButtonUp();
         }
         else
         {
            fly = true;
            onFlyButtonDown();
         }
      }

      // controller button
      button = PvL.getGameUI().getPadButton().getButton();
      if( button.isVisible() )
      {
         // the pointer holding the pad was released
         if( padPointerId == pointerId && (!joystickLeftMouseClickEnabled || !down) )
         {
            // dis-engage joystick
            joystickActive = false;
            padPointerId = INVALID_POINTER_ID;
            onPadUp();

            PvL.getGameUI().getPadCrown().getComponent().setVisible( false );
         }
         else
            if( padPointerId == INVALID_POINTER_ID )
            {
               HUD.getHUDPosition( posX, posY, joystickPosition );

               PvL.getGameUI().getPadButton().getButton().node.getTransform().getLocalMatrix().getTranslation( scratch1 );
               joystickCenter.x = scratch1.x;
               joystickCenter.y = scratch1.y;

               joystickDirection.set( joystickPosition );
               joystickDirection.sub( joystickCenter );

               final float lengthSqr = joystickDirection.lengthSquared();
               if( lengthSqr <= joystickRadiusSqr)
               {
                  if( down )
                  {
                     // Only claims the pointer; joystick(), called right after on the same down
                     // event, sets joystickActive.
                     padPointerId = pointerId;
                  }
                  else
                  {
                     // dis-engage joystick
                     joystickActive = false;
                     padPointerId = INVALID_POINTER_ID;
                     onPadUp();

                     PvL.getGameUI().getPadCrown().getComponent().setVisible( false );
                  }
               }
            }
      }
   }

   public boolean isFlyPressed()
   {
      // Same test as the thrust in update, except that a stunned driver still reports true here.
      return PvL.flightEnabled && jetpack.isFuelEmpty() == false && ( fly || joystickFly || InputManager.inst.getKeys().isKeyPressed( key_fly ) );
   }

   void onPadDown()
   {
      PvL.getGameUI().getPadButton().getButton().setLookPressed();
   }

   void onPadUp()
   {
      PvL.getGameUI().getPadButton().getButton().setLookReleased();
   }

   void onFlyButtonDown()
   {
      PvL.getGameUI().getFlyButton().getButton().setLookPressed();
   }

   void onFlyButtonUp()
   {
      PvL.getGameUI().getFlyButton().getButton().setLookReleased();
   }

   public void setEnabled( boolean enabled )
   {
      this.enabled = enabled;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public boolean isDive()
   {
      return dive;
   }

   /**
    * Returns the shared scratch1, holding the horizontal camera forward scaled by -mult; for
    * example, mult 2 gives a vector of length 2 opposite the flattened forward.
    */
   public Vector3f pullForward( float mult )
   {
      Cosmic.getMainCamera().getCameraForward( scratch1 );
      // Dropping Y before normalizing keeps the push horizontal and full length even when the
      // camera pitches.
      scratch1.y = 0;
      scratch1.normalize();
      scratch1.scale( -mult );

      return scratch1;
   }

   public void setFly( boolean fly )
   {
      // Repeated calls with the same value do nothing, so the per-frame Moga calls only play
      // sounds when the flag changes.
      if( this.fly == fly )
         return;

      this.fly = fly;

      // With an empty tank the flag stays false, but the sound choice below still follows the
      // requested value, and playSoundFX_Fly checks fuel itself.
      if( jetpack.isFuelEmpty() )
      {
         this.fly = false;
      }

      if (fly)
      {
         playSoundFX_Fly();
      }
      else
      {
         playSoundFX_FlyDone();
      }
   }

   public void playSoundFX_Fly()
   {
      // Plays only if no start sound is pending and the jetpack can actually fly, then records the
      // time for playSoundFX_FlyDone.
      if( soundFlyStart == false && PvL.flightEnabled && jetpack.isFuelEmpty()==false && jetpack.getJetPackDriver().isStunned()==false )
      {
         GameAudio.playSound( GameAudio.Sounds.JetStart );
         soundFlyStart = true;
         soundfx_flyStartTime = System.currentTimeMillis();
      }
   }

   public void playSoundFX_FlyDone()
   {
      // Only ends a flight that playSoundFX_Fly started, so a release without a start stays
      // silent.
      if( soundFlyStart && PvL.flightEnabled )
      {
         soundFlyStart = false;

         // Seconds since the start divided by the configured factor, capped at 1, and passed as
         // the last argument to playSound; for example, 0.5 s with a factor of 2 gives 0.25.
         float diff = (float) ( System.currentTimeMillis() - soundfx_flyStartTime ) / 1000f;
         diff /= jetpack.getConfiguration().flyDoneSoundTimeFactor;

         if (diff > 1)
         {
            diff = 1;
         }

         GameAudio.playSound( GameAudio.Sounds.JetDone, 1, diff );
      }
   }

   public boolean isJoystickActive()
   {
      return joystickActive;
   }
   
   private float mogaControllerUpdate( float deltaSec, JetPackFactory.Engine engine )
   {
      float cameraSpeed;
      Controller c = BermudaDash.mogaController;
      // With no controller the result is 0 and nothing else changes.
      if( c!=null )
      {
         int connectionState = c.getState( 1 );
         c.getState( 4 );
         int keyCodeL1 = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_L1 );
         int keyCodeL2 = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_L2 );
         int keyCodeR1 = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_R1 );
         int keyCodeR2 = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_R2 );
         int keyCodeA = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_A );
         int keyCodeB = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_B );
         int keyCodeX = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_X );
         int keyCodeY = c.getKeyCode( KeyEvent.KEYCODE_BUTTON_Y );
         c.getKeyCode( KeyEvent.KEYCODE_BUTTON_SELECT );
         c.getKeyCode( KeyEvent.KEYCODE_BUTTON_START );
         float rxAXIS_LS_X = c.getAxisValue( MotionEvent.AXIS_X );
         float ryAXIS_LS_Y = c.getAxisValue( MotionEvent.AXIS_Y );
         float rzAXIS_RS_X = c.getAxisValue( MotionEvent.AXIS_Z );
         c.getAxisValue( MotionEvent.AXIS_RZ );
         
         if( connectionState == 1 )
        	 mogaConnected = true;
         
         // Until a connection has been seen, the axes and buttons are not used.
         if( !mogaConnected )
        	 return 0f;
         
         boolean keydown = false;
         // Button presses count only when getState(4) returns 0 or 1; for any other value keydown
         // stays false.
         switch( c.getState( 4 ) )
         {
            case 0:
            case 1:
            {
               // any of these buttons held down triggers flying
               if( keyCodeA == KeyEvent.ACTION_DOWN
                     || keyCodeB == KeyEvent.ACTION_DOWN
                     || keyCodeX == KeyEvent.ACTION_DOWN
                     || keyCodeY == KeyEvent.ACTION_DOWN
                     || keyCodeL1 == KeyEvent.ACTION_DOWN
                     || keyCodeL2 == KeyEvent.ACTION_DOWN
                     || keyCodeR1 == KeyEvent.ACTION_DOWN
                     || keyCodeR2 == KeyEvent.ACTION_DOWN )
                  keydown = true;
               break;
            }
            default:
               break;
         }
         
         // Runs every frame while connected, so the fly flag follows these buttons and replaces
         // any value set by the touch fly button.
         setFly( keydown );
         
         // Moga Input
         float moga_cameraSpeed = -rzAXIS_RS_X * cameraSpeedMax;
         if( moga_cameraSpeed==0f )
        	 moga_cameraSpeed = -rxAXIS_LS_X * cameraSpeedMax;
         cameraSpeed = moga_cameraSpeed;
         // Forward force is added directly to the shared accumulator; only the camera speed goes
         // back to update.
         inputForceAccumulatorXZ.add( pullForward( -ryAXIS_LS_Y * deltaSec * engine.inputForceXZ ) );
      }
      else
    	 cameraSpeed = 0f;
      
      return cameraSpeed;
   }

}
