package com.fentaria.input;

import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the current joystick state.
 * 
 */
public class InputDeviceState {

    InputDevice device;

    /** The joystick axis ids of the device. */
    int[] axes;

    float[] axisValues;

    /** Gamepad key states, 1 when pressed and 0 when released. */
    Map<Integer, Integer> keys;

    /**
     * Reads the current configuration for the given device.
     */

    public InputDeviceState(InputDevice device) {
        // Counts the joystick ranges first so that axes is sized exactly, then fills it in a
        // second pass in the same order. axisValues has the same length and indexing.
        this.device = device;
        int numAxes = 0;
        Iterator<MotionRange> it = device.getMotionRanges().iterator();
        while (it.hasNext()) {
            MotionRange range = it.next();
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                numAxes++;
            }
        }

        this.axes = new int[numAxes];
        this.axisValues = new float[numAxes];
        this.keys = new HashMap<Integer, Integer>();

        int i = 0;
        it = device.getMotionRanges().iterator();
        while (it.hasNext()) {
            MotionRange range = it.next();
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                this.axes[i++] = range.getAxis();
            }
        }

    }

    /**
     * Checks that a motion event comes from a joystick.
     */
    public boolean onJoystickMotion(MotionEvent event) {
        // Check that the event source is a joystick.
        boolean retval = false;
        // Any source in the joystick class is accepted. No axis is read here.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            retval = false;
        } else {

            for (int i = 0; i < this.axes.length; i++) {
                int axis = axes[i];
            }

            retval = true;
        }

        return retval;
    }

    /**
     * Handles key down events of buttons and dpad keys.
     */
    public boolean onKeyDown(KeyEvent event) {
        // Check that the event was generated from a gamepad.
        int keyCode = event.getKeyCode();
        boolean retval = false;
        // Auto-repeats are ignored, so a held button is recorded once. Release is recorded in
        // onKeyUp whatever the repeat count.
        if (event.getRepeatCount() == 0 && isGamepadKey(keyCode)) {
            keys.put(keyCode, 1);
            retval = true;
        } else {
            retval = false;
        }
        return retval;

    }

    /**
     * Handles key up events of buttons and dpad keys.
     */
    public boolean onKeyUp(KeyEvent event) {
        boolean retval = false;
        int keyCode = event.getKeyCode();
        if (isGamepadKey(keyCode)) {
            keys.put(keyCode, 0);
            retval = true;
        }

        return retval;

    }

    /**
     * Checks if the key originated from a gamepad / joystick.
     */
    public static boolean isGamepadKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
        }
        // Codes not listed above fall back to the platform's own gamepad-button test.
        return KeyEvent.isGamepadButton(keyCode);
    }

    /**
     * Process the movement of a single axis (usually a joystick axis).
     */
    public static float ProcessAxis(MotionRange range, float axisvalue) {
        // Axis value.
        float returnvalue = 0.0f;
        // Example with min -1, max 1, flat 0.1: an input of 0.05 gives 0; an input of -0.5 gives
        // 0.5 / -1 = -0.5. The sign comes from the divisor.
        float absaxisvalue = Math.abs(axisvalue);
        // What is the joystick neutral value?
        float neutralposition = range.getFlat();
        // Implement a simple dead zone, to get the joystick value to read zero
        // in the middle.
        if (absaxisvalue <= neutralposition) {
            returnvalue = 0.0f;
        } else {
            // Check which side of the axis we are on and divide by the extent
            // to normalise the range.
            if (axisvalue < 0) {
                // getMin is negative on the negative side, so the result is negative.
                returnvalue = absaxisvalue / range.getMin();
            } else {
                returnvalue = absaxisvalue / range.getMax();
            }
        }

        return returnvalue;
    }

    public InputDevice getDevice() {
        return this.device;
    }

    public int[] getAxes() {
        return this.axes;
    }

    public float[] getAxisValues() {
        return this.axisValues;
    }

    public Map<Integer, Integer> getKeys() {
        return this.keys;
    }

    /**
     * Returns a string describing the axes of the device.
     * 
     * @param dev input device
     */
    public String dumpJoystickInfo(InputDevice dev) {
        List<MotionRange> ranges;
        MotionRange range;
        boolean firstAxis = true;
        String retval = "";

        ranges = dev.getMotionRanges();
        int arrayCount = ranges.size();
        int[] gamepadAxisIndices = new int[arrayCount];
        float[] gamepadAxisMinVals = new float[arrayCount];
        float[] gamepadAxisMaxVals = new float[arrayCount];
        int arrayIndex = 0;

        for (Iterator<MotionRange> iterrange = ranges.iterator(); iterrange.hasNext();) {
            range = iterrange.next();
            // The header is written only before the first axis. A device with no ranges yields
            // just "\n".
            if (firstAxis) {
                retval += "\tAxes:\n";
            }
            retval += "\t\t" + MotionEvent.axisToString(range.getAxis()) + " (" + range.getMin() + ", "
                    + range.getMax() + ")\n";
            firstAxis = false;

            // Add the axis details to a list of arrays so we can later see what
            // gamepad axes we have.
            gamepadAxisIndices[arrayIndex] = range.getAxis();
            gamepadAxisMinVals[arrayIndex] = range.getMin();
            gamepadAxisMaxVals[arrayIndex] = range.getMax();
            arrayIndex++;
        }
        retval += "\n";

        return retval;
    }

}
