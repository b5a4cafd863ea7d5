package com.bda.controller;

/**
 * Stand-in for a MOGA motion event (outside SDK): the stick axes, keyed by the
 * android.view.MotionEvent.AXIS_* codes X, Y, Z and RZ.
 */
public class MotionEvent
{
   private final float x, y, z, rz;

   public MotionEvent(float x, float y, float z, float rz)
   {
      this.x = x;
      this.y = y;
      this.z = z;
      this.rz = rz;
   }

   //! The value of one android.view.MotionEvent.AXIS_* code, 0 for an axis the pad lacks.
   public float getAxisValue(int axis)
   {
      switch (axis)
      {
         case android.view.MotionEvent.AXIS_X: return x;
         case android.view.MotionEvent.AXIS_Y: return y;
         case android.view.MotionEvent.AXIS_Z: return z;
         case android.view.MotionEvent.AXIS_RZ: return rz;
         default: return 0f;
      }
   }
}
