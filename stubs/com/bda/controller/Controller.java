package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MOGA controller SDK's Controller (an outside SDK and a device this machine
 * lacks). It keeps the pad's state as the game polls it (getState, getKeyCode, getAxisValue) and
 * hands each event to the registered listener. With no pad, nothing is connected and every key is
 * up; the dispatch methods play the part of the pad.
 */
public class Controller
{
   //! The pad's key codes read 0 (down) while held and 1 (up) otherwise, as android.view.KeyEvent actions.
   private final Map<Integer, Integer> keys = new HashMap<Integer, Integer>();
   private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
   private MotionEvent axes = new MotionEvent(0f, 0f, 0f, 0f);
   private ControllerListener listener;
   private Handler handler;

   public static Controller getInstance(Context context)
   {
      return new Controller();
   }

   public boolean init()
   {
      return true;
   }

   public void setListener(ControllerListener listener, Handler handler)
   {
      this.listener = listener;
      this.handler = handler;
   }

   public void exit()
   {
      listener = null;
   }

   public int getState(int state)
   {
      Integer value = states.get(state);
      return value == null ? 0 : value;
   }

   public int getKeyCode(int keyCode)
   {
      Integer action = keys.get(keyCode);
      return action == null ? 1 : action;
   }

   public float getAxisValue(int axis)
   {
      return axes.getAxisValue(axis);
   }

   public void dispatchKeyEvent(final KeyEvent event)
   {
      keys.put(event.getKeyCode(), event.getAction());
      if (listener != null)
         post(new Runnable() { public void run() { listener.onKeyEvent(event); } });
   }

   public void dispatchMotionEvent(final MotionEvent event)
   {
      axes = event;
      if (listener != null)
         post(new Runnable() { public void run() { listener.onMotionEvent(event); } });
   }

   public void dispatchStateEvent(final StateEvent event)
   {
      states.put(event.getState(), event.getAction());
      if (listener != null)
         post(new Runnable() { public void run() { listener.onStateEvent(event); } });
   }

   private void post(Runnable r)
   {
      if (handler != null)
         handler.post(r);
      else
         r.run();
   }
}
