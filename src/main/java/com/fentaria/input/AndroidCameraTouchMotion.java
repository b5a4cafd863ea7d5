/*
 * Turns D-pad key releases and touch drags into camera X and Y rotation angles and a Z distance,
 * which the caller reads through the getters.
 */
package com.fentaria.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class AndroidCameraTouchMotion {

    private float z = -5f;

    private float oldX;

    private float oldY;

    private final float TOUCH_SCALE = 0.2f;

    private float xrot; // X Rotation

    private float yrot; // Y Rotation

    private float xspeed; // X Rotation Speed

    private float yspeed; // Y Rotation Speed

    private int width = 0, height = 0;

    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Each release adds 0.1 to a spin speed, and update() adds that speed on every call, so the
     * view keeps turning until the opposite key is released as often.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            yspeed -= 0.1f;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            yspeed += 0.1f;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            xspeed -= 0.1f;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            xspeed += 0.1f;
        }

        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // oldX/oldY are refreshed on every action, so the first move
        // after a press measures from the press point.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = x - oldX;
            float dy = y - oldY;
            // The zone depends on setScreenSize; while height is 0 the zone is 0, and every drag
            // rotates.
            int zone = height / 10;
            if (y < zone) {
                // In the top tenth of the screen, a horizontal drag of 100 pixels changes z by 100
                // × 0.2 / 2 = 10.
                z -= dx * TOUCH_SCALE / 2.0f;
            } else {
                xrot += dy * TOUCH_SCALE;
                yrot += dx * TOUCH_SCALE;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int zone = height / 10;
            int zone2 = height - zone;
        }

        oldX = x;
        oldY = y;
        return true;
    }

    /**
     * The speeds accumulate into the angles on each call.
     */
    public void update() {
        xrot += xspeed;
        yrot += yspeed;
    }

    public float getZ() {
        return z;
    }

    public float getXRotation() {
        return xrot;
    }

    public float getYRotation() {
        return yrot;
    }

    /**
     * Only the angles are cleared, so any spin speed keeps turning the view.
     */
    public void resetRotation() {
        xrot = 0;
        yrot = 0;
    }

}
