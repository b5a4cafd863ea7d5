package com.fentaria.input.impl;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;

import java.util.Map;

/**
 * Key handling shared by every game, called first from a game's key handler. It records gamepad
 * buttons and D-pad keys in the {@link InputDeviceState} of the device that sent them (the same
 * per-device table InputManager keeps for joystick motion, keyed by device name), so the state
 * exists before any UI reacts to the key. Events without a device are ignored.
 */
public class CommonInput {

    public static void onKeyDown(int keyCode, KeyEvent event) {
        final InputDevice device = event.getDevice();
        if (device == null) {
            return;
        }
        final Map<String, InputDeviceState> devices = InputManager.inst.getInputDevices();
        InputDeviceState state = devices.get(device.getName());
        if (state == null) {
            if (!InputDeviceState.isGamepadKey(keyCode)) {
                return;
            }
            state = new InputDeviceState(device);
            devices.put(device.getName(), state);
        }
        state.onKeyDown(event);
    }
}
