package com.greenthrottle.unifier;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.greenthrottle.gcs.api.ControllerEvent;

/**
 * Stand-in for the Green Throttle controller service (an outside SDK and pads this machine
 * lacks). An Android Service that reports its status when it starts and stops, and hands the
 * pads' events to the subclass callbacks. With no pad nothing arrives; the dispatch methods play
 * the part of a pad, on the running service.
 */
public abstract class GreenThrottleService extends Service
{
   //! The running service, or null.
   public static GreenThrottleService running;

   public GreenThrottleService()
   {
   }

   protected abstract void ServiceStatus(boolean service_is_connected);

   protected abstract void ControllerAction(ControllerPlayer player, boolean status);

   protected abstract void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes code, boolean pressed);

   protected abstract void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes code, float x, float y);

   @Override
   public void onCreate()
   {
      super.onCreate();
      running = this;
      ServiceStatus(true);
   }

   @Override
   public void onDestroy()
   {
      ServiceStatus(false);
      if (running == this)
         running = null;
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      return null;
   }

   public void dispatchControllerAction(ControllerPlayer player, boolean status)
   {
      ControllerAction(player, status);
   }

   public void dispatchButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes code, boolean pressed)
   {
      ButtonAction(player, code, pressed);
   }

   public void dispatchAnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes code, float x, float y)
   {
      AnalogEvent(player, code, x, y);
   }
}
