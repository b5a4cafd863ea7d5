package com.fentaria.input;

import java.util.BitSet;

/**
 * Which keys are held down right now, by Android key code (KeyEvent.KEYCODE_*). InputManager
 * records presses and releases from the UI thread; game code polls isKeyPressed.
 */
public class InputState
{
    /**
     * Covers every Android key code, so the set never has to grow while another thread reads it.
     */
    private static final int KEY_CODE_CAPACITY = 512;

    private final BitSet keysDown = new BitSet(KEY_CODE_CAPACITY);

    /**
     * @return true between keyPressed and keyReleased of this key code
     */
    public boolean isKeyPressed(int keyCode)
    {
        return keysDown.get(keyCode);
    }

    public void keyPressed(int keyCode)
    {
        keysDown.set(keyCode);
    }

    public void keyReleased(int keyCode)
    {
        keysDown.clear(keyCode);
    }
}
