/*
 * Tests CosmicTimer's run cycle: start, update by elapsed seconds, automatic stop at the duration,
 * and listener callbacks. Recorder logs the callbacks in order so each sequence can be compared
 * with a list built by list. Restarts, silent stops, open-ended timers, time scaling and listeners
 * that start timers from inside onTimerStopped are each covered.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CosmicTimerTest
{
    /** Records the listener calls as "started", "restarted", "stopped". */
    private static final class Recorder implements CosmicTimer.CosmicTimerListener
    {
        /**
         * Callbacks are appended in call order, so comparisons also check ordering.
         */
        final List<String> calls = new ArrayList<String>();

        public void onTimerStarted(CosmicTimer timer)
        {
            calls.add("started");
        }

        public void onTimerRestarted(CosmicTimer timer)
        {
            calls.add("restarted");
        }

        public void onTimerStopped(CosmicTimer timer)
        {
            calls.add("stopped");
        }
    }

    private static List<String> list(String... calls)
    {
        List<String> l = new ArrayList<String>();
        for (String c : calls)
        {
            l.add(c);
        }
        return l;
    }

    @Test
    public void startRunsOutAtTheDurationAndNotifiesOnce()
    {
        Recorder rec = new Recorder();
        // Duration 1.0 second; Recorder receives the callbacks.
        CosmicTimer timer = new CosmicTimer("t", 1.0f, rec);
        assertFalse(timer.isRunning());
        timer.update(5f); // a stopped timer does not move
        assertEquals(0f, timer.getTimeCounter(), 0f);

        timer.startTimer();
        assertTrue(timer.isRunning());
        assertEquals(list("started"), rec.calls);

        timer.update(0.4f);
        assertEquals(0.4f, timer.getTimeCounter(), 1e-6f);
        assertTrue(timer.isRunning());
        timer.update(0.4f);
        assertTrue(timer.isRunning());
        // 0.4 × 3 = 1.2 reaches the 1.0 duration, so this third update stops the timer.
        timer.update(0.4f);
        assertFalse(timer.isRunning());
        assertEquals(list("started", "stopped"), rec.calls);
        // the counter never passes the duration
        assertEquals(1.0f, timer.getTimeCounter(), 1e-6f);

        // further updates and stops of a stopped timer report nothing
        timer.update(1f);
        timer.stopTimer();
        assertEquals(list("started", "stopped"), rec.calls);
    }

    @Test
    public void startWhileRunningRestartsFromZero()
    {
        Recorder rec = new Recorder();
        CosmicTimer timer = new CosmicTimer("t", 1.0f, rec);
        timer.startTimer();
        timer.update(0.8f);
        // Starting a running timer reports a restart and resets the counter to zero.
        timer.startTimer();
        assertEquals(list("started", "restarted"), rec.calls);
        assertEquals(0f, timer.getTimeCounter(), 0f);
        // a full second is needed again after the restart
        timer.update(0.8f);
        assertTrue(timer.isRunning());
        // 0.8 + 0.3 = 1.1 passes the 1.0 duration.
        timer.update(0.3f);
        assertFalse(timer.isRunning());
        // started again after the stop: a start, not a restart
        timer.startTimer();
        assertEquals(list("started", "restarted", "stopped", "started"), rec.calls);
    }

    @Test
    public void stopTimerNotifiesButSilentStopDoesNot()
    {
        Recorder rec = new Recorder();
        CosmicTimer timer = new CosmicTimer("t", 10f, rec);
        timer.startTimer();
        timer.stopTimer();
        assertFalse(timer.isRunning());
        assertEquals(list("started", "stopped"), rec.calls);

        timer.startTimer();
        // Stops without a callback; the later update leaves the log unchanged too.
        timer.stopTimer_dontNotifyListener();
        assertFalse(timer.isRunning());
        assertEquals(list("started", "stopped", "started"), rec.calls);
        timer.update(20f);
        assertEquals(list("started", "stopped", "started"), rec.calls);
    }

    @Test
    public void openEndedTimerCountsUntilStopped()
    {
        // A duration of -1 has no end, and a null listener is accepted.
        CosmicTimer level = new CosmicTimer("Level Timer", -1, null);
        level.startTimer();
        for (int i = 0; i < 300; i++)
        {
            level.update(0.5f);
        }
        assertTrue(level.isRunning());
        // 300 × 0.5 = 150 s; the wider tolerance absorbs float accumulation.
        assertEquals(150f, level.getTimeCounter(), 1e-3f);
        level.stopTimer();
        assertFalse(level.isRunning());
        // the elapsed time stays readable after the stop
        assertEquals(150f, level.getTimeCounter(), 1e-3f);
    }

    @Test
    public void timeScaleAndSetTimeShapeTheRun()
    {
        // JetPack speed rail: duration 1 walked at 1/(4*0.4) per second takes 1.6 s
        CosmicTimer timer = new CosmicTimer("rail", 1, new CosmicTimer.CosmicTimerListenerAdapter());
        timer.setTime(1.0f);
        // Scale 1 / 1.6 = 0.625, so 0.8 s adds 0.5, then 0.7 s reaches 0.9375 and keeps running,
        // then 0.2 s reaches 1.0625 and stops.
        timer.setTimeScale(1.0f / (4 * 0.4f));
        timer.startTimer();
        timer.update(0.8f);
        assertEquals(0.5f, timer.getTimeCounter(), 1e-5f);
        timer.update(0.7f);
        assertTrue(timer.isRunning());
        timer.update(0.2f);
        assertFalse(timer.isRunning());

        // the one-argument constructor gets its duration from setTime
        CosmicTimer attack = new CosmicTimer("attack");
        assertEquals("attack", attack.getName());
        attack.setTime(0.75f);
        attack.startTimer();
        // 0.5 is under the 0.75 set above; the second update reaches 1.0 and stops.
        attack.update(0.5f);
        assertTrue(attack.isRunning());
        attack.update(0.5f);
        assertFalse(attack.isRunning());
    }

    @Test
    public void listenerMayStartAnotherTimerWhenOneStops()
    {
        // Vortex: stopping stage 1 starts stage 2 from the listener
        final CosmicTimer stage2 = new CosmicTimer("stage2", 3f, null);
        final CosmicTimer stage1 = new CosmicTimer("stage1", 1f, new CosmicTimer.CosmicTimerListenerAdapter()
        {
            @Override
            public void onTimerStopped(CosmicTimer timer)
            {
                // The timer already reports itself stopped inside the callback.
                assertFalse(timer.isRunning());
                stage2.startTimer();
            }
        });
        stage1.startTimer();
        stage1.update(2f);
        assertFalse(stage1.isRunning());
        assertTrue(stage2.isRunning());

        // and a listener may restart its own timer
        final int[] stops = new int[1];
        final CosmicTimer self = new CosmicTimer("self", 1f, new CosmicTimer.CosmicTimerListenerAdapter()
        {
            @Override
            public void onTimerStopped(CosmicTimer timer)
            {
                // The first stop restarts the timer and the second does not, so it stops for good
                // after two runs.
                if (++stops[0] < 2)
                {
                    timer.startTimer();
                }
            }
        });
        self.startTimer();
        // Reaching the duration stops the timer, and the listener restarts it at once, so it is
        // running again.
        self.update(1f);
        assertTrue(self.isRunning());
        self.update(1f);
        assertFalse(self.isRunning());
        assertEquals(2, stops[0]);
    }
}
