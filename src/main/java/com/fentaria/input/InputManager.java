package com.fentaria.input;

import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages keyboard and mouse input.
 * 
 */
public class InputManager {

    /**
     * Shared instance. The Android activity is expected to pass its key, touch and generic-motion
     * events to it.
     */
    public static final InputManager inst = new InputManager();

    private final List<InputClient> clients = new ArrayList<InputClient>();

    private final InputState keys = new InputState();

    private final MouseMonitor touch = new MouseMonitor();

    private Map<String, InputDeviceState> inputDevices = new HashMap<String, InputDeviceState>();

    /**
     * Adds the specified client to the list notified of input events.
     * 
     * @param client The client to add.
     */
    public void addInputClient(InputClient client) {
        // Clients are notified in the order they were added. The same client added twice is called
        // twice.
        this.clients.add(client);
    }

    /**
     * Removes the specified client to notified of input events.
     * 
     * @param client The client to remove.
     */
    public void removeInputClient(InputClient client) {
        this.clients.remove(client);
    }

    /**
     * @return Access to all information on current keys being held.
     */
    public InputState getKeys() {
        return this.keys;
    }

    /**
     * @return Access to all information on current touch motionevents.
     */
    public MouseMonitor getMouse() {
        return this.touch;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key state is updated before the clients are called, so a client reading getKeys() sees
        // this release.
        this.keys.keyReleased(keyCode);
        // size() is re-read each pass, so a client added during dispatch also receives this event.
        for (int i = 0; i < this.clients.size(); i++) {
            this.clients.get(i).onKeyUp(keyCode, event);
        }

        // Always true, so the event is reported as consumed even with no clients.
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.keys.keyPressed(keyCode);
        for (int i = 0; i < this.clients.size(); i++) {
            this.clients.get(i).onKeyDown(keyCode, event);
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // MouseMonitor is updated first, so clients see the current touch position and deltas.
        this.touch.onTouchEvent(event);
        for (int i = 0; i < this.clients.size(); i++) {
            this.clients.get(i).onTouchEvent(event);
        }
        return true;
    }

    public void removeAllInputClients() {
        this.clients.clear();
    }

    /**
     * Handles any motion events.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        // Only move events from joystick-class sources are handled. Button presses on a gamepad
        // arrive through onKeyDown/onKeyUp instead.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            InputDeviceState state = getInputDeviceState(event);
            if (state != null && state.onJoystickMotion(event)) {
                this.processJoystickInput(state, event);
                handled = true;
            }
        }
        return handled;

    }

    /**
     * Reads the stick axes of a joystick event and notifies the clients.
     */
    private void processJoystickInput(InputDeviceState stateobj, MotionEvent event) {
        // Many game pads with two joysticks report the position of the second
        // joystick using the Z and RZ axes so we also handle those.
        // Historical values are read only when historyPos is not negative.

        int historyPos = -1;
        InputDevice device = stateobj.getDevice();

        // An axis the device lacks stays 0. Each value passes through ProcessAxis, so it is 0
        // inside the dead zone and roughly -1..1 outside it.
        float x = 0;
        MotionRange rangex = device.getMotionRange(MotionEvent.AXIS_X, event.getSource());
        if (null != rangex) {
            float r;
            if (historyPos >= 0) {
                r = event.getHistoricalAxisValue(MotionEvent.AXIS_X, historyPos);
            } else {
                r = event.getAxisValue(MotionEvent.AXIS_X);
            }
            x = InputDeviceState.ProcessAxis(rangex, r);
        }

        float y = 0;
        MotionRange rangey = device.getMotionRange(MotionEvent.AXIS_Y, event.getSource());
        if (null != rangey) {
            float r;
            if (historyPos >= 0) {
                r = event.getHistoricalAxisValue(MotionEvent.AXIS_Y, historyPos);
            } else {
                r = event.getAxisValue(MotionEvent.AXIS_Y);
            }
            y = InputDeviceState.ProcessAxis(rangey, r);
        }

        float z = 0;
        MotionRange rangez = device.getMotionRange(MotionEvent.AXIS_Z, event.getSource());
        if (null != rangez) {
            float r;
            if (historyPos >= 0) {
                r = event.getHistoricalAxisValue(MotionEvent.AXIS_Z, historyPos);
            } else {
                r = event.getAxisValue(MotionEvent.AXIS_Z);
            }
            z = InputDeviceState.ProcessAxis(rangez, r);
        }

        float rz = 0;
        MotionRange rangerz = device.getMotionRange(MotionEvent.AXIS_RZ, event.getSource());
        if (null != rangerz) {
            float r;
            if (historyPos >= 0) {
                r = event.getHistoricalAxisValue(MotionEvent.AXIS_RZ, historyPos);
            } else {
                r = event.getAxisValue(MotionEvent.AXIS_RZ);
            }
            rz = InputDeviceState.ProcessAxis(rangerz, r);
        }

        for (int i = 0; i < this.clients.size(); i++) {
            this.clients.get(i).onJoystick(x, y, z, rz, stateobj, event);
        }

    }

    public Map<String, InputDeviceState> getInputDevices() {
        return this.inputDevices;
    }

    /**
     * Looks up the {@link InputDeviceState} of the event's device.
     * 
     * @return the device state, or null if the event has no device.
     */
    private InputDeviceState getInputDeviceState(InputEvent event) {
        InputDevice device = event.getDevice();
        if (device == null) {
            return null;
        }

        // Get the device name and see if we already have a record for it. If
        // not, we need
        // to add a record for it.
        String devName = device.getName();
        // Records are keyed by device name and created on first use. Two devices that report the
        // same name share one record.
        if (this.inputDevices.containsKey(devName)) {
            return this.inputDevices.get(devName);
        } else {
            InputDeviceState state = new InputDeviceState(device);
            this.inputDevices.put(devName, state);
            return state;
        }
    }

    public interface InputClient {

        public void onKeyDown(int keyCode, KeyEvent event);

        public void onKeyUp(int keyCode, KeyEvent event);

        public void onTouchEvent(MotionEvent event);

        public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event);

    }

}
