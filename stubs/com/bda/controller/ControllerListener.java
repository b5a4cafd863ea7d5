package com.bda.controller;

/**
 * Stand-in for the MOGA controller SDK's listener (outside SDK, no device here): the game's
 * GameInput.MogaControllerListener implements it and Controller calls it.
 */
public interface ControllerListener
{
   void onKeyEvent(KeyEvent event);

   void onMotionEvent(MotionEvent event);

   void onStateEvent(StateEvent event);
}
