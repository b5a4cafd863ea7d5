/*
 * Input client whose key, touch and joystick callbacks and static alertUser all have empty bodies,
 * so every event passed to it is dropped with no effect.
 */
package com.ci.pvl.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;

public class DeveloperInput implements InputManager.InputClient {

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {

	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
	}

	@Override
	public void onTouchEvent(MotionEvent me) {
	}

	@Override
	public void onJoystick(float x, float y, float z, float rz, InputDeviceState inputState, MotionEvent event) {
	}

	public static void alertUser(String string) {
	}
}
