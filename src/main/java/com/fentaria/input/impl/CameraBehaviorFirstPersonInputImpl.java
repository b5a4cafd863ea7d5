package com.fentaria.input.impl;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.input.InputDeviceState;

/**
 * Default input of the first-person camera. Dragging a finger (or a mouse with a click-to-view
 * button held) turns the view: horizontal drags add to the Y rotation, vertical drags to the X
 * rotation. The rotations are running totals; CameraBehaviorFirstPerson turns them into per-frame
 * deltas.
 * <p>
 * Movement keys are read by CameraBehaviorFirstPerson itself from InputManager's key state; the
 * static codes below are the defaults it copies when it is built. They are Android key codes:
 * the D-pad moves forward/back and strafes, R1/L1 move up/down, and Left Shift speeds up. The
 * Page Up/Page Down alternatives (upKeyAlt, downKeyAlt) are copied but not read.
 * </p>
 */
public class CameraBehaviorFirstPersonInputImpl implements CameraBehaviorFirstPerson.CameraBehaviorFirstPersonInputHandler {

    public static int forwardKey = KeyEvent.KEYCODE_DPAD_UP;

    public static int backwardKey = KeyEvent.KEYCODE_DPAD_DOWN;

    public static int leftKey = KeyEvent.KEYCODE_DPAD_LEFT;

    public static int rightKey = KeyEvent.KEYCODE_DPAD_RIGHT;

    public static int upKey = KeyEvent.KEYCODE_BUTTON_R1;

    public static int upKeyAlt = KeyEvent.KEYCODE_PAGE_UP;

    public static int downKey = KeyEvent.KEYCODE_BUTTON_L1;

    public static int downKeyAlt = KeyEvent.KEYCODE_PAGE_DOWN;

    public static int speedModifier = KeyEvent.KEYCODE_SHIFT_LEFT;

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Rotation per pixel of drag on a 720 pixel high screen (the engine's default height); other
     * screen heights are scaled to match, so a drag over the same share of the screen turns the
     * same amount.
     */
    private static final float TOUCH_SCALE = 0.2f;

    private static final float REFERENCE_HEIGHT = 720f;

    private float xRotation = 0;

    private float yRotation = 0;

    private int dragPointerId = INVALID_POINTER_ID;

    private float previousX;

    private float previousY;

    private int screenHeight = 0;

    private boolean leftMouseClickToViewEnabled = true;

    private boolean rightMouseClickToViewEnabled = true;

    public CameraBehaviorFirstPersonInputImpl() {
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
    }

    /**
     * The drag follows the first finger that goes down; touches and the primary mouse button count
     * as left clicks, the secondary mouse button as a right click.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (dragPointerId == INVALID_POINTER_ID) {
                    startDrag(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPointerId != INVALID_POINTER_ID) {
                    final int index = event.findPointerIndex(dragPointerId);
                    if (index != -1) {
                        final float x = event.getX(index);
                        final float y = event.getY(index);
                        final float scale = TOUCH_SCALE * (screenHeight > 0 ? REFERENCE_HEIGHT / screenHeight : 1f);
                        xRotation += (y - previousY) * scale;
                        yRotation += (x - previousX) * scale;
                        previousX = x;
                        previousY = y;
                    } else {
                        dragPointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == dragPointerId) {
                    dragPointerId = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
    }

    private void startDrag(MotionEvent event, int index) {
        final boolean rightClick = (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0;
        if (rightClick ? rightMouseClickToViewEnabled : leftMouseClickToViewEnabled) {
            dragPointerId = event.getPointerId(index);
            previousX = event.getX(index);
            previousY = event.getY(index);
        }
    }

    public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event) {
    }

    public float getXRotation() {
        return xRotation;
    }

    public float getYRotation() {
        return yRotation;
    }

    public void resetRotation() {
        xRotation = 0;
        yRotation = 0;
    }

    public void setScreenSize(int width, int height) {
        this.screenHeight = height;
    }

    public boolean isLeftMouseClickToViewEnabled() {
        return leftMouseClickToViewEnabled;
    }

    public void setLeftMouseClickToViewEnabled(boolean enable) {
        leftMouseClickToViewEnabled = enable;
    }

    public boolean isRightMouseClickToViewEnabled() {
        return rightMouseClickToViewEnabled;
    }

    public void setRightMouseClickToViewEnabled(boolean enable) {
        rightMouseClickToViewEnabled = enable;
    }
}
