/*
 * Routes Android key, touch and joystick input into the game UI. Buttons trigger the menu key,
 * D-pad and stick directions step the menu selection, and back or menu keys go through onBackKey.
 * onBackKey sends the app to the home screen from the menus and otherwise toggles pause during a
 * level. The dialog helpers ask for confirmation on the UI thread before restarting or leaving a
 * level. The nested Moga listener maps that controller's keys onto the same menu and back actions
 * and records its connection and version states.
 */
package com.ci.pvl.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.ci.bermudadash.BermudaDash;
import com.ci.pvl.GameAudio;
import com.ci.pvl.GameUI;
import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.UI.UIButton;
import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;
import com.fentaria.input.impl.CommonInput;
import com.fentaria.utils.CosmicTimerNano;

public class GameInput implements InputManager.InputClient {

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {

	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		// Key input is only acted on while the game view flag is set.
		if (BermudaDash.gameView) {
			CommonInput.onKeyDown(keyCode, event);
			PvL.getGameUI().anyKey();
			// Back and menu are handled after CommonInput and anyKey have already seen the event.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				onBackKey();
			}
			int kc = event.getKeyCode();
			// Any numbered or lettered gamepad button, shoulder, trigger or thumbstick click
			// triggers the menu key.
			if( 	
					kc == KeyEvent.KEYCODE_BUTTON_1 ||
					kc == KeyEvent.KEYCODE_BUTTON_2 ||
					kc == KeyEvent.KEYCODE_BUTTON_3 ||
					kc == KeyEvent.KEYCODE_BUTTON_4 ||
					kc == KeyEvent.KEYCODE_BUTTON_5 ||
					kc == KeyEvent.KEYCODE_BUTTON_6 ||
					kc == KeyEvent.KEYCODE_BUTTON_7 ||
					kc == KeyEvent.KEYCODE_BUTTON_8 ||
					kc == KeyEvent.KEYCODE_BUTTON_9 ||
					kc == KeyEvent.KEYCODE_BUTTON_10 ||
					kc == KeyEvent.KEYCODE_BUTTON_11 ||
					kc == KeyEvent.KEYCODE_BUTTON_12 ||
					kc == KeyEvent.KEYCODE_BUTTON_13 ||
					kc == KeyEvent.KEYCODE_BUTTON_14 ||
					kc == KeyEvent.KEYCODE_BUTTON_15 ||
					kc == KeyEvent.KEYCODE_BUTTON_16 ||
					kc == KeyEvent.KEYCODE_BUTTON_A ||
					kc == KeyEvent.KEYCODE_BUTTON_B ||
					kc == KeyEvent.KEYCODE_BUTTON_C ||
					kc == KeyEvent.KEYCODE_BUTTON_X ||
					kc == KeyEvent.KEYCODE_BUTTON_Y ||
					kc == KeyEvent.KEYCODE_BUTTON_Z ||
					kc == KeyEvent.KEYCODE_BUTTON_L1 ||
					kc == KeyEvent.KEYCODE_BUTTON_R1 ||
					kc == KeyEvent.KEYCODE_BUTTON_L2 ||	
					kc == KeyEvent.KEYCODE_BUTTON_R2 ||	
					kc == KeyEvent.KEYCODE_BUTTON_THUMBL ||	
					kc == KeyEvent.KEYCODE_BUTTON_THUMBR){ 	
				System.out.println("Controller - menu button " + kc);
				PvL.getGameUI().menuKey();
			}
			
			// The D-pad steps the selection: left and down go back, right and up go forward.
			if(kc == KeyEvent.KEYCODE_DPAD_LEFT ||
			   kc == KeyEvent.KEYCODE_DPAD_DOWN){
				PvL.getGameUI().menuKeyPrev();
			}
			if(kc == KeyEvent.KEYCODE_DPAD_RIGHT	 ||
			   kc == KeyEvent.KEYCODE_DPAD_UP){
				PvL.getGameUI().menuKeyNext();
			}
			
			
			
		}
	}

	@Override
	public void onTouchEvent(MotionEvent me) {
		if (BermudaDash.gameView) {
			// Touches during an unpaused level notify the flight HUD on every event, including
			// moves and releases, while anyKey fires only on a new finger down.
			if (!PvL.isPaused() && PvL.getLevel() != null)
				PvL.getLevel().onFlightHUDActive();
			if (me.getActionMasked() == MotionEvent.ACTION_DOWN
			    || me.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				PvL.getGameUI().anyKey();
			}
		}
	}

	CosmicTimerNano menuNavTimer = new CosmicTimerNano();
	boolean menuMove = false;
	@Override
	public void onJoystick(float x, float y, float z, float rz, InputDeviceState inputState, MotionEvent event) {
		if(x == 0f && z == 0f && y == 0f && rz == 0f){
			menuMove = false;
		}
		// throttle menu navigation to one step per half second
		if (menuNavTimer.getTimeSinceStart() < 0.5)
			return;
		// A stick must pass 0.25 on some axis to count. With x=0.3 the menu steps forward once and
		// the timer restarts, so the next step needs another half second. With x=0.3 and y=-0.4
		// both blocks run, and the selection moves forward and then back.
		float threshhold = 0.25f;
		if (x > threshhold  
			|| z > threshhold
			|| y > threshhold  
			|| rz > threshhold){
			menuMove = true;
			menuNavTimer.start();
			
			PvL.getGameUI().menuKeyNext();
		}
		if (x < -threshhold  
			|| z < -threshhold
			|| y < -threshhold  
			|| rz < -threshhold){
			menuMove = true;
			menuNavTimer.start();
			
			PvL.getGameUI().menuKeyPrev();
		}
	}
	
	private void printHelp() {
	}

	public static void onBackKey() {
		if (BermudaDash.gameView) {
			GameUI ui = PvL.getGameUI();
			// When either the level selection or the main menu is panned in, back leaves the app
			// by launching the home screen instead of changing any game state.
			if (ui.getLevelSelection().getContainer().isPannedIn() || ui.getMenu().getContainer().isPannedIn()) {
				// in a menu: send the app to the home screen
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Cosmic.context.startActivity(intent);
				return;
			}
			// Pause toggles only inside a running level, and not while the end-of-game stats are
			// showing.
			if (PvL.getLevel() != null && PvL.getLevel().getJetPack() != null && !PvL.getGameUI().getEndGameStatsContainer().getContainer().isVisible())
				{
				UIButton pauseButton = ui.getPauseButton().getButton();
				// The button's toggle state is flipped first and then used as the pause state, so
				// the button and the game stay in step.
				pauseButton.setToggleOn(!pauseButton.isToggleOn());
				System.out.println("GameInput onBackKey: Pause Button " + pauseButton.isToggleOn());
				GameAudio.playSound(GameAudio.Sounds.MenuButton);
				PvL.pause(pauseButton.isToggleOn());
				}
		}
	}

	public static void leaveCurrentGameDialog_restartLevel() {
		// An AlertDialog must be built and shown on Android's UI thread, so the work is posted
		// there from whatever thread calls this.
		Cosmic.getUserData(CosmicEngine.class).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Menu navigation is detached while the dialog is open; No puts it back, while Yes
				// leaves it cleared as the level restarts.
				final MenuNavigation menuNav = PvL.getGameUI().clearCurrentMenuNav();
				new AlertDialog.Builder(Cosmic.context)
				.setTitle("Restart")
				.setMessage("Are you sure?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PvL.onLevelRestart();
						PvL.restartLevel();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PvL.getGameUI().setCurrnetMenuNav(menuNav);
					}
				}).show();
			}
		});
	}
	
	/**
	 * Same flow as the restart dialog, but Yes reports the level exit and returns to level
	 * selection.
	 */
	public static void leaveCurrentGameDialog_backToLevelSelection() {
		Cosmic.getUserData(CosmicEngine.class).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MenuNavigation menuNav = PvL.getGameUI().clearCurrentMenuNav();
				new AlertDialog.Builder(Cosmic.context)
				.setTitle("Go to level selection")
				.setMessage("Are you sure?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PvL.onLevelExit();
						PvL.getGameUI().backToLevelSelection();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PvL.getGameUI().setCurrnetMenuNav(menuNav);
					}
				}).show();
			}
		});
	}
	
	/**
	 * Listener for a Moga controller. It reads the controller's version state on each key event,
	 * while onStateEvent keeps local copies of the connection and version.
	 */
	public static class MogaControllerListener implements ControllerListener{

		Controller mogaController;
	    int connection;
	    int controllerVersion;
		CosmicTimerNano menuNavTimer = new CosmicTimerNano();
		boolean menuMove = false;

		public MogaControllerListener(Controller mogaController) {
			this.mogaController = mogaController;
		}

		public void onKeyEvent(com.bda.controller.KeyEvent e) {
			
			// Only events whose action is not 1 are handled, and only while the game view is
			// active.
			if (BermudaDash.gameView && e.getAction() != 1) {
				// state 4: current product version
		        switch(mogaController.getState(4)) {
		            // Keys are mapped only when the version state is 0 or 1; any other value goes
		            // to default and the event is dropped.
		            case 0:
		            case 1:
		            {
		            	switch(e.getKeyCode()) {

		            	case KeyEvent.KEYCODE_BUTTON_L1:
		            	case KeyEvent.KEYCODE_BUTTON_R1:
		            	case KeyEvent.KEYCODE_BUTTON_L2:
		            	case KeyEvent.KEYCODE_BUTTON_R2:
		            	case KeyEvent.KEYCODE_BUTTON_THUMBL:
		            	case KeyEvent.KEYCODE_BUTTON_THUMBR:
		            	case KeyEvent.KEYCODE_BUTTON_X:
		            	case KeyEvent.KEYCODE_BUTTON_Y:
		            	case KeyEvent.KEYCODE_BUTTON_A:
		            	case KeyEvent.KEYCODE_BUTTON_B:
		            	case KeyEvent.KEYCODE_BUTTON_SELECT: {
		            		System.out.println("Moga controller - menu button");
		            		PvL.getGameUI().anyKey();
		            		PvL.getGameUI().menuKey();
		            	}
		            	break;

		            	// Start behaves as back here, toggling pause in a level or leaving the app
		            	// from the menus.
		            	case KeyEvent.KEYCODE_BUTTON_START:
		            	{
		            		System.out.println("Moga controller - start button");
		            		GameInput.onBackKey();
		            	}
		            	break;

		            	case KeyEvent.KEYCODE_DPAD_DOWN:
		            	case KeyEvent.KEYCODE_DPAD_LEFT:
		            		PvL.getGameUI().menuKeyPrev();
		            		break;
		            	case KeyEvent.KEYCODE_DPAD_UP:
		            	case KeyEvent.KEYCODE_DPAD_RIGHT:
		            		PvL.getGameUI().menuKeyNext();
		            		break;
		            		default:
		            	}
		            }
		            default:
		            break;
		        }
		    }
		}

		public void onMotionEvent(com.bda.controller.MotionEvent e) {
	    }

	    public void onStateEvent(StateEvent e) {
	        // Only states 1 and 4 are recorded, each storing the event's action value; other
	        // states are ignored.
	        switch(e.getState()) {
	            case 1: // connection
	                this.connection = e.getAction();
	                break;
	            case 4: // current product version
	                this.controllerVersion = e.getAction();
	                break;
	        }
	    }
	}
}
