/*
 * Bridges a controller service into the game: button callbacks drive menu navigation, back
 * handling and the jetpack's fly flag, and D-pad buttons also press and release keys in the shared
 * InputManager key state. Analog callbacks write normalized stick values straight into the current
 * level's jetpack input handler. Both paths look up the level and jetpack on every event and skip
 * jetpack input when either is null, so buttons still work in menus.
 */
package com.ci.pvl.input;

import com.ci.pvl.PvL;
import com.greenthrottle.gcs.api.ControllerEvent;
import com.greenthrottle.unifier.ControllerPlayer;
import com.greenthrottle.unifier.GreenThrottleService;
import com.fentaria.input.InputManager;
import com.fentaria.input.InputState;

public class GTServiceImpl extends GreenThrottleService{

	// Device connection or disconnection status.
  	@Override
  	protected void ServiceStatus(boolean service_is_connected) {
  	}

  	// Controller connection or disconnection status.
  	@Override
  	protected void ControllerAction(ControllerPlayer play, boolean status) {
  		play.getPlayerNumber();
  	}

  	// Fires every time a common button is pressed or released.
  	@Override
 	protected void ButtonAction(ControllerPlayer bplayer, 
                              ControllerEvent.CommonCodes button_codes, boolean common_pressed) {
  		// The player number is read but not used, so input from every controller is handled the
  		// same way.
  		bplayer.getPlayerNumber();
  		InputState keys = InputManager.inst.getKeys();
		// Stays null outside a level, in which case face and shoulder buttons still reach the menu
		// but set no fly state.
		JetPackInputImpl ti = null;
		if(PvL.getLevel() != null && PvL.getLevel().getJetPack() != null){
			ti = PvL.getLevel().getJetPack().getInputHandler();
		}
  		switch (button_codes) {
  		case START_BUTTON:
  		{
				if (common_pressed) {
					PvL.getGameUI().anyKey();
					PvL.getGameUI().menuKey();
				}
			}
  			break;

  		case BACK_BUTTON:
  		case HOME_BUTTON:
  		{
				if (common_pressed) {
					GameInput.onBackKey();
				}
			}
  			break;
                         
  		case A_BUTTON:
  		case B_BUTTON:
  		case X_BUTTON:
  		case Y_BUTTON:
  		case R1_BUTTON:
  		case L1_BUTTON:
  		case R2_BUTTON:
  		case L2_BUTTON:
  		case R3_BUTTON:
  		case L3_BUTTON:
  		{
			if(ti != null){
		   		// Fly follows the button directly, true on press and false on release, so
		   		// releasing any of these buttons clears fly even if another one is still held.
		   		ti.setFly(common_pressed);
			}
  			if (common_pressed) {
				PvL.getGameUI().anyKey();
				PvL.getGameUI().menuKey();
			}
  		}
  			break;

			// DPAD usage
			case LEFT_ANALOG_AS_DPAD_RIGHT:
			// Analog sticks used as a D-pad only step the menu on press; they never touch the key
			// state or the jetpack.
			case LEFT_ANALOG_AS_DPAD_UP: {
				if (common_pressed) {
					PvL.getGameUI().menuKeyNext();
				}
			}
			break;

			// D-pad presses and releases are both mirrored into the shared key state, so a held
			// direction stays pressed until its release arrives; only presses step the menu.
			case DPAD_RIGHT: {
				if (common_pressed) {
					keys.keyPressed(22);
					PvL.getGameUI().menuKeyNext();
				} else{
					keys.keyReleased(22);
				}
			}
			break;
			
			case DPAD_LEFT: {
				if (common_pressed) {
					keys.keyPressed(21);
					PvL.getGameUI().menuKeyPrev();
				} else{
					keys.keyReleased(21);
				}
			}
			break;
			
			// Up steps the menu forward like right, and down steps it back like left.
			case DPAD_UP: {
				if (common_pressed) {
					keys.keyPressed(19);
					PvL.getGameUI().menuKeyNext();
				} else{
					keys.keyReleased(19);
				}
			}
			break;

			case RIGHT_ANALOG_AS_DPAD_RIGHT:
			case RIGHT_ANALOG_AS_DPAD_UP: {
				if (common_pressed) {
					PvL.getGameUI().menuKeyNext();
				}
			}
			break;
			
			case DPAD_DOWN: {
				if (common_pressed) {
					keys.keyPressed(20);
					PvL.getGameUI().menuKeyPrev();
				} else{
					keys.keyReleased(20);
				}
			}
			break;
			
			case LEFT_ANALOG_AS_DPAD_DOWN:
			case LEFT_ANALOG_AS_DPAD_LEFT:
			case RIGHT_ANALOG_AS_DPAD_DOWN:
			case RIGHT_ANALOG_AS_DPAD_LEFT: {
				if (common_pressed) {
					PvL.getGameUI().menuKeyPrev();
				}
			}
			break;

			default:
			break;
  		}
	}

  	@Override
  	protected void AnalogEvent(ControllerPlayer aplayer, ControllerEvent.CommonCodes analog_codes, 
    	                           float x, float y) {
  		aplayer.getPlayerNumber();
  		switch (analog_codes) {
			
			case LEFT_ANALOG:{
				if(PvL.getLevel() != null && PvL.getLevel().getJetPack() != null){
					JetPackInputImpl ti = PvL.getLevel().getJetPack().getInputHandler();
					// Input is scaled by 127. x=127 gives 1.0, and y=64 gives joystickY of about
					// -0.504 because the axis is negated.
					ti.joystickX = x/127f;
					ti.joystickY = -y/127f;
				}	
			}
			break;
			
			case RIGHT_ANALOG:{
				if(PvL.getLevel() != null && PvL.getLevel().getJetPack() != null){
					JetPackInputImpl ti = PvL.getLevel().getJetPack().getInputHandler();
					// Only the horizontal axis of the right stick is used; y is ignored.
					ti.joystickZ = x/127f;
				}
			}
			break;

			default:
			break;
  		}
	}
}
