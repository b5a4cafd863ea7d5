package com.greenthrottle.unifier;

/**
 * Stand-in for a Green Throttle player handle (outside SDK): the number of the pad's player.
 */
public class ControllerPlayer
{
   private final int playerNumber;

   public ControllerPlayer(int playerNumber)
   {
      this.playerNumber = playerNumber;
   }

   public int getPlayerNumber()
   {
      return playerNumber;
   }
}
