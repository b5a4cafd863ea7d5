package com.fentaria.utils;

import java.io.Serializable;

/**
 * A named timer that runs on game time: it only moves when {@link #update(float)} is called, so a
 * paused game pauses it too. The time counter counts up from 0 while the timer runs, scaled by the
 * time scale; when it reaches the duration the timer stops by itself and tells its listener. A
 * negative duration (-1) makes the timer open-ended: it runs until stopTimer() and its counter
 * tells how long it ran, as the level timer does.
 * <p>
 * Listener calls: startTimer() on a stopped timer reports onTimerStarted, startTimer() on a
 * running timer restarts it from 0 and reports onTimerRestarted, and a stop (by expiry or by
 * stopTimer() on a running timer) reports onTimerStopped. The timer is already marked as stopped
 * when onTimerStopped runs, so the listener may start it (or another timer) again.
 */
public class CosmicTimer implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Run length in scaled seconds; negative for an open-ended timer.
     */
    private float duration;
    private float timeScale = 1f;
    private float timeCounter = 0f;
    private boolean running = false;
    private CosmicTimerListener listener;

    /**
     * A timer without listener and with no duration yet; setTime is expected before startTimer.
     */
    public CosmicTimer(String name)
    {
        this(name, 0f, null);
    }

    /**
     * @param name used to name the timer's update entity and in messages
     * @param duration run length in seconds, -1 for an open-ended timer
     * @param listener may be null
     */
    public CosmicTimer(String name, float duration, CosmicTimerListener listener)
    {
        this.name = name;
        this.duration = duration;
        this.listener = listener;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Sets the duration. A running timer keeps its elapsed time and now ends at the new duration.
     */
    public void setTime(float duration)
    {
        this.duration = duration;
    }

    /**
     * Game seconds are multiplied by this before they are added to the counter. For example a
     * duration of 1 with a scale of 0.5 runs for 2 seconds while the counter still goes 0..1.
     */
    public void setTimeScale(float timeScale)
    {
        this.timeScale = timeScale;
    }

    /**
     * @return the scaled time since the timer was (re)started, at most the duration once it has
     *         expired. It keeps its value after a stop, until the next start.
     */
    public float getTimeCounter()
    {
        return timeCounter;
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Starts the timer from 0. On a timer that is already running this is a restart.
     */
    public void startTimer()
    {
        timeCounter = 0f;
        if (running)
        {
            if (listener != null)
            {
                listener.onTimerRestarted(this);
            }
        }
        else
        {
            running = true;
            if (listener != null)
            {
                listener.onTimerStarted(this);
            }
        }
    }

    /**
     * Stops a running timer early and reports onTimerStopped. Does nothing on a stopped timer.
     */
    public void stopTimer()
    {
        if (running)
        {
            running = false;
            if (listener != null)
            {
                listener.onTimerStopped(this);
            }
        }
    }

    /**
     * Stops the timer silently, so whatever the listener would do on a stop does not happen.
     */
    public void stopTimer_dontNotifyListener()
    {
        running = false;
    }

    /**
     * Advances a running timer by deltaTime scaled game seconds and stops it (notifying the
     * listener) once the counter reaches the duration. Open-ended timers never expire.
     */
    public void update(float deltaTime)
    {
        if (!running)
        {
            return;
        }
        timeCounter += deltaTime * timeScale;
        if (duration >= 0f && timeCounter >= duration)
        {
            timeCounter = duration;
            stopTimer();
        }
    }

    /**
     * Told about the start, restart and stop of a timer. Serializable because the timers, with
     * their listeners, are fields of serialized game objects.
     */
    public static interface CosmicTimerListener extends Serializable
    {
        public void onTimerStarted(CosmicTimer timer);

        public void onTimerRestarted(CosmicTimer timer);

        public void onTimerStopped(CosmicTimer timer);
    }

    /**
     * A listener that ignores every call; subclasses override only what they need.
     */
    public static class CosmicTimerListenerAdapter implements CosmicTimerListener
    {
        private static final long serialVersionUID = 1L;

        public void onTimerStarted(CosmicTimer timer)
        {
        }

        public void onTimerRestarted(CosmicTimer timer)
        {
        }

        public void onTimerStopped(CosmicTimer timer)
        {
        }
    }
}
