package com.fentaria.utils;

/**
 * Wall-clock stopwatch on System.nanoTime, independent of game time. Used to throttle input, for
 * example one menu step per half second.
 */
public class CosmicTimerNano
{
    private long startTime = 0L;
    private boolean started = false;

    /**
     * (Re)starts the stopwatch at the current time.
     */
    public void start()
    {
        startTime = System.nanoTime();
        started = true;
    }

    /**
     * @return seconds since the last start(). Before the first start it is Float.MAX_VALUE, so a
     *         never-started stopwatch counts as long expired and the first throttled action is let
     *         through.
     */
    public float getTimeSinceStart()
    {
        if (!started)
        {
            return Float.MAX_VALUE;
        }
        return (float) ((System.nanoTime() - startTime) / 1e9);
    }
}
