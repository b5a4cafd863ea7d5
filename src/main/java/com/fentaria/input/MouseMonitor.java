/*
 * Builds mouse-like pointer state from touch MotionEvents: position, per-move delta, last press
 * point, press timing and a click counter, with every pointer press counted as a left button.
 * onTouchEvent sends each masked action to processDown, processUp or touch, and all of them share
 * previousX/Y. Deltas are therefore measured from whichever pointer reported last.
 */
package com.fentaria.input;

import android.view.MotionEvent;

public class MouseMonitor {

    private float deltaX = 0;

    private float deltaY = 0;

    private float currentX = 0;

    private float currentY = 0;

    private float previousX = 0;

    private float previousY = 0;

    private float lastPressedX = 0;

    private float lastPressedY = 0;

    private boolean leftMouseButtonDown = false;

    private boolean rightMouseButtonDown = false;

    private boolean middleMouseButtonDown = false;

    @SuppressWarnings("unused")
    private int leftMouseClicks = 0;

    @SuppressWarnings("unused")
    private int middleMouseClicks = 0;

    @SuppressWarnings("unused")
    private int rightMouseClicks = 0;

    /**
     * The value is in nanoseconds, because it is compared with differences of System.nanoTime;
     * 250000000 ns is 0.25 s.
     */
    private long maximumMultiClickDelay = 250000000;

    private long currentButtonPressTime = 0;

    private long previousButtonPressTime = 0;

    private long deltaButtonPressTime = 0;

    /**
     * -1 means no pointer is down; otherwise this holds the index of the pointer that pressed
     * first.
     */
    private int firstPointerDown = -1;

    public MouseMonitor() {
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer index bits, so a second finger's ACTION_POINTER_DOWN matches
        // its case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.firstPointerDown = 0;
                this.processDown(event.getX(), event.getY(), event);
                break;
            case MotionEvent.ACTION_UP:
                this.firstPointerDown = -1;
                this.processUp(event.getX(), event.getY(), event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves read only pointer index 0 through getX() and getY().
                this.touch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The index is taken from the action bits; a second finger gives 1.
                int downPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (this.firstPointerDown == -1) {
                    this.firstPointerDown = downPointerIndex;
                }
                this.processDown(event.getX(downPointerIndex), event.getY(downPointerIndex), event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Determine the index of the pointer up and get its x,y
                // coordinates
                int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                this.processUp(event.getX(upPointerIndex), event.getY(upPointerIndex), event);
                // The flag is cleared only when the lifted pointer is the one recorded as first.
                if (this.firstPointerDown == upPointerIndex) {
                    this.firstPointerDown = -1;
                }
                break;
        }
    }

    /**
     * The delta is measured from the previous call of any kind, so a press measures from the last
     * release point.
     */
    private void touch(float x, float y) {
        this.currentX = x;
        this.currentY = y;
        this.deltaX = this.currentX - this.previousX;
        this.deltaY = this.currentY - this.previousY;
        this.previousX = x;
        this.previousY = y;
    }

    private void processDown(float x, float y, MotionEvent event) {
        this.touch(x, y);
        this.lastPressedX = x;
        this.lastPressedY = y;
        this.currentButtonPressTime = System.nanoTime();
        // Presses 100 ms apart give 100000000 ≤ 250000000, so the count goes from 1 to 2; presses
        // 300 ms apart reset the count to 0 and it becomes 1.
        this.deltaButtonPressTime = this.currentButtonPressTime - this.previousButtonPressTime;
        this.previousButtonPressTime = this.currentButtonPressTime;
        if (this.deltaButtonPressTime > this.maximumMultiClickDelay) {
            this.rightMouseClicks = 0;
            this.middleMouseClicks = 0;
            this.leftMouseClicks = 0;
        }
        this.leftMouseButtonDown = true;
        this.leftMouseClicks++;
    }

    /**
     * All three flags are cleared, whichever pointer was lifted.
     */
    private void processUp(float x, float y, MotionEvent event) {
        this.touch(x, y);
        this.rightMouseButtonDown = false;
        this.leftMouseButtonDown = false;
        this.middleMouseButtonDown = false;
    }

    public int getLeftMouseClicks() {
        return this.leftMouseClicks;
    }

    public int getMiddleMouseClicks() {
        return this.middleMouseClicks;
    }

    public int getRightMouseClicks() {
        return this.rightMouseClicks;
    }

    public long getMaximumMultiClickDelay() {
        return this.maximumMultiClickDelay;
    }

    public void setMaximumMultiClickDelay(long maximumMultiClickDelay) {
        this.maximumMultiClickDelay = maximumMultiClickDelay;
    }

    public long getDeltaButtonPressTime() {
        return this.deltaButtonPressTime;
    }

    public float getLastPressedX() {
        return this.lastPressedX;
    }

    public float getLastPressedY() {
        return this.lastPressedY;
    }

    public float getCurrentX() {
        return this.currentX;
    }

    public float getCurrentY() {
        return this.currentY;
    }

    public float getDeltaX() {
        return this.deltaX;
    }

    public float getDeltaY() {
        return this.deltaY;
    }

    /**
     * The result comes from firstPointerDown, not from leftMouseButtonDown.
     */
    public boolean isLeftMouseButtonDown() {
        return this.firstPointerDown != -1;
    }

    public boolean isMiddleMouseButtonDown() {
        return this.middleMouseButtonDown;
    }

    public boolean isRightMouseButtonDown() {
        return this.rightMouseButtonDown;
    }

}
