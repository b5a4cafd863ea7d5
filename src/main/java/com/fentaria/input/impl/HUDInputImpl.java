package com.fentaria.input.impl;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.input.InputDeviceState;
import com.fentaria.input.InputManager;

/**
 * Passes touches on to the HUD: a finger going down is a press, a finger lifting is a release,
 * both at that finger's pixel position (HUD.processPressed/processReleased take screen pixels and
 * the components map them to HUD coordinates with HUD.getHUDPosition).
 * <p>
 * Only one component holds the focus (UIComponent.focus), so a release is sent only for the finger
 * whose press gave the focus; lifting another finger (for example the one on the joystick pad)
 * leaves a held button alone. The last finger lifting, or a cancelled gesture, always releases.
 * Keys and joysticks are not handled here.
 * </p>
 */
public class HUDInputImpl implements InputManager.InputClient {

    private static final int INVALID_POINTER_ID = -1;

    private final HUD hud;

    /** Pointer id whose press gave a component the focus, or INVALID_POINTER_ID. */
    private int focusPointerId = INVALID_POINTER_ID;

    public HUDInputImpl(HUD hud) {
        this.hud = hud;
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pressed(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int index = event.getActionIndex();
                if (focusPointerId == INVALID_POINTER_ID || event.getPointerId(index) == focusPointerId) {
                    released(event, index);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                released(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_CANCEL:
                released(event, 0);
                break;
            default:
                break;
        }
    }

    public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event) {
    }

    private void pressed(MotionEvent event, int index) {
        final UIComponent before = UIComponent.focus;
        hud.processPressed((int) event.getX(index), (int) event.getY(index));
        // A component that took the focus on this press belongs to this finger.
        if (UIComponent.focus != null && UIComponent.focus != before) {
            focusPointerId = event.getPointerId(index);
        }
    }

    private void released(MotionEvent event, int index) {
        focusPointerId = INVALID_POINTER_ID;
        hud.processReleased((int) event.getX(index), (int) event.getY(index));
    }
}
