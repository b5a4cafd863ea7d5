package com.bda.controller;

/**
 * Stand-in for a MOGA state event (outside SDK): state 1 is the connection (action 1 connected,
 * 0 not), state 4 the product version (action = version).
 */
public class StateEvent
{
   private final int state;
   private final int action;

   public StateEvent(int state, int action)
   {
      this.state = state;
      this.action = action;
   }

   public int getState()
   {
      return state;
   }

   public int getAction()
   {
      return action;
   }
}
