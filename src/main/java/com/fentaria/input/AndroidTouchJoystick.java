/*
 * Turns touch moves into a scaled offset from the screen centre, kept in touch; center is placed
 * from the HUD extents.
 */
package com.fentaria.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.UI.HUD;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Vector2f;

public class AndroidTouchJoystick {

    private Vector2f direction = new Vector2f(); // Joystick output

    private Vector2f touch = new Vector2f(); // Touch Output

    private Vector2f center = new Vector2f();

    private float radius = 0.04f;

    private float prevX;

    private float prevY;

    private ShapeNode circle = null;

    private int width = 0, height = 0;

    public AndroidTouchJoystick() {
        // The centre sits one radius in from the left HUD edge and from the bottom edge at -1.
        this.center.set(-HUD.hudExtentsX + this.radius, -1 + this.radius);
    }

    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // setScreenSize must come first, since zero sizes make these divisions infinite or
            // NaN; for example, x=750 on width 1000 gives 0.75 - 0.5 = 0.25, then 0.25 × 0.2 =
            // 0.05.
            this.touch.set(x / this.width, y / this.height);
            this.touch.x -= 0.5f;
            this.touch.y -= 0.5f;

            this.touch.x *= 0.2f;
            this.touch.y *= 0.3f;
        }

        this.prevX = x;
        this.prevY = y;
        return true;
    }

}
