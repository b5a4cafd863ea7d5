package com.fentaria.input.impl;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.input.InputDeviceState;

/**
 * Default input of the third-person camera: zoom only. CameraBehaviorThirdPerson asks once per
 * update whether to zoom in or out and applies one zoom click for a yes.
 * <p>
 * A held zoom key (+ or = to zoom in, - to zoom out) zooms on every update. A two-finger pinch
 * zooms one click per PINCH_CLICK_PIXELS of change in finger distance: spreading zooms in,
 * pinching zooms out. Pinch clicks are queued and handed out one per question.
 * </p>
 */
public class CameraBehaviorThirdPersonInputImpl implements CameraBehaviorThirdPerson.CameraBehaviorThirdPersonInputHandler {

    private static final float PINCH_CLICK_PIXELS = 20f;

    /** Back link set by the behavior's constructor; zooming goes through isZoomingIn/Out. */
    @SuppressWarnings("unused")
    private CameraBehaviorThirdPerson cameraBehavior = null;

    private boolean zoomInKeyDown = false;

    private boolean zoomOutKeyDown = false;

    /** Queued pinch clicks: positive zooms in, negative zooms out. */
    private int pinchClicks = 0;

    /** Finger distance at the last counted click, or -1 while fewer than two fingers are down. */
    private float pinchDistance = -1;

    public CameraBehaviorThirdPersonInputImpl() {
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        setZoomKey(keyCode, true);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        setZoomKey(keyCode, false);
    }

    private void setZoomKey(int keyCode, boolean down) {
        if (keyCode == KeyEvent.KEYCODE_PLUS || keyCode == KeyEvent.KEYCODE_EQUALS || keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            zoomInKeyDown = down;
        } else if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            zoomOutKeyDown = down;
        }
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = event.getPointerCount() >= 2 ? distance(event) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinchDistance >= 0 && event.getPointerCount() >= 2) {
                    final float d = distance(event);
                    final int clicks = (int) ((d - pinchDistance) / PINCH_CLICK_PIXELS);
                    if (clicks != 0) {
                        pinchClicks += clicks;
                        pinchDistance += clicks * PINCH_CLICK_PIXELS;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinchDistance = -1;
                break;
            default:
                break;
        }
    }

    private static float distance(MotionEvent event) {
        final float dx = event.getX(1) - event.getX(0);
        final float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event) {
    }

    /**
     * True while the zoom-in key is held, or once per queued spread click.
     */
    public boolean isZoomingIn() {
        if (zoomInKeyDown) {
            return true;
        }
        if (pinchClicks > 0) {
            pinchClicks--;
            return true;
        }
        return false;
    }

    /**
     * True while the zoom-out key is held, or once per queued pinch click.
     */
    public boolean isZoomingOut() {
        if (zoomOutKeyDown) {
            return true;
        }
        if (pinchClicks < 0) {
            pinchClicks++;
            return true;
        }
        return false;
    }

    public void setCameraBehavior(CameraBehaviorThirdPerson cb) {
        cameraBehavior = cb;
    }
}
