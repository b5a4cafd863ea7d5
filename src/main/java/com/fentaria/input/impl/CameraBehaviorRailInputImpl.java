package com.fentaria.input.impl;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.input.AndroidCameraTouchMotion;
import com.fentaria.input.InputDeviceState;

/**
 * Default input of the rail camera, built on {@link AndroidCameraTouchMotion}: dragging turns the
 * view, and each release of a D-pad key adds to a spin that update() applies every frame. The
 * rotations are absolute angles, which CameraBehaviorRail applies as they are.
 */
public class CameraBehaviorRailInputImpl implements CameraBehaviorRail.CameraBehaviorRailInputHandler {

    private final AndroidCameraTouchMotion touchMotion = new AndroidCameraTouchMotion();

    public CameraBehaviorRailInputImpl() {
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        touchMotion.onKeyUp(keyCode, event);
    }

    public void onTouchEvent(MotionEvent event) {
        touchMotion.onTouchEvent(event);
    }

    public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event) {
    }

    public void update() {
        touchMotion.update();
    }

    public float getXRotation() {
        return touchMotion.getXRotation();
    }

    public float getYRotation() {
        return touchMotion.getYRotation();
    }

    public void setScreenSize(int width, int height) {
        touchMotion.setScreenSize(width, height);
    }
}
