package com.bda.controller;

/**
 * Stand-in for a MOGA key event (outside SDK): an Android key code and an action, 0 down and 1 up
 * as in android.view.KeyEvent.
 */
public class KeyEvent
{
   private final int action;
   private final int keyCode;

   public KeyEvent(int action, int keyCode)
   {
      this.action = action;
      this.keyCode = keyCode;
   }

   public int getAction()
   {
      return action;
   }

   public int getKeyCode()
   {
      return keyCode;
   }
}
