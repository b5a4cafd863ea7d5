package com.flurry.android;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics SDK, an outside service this build can't reach. An event is
 * printed with its parameters, sorted by name, so a run shows what would have been sent.
 */
public final class FlurryAgent
{
   private FlurryAgent()
   {
   }

   public static void logEvent(String eventId, Map<String, String> parameters)
   {
      System.out.println("FlurryAgent.logEvent " + eventId + " "
            + (parameters == null ? "{}" : new TreeMap<String, String>(parameters)));
   }
}
