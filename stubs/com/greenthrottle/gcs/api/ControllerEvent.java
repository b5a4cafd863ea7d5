package com.greenthrottle.gcs.api;

/**
 * Stand-in for the Green Throttle controller SDK's event codes (outside SDK): the common button
 * and stick codes GTServiceImpl switches on.
 */
public class ControllerEvent
{
   public enum CommonCodes
   {
      A_BUTTON, B_BUTTON, X_BUTTON, Y_BUTTON,
      L1_BUTTON, L2_BUTTON, L3_BUTTON, R1_BUTTON, R2_BUTTON, R3_BUTTON,
      START_BUTTON, BACK_BUTTON, HOME_BUTTON,
      DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT,
      LEFT_ANALOG, RIGHT_ANALOG,
      LEFT_ANALOG_AS_DPAD_UP, LEFT_ANALOG_AS_DPAD_DOWN, LEFT_ANALOG_AS_DPAD_LEFT, LEFT_ANALOG_AS_DPAD_RIGHT,
      RIGHT_ANALOG_AS_DPAD_UP, RIGHT_ANALOG_AS_DPAD_DOWN, RIGHT_ANALOG_AS_DPAD_LEFT, RIGHT_ANALOG_AS_DPAD_RIGHT
   }
}
