/*
 * Repeating timer built on Handler: start runs the callback at once, then again at fixed uptime
 * instants spaced by the interval. Callbacks run on the looper the Handler was built with.
 */
package com.soldaren.ui.player;

import android.os.Handler;
import android.os.SystemClock;

public class RepeatingTimer extends Handler {
    private long interval = 0;
    private long nextTickTime = 0;
    private Runnable callback;
    private boolean running = false;
    private Runnable tickTask;

    public RepeatingTimer(Runnable cb) {
        callback = cb;
        tickTask = new TickTask();
    }

    private void scheduleTick() {

        if (!running) {
            return;
        }

        // Ticks stay on a fixed grid, and instants already past are skipped rather than caught up.
        // E.g. interval 1000, nextTickTime 0, now 2500: nextTime goes 1000, 2000, 3000.
        long nextTime = nextTickTime + interval;

        // skip ticks that are already in the past
        long now = SystemClock.uptimeMillis();
        while (now >= nextTime) {
            nextTime += interval;
        }

        // Posting before the callback lets a callback that calls stop remove this pending tick.
        postAtTime(tickTask, nextTime);
        nextTickTime = nextTime;
        callback.run();
    }

    public void stop() {
        removeCallbacks(tickTask);
        running = false;
    }

    public boolean start(long interval) {
        // A non-positive interval is rejected; zero would loop forever in scheduleTick's skip
        // loop.
        if (interval <= 0 ) {
            return false;
        }
        stop();
        this.interval = interval;
        nextTickTime = SystemClock.uptimeMillis();
        running = true;
        scheduleTick();
        return true;
    }

    private class TickTask implements Runnable {
        @Override
        public void run() {
            scheduleTick();
        }
    }
}
