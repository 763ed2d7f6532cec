/*
 * Keeps one self-rescheduling Runnable on a main-looper Handler. start removes any pending copy
 * before posting a new one, and stop removes it, so a single chain of ticks is queued at a time.
 * The listener field is read on each tick, so a listener set or replaced mid-run takes effect on
 * the next tick.
 */
package com.seltalia.gnews.ui.widgets.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown. start() ticks at once with the full time, then once per interval with one interval
 * less each time (so 3000/1000 ticks 3000, 2000, 1000), and calls onFinish when nothing is left.
 * Ticks are scheduled at a fixed rate on the main thread. stop() cancels without onFinish.
 */
public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnCountDownTimerListener listener;
    private long millisUntilFinished;
    /**
     * Absolute uptime of the next tick, advanced by a whole interval each time, so a late tick
     * does not shift the ones after it.
     */
    private long nextTickAt;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Checked before ticking, so the finish comes one interval after the last tick. For
            // example, 2500/1000 ticks at 2500, 1500 and 500, then finishes at -500.
            if (millisUntilFinished <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(millisUntilFinished);
            }
            millisUntilFinished -= interval;
            nextTickAt += interval;
            handler.postAtTime(this, nextTickAt);
        }
    };

    public CountDownTimerSupport(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts from the full time; restarts a running countdown. */
    public void start() {
        // Removing the pending tick before resetting keeps a restart from leaving two chains
        // running.
        handler.removeCallbacks(tick);
        millisUntilFinished = millisInFuture;
        running = true;
        // Uses uptime rather than wall-clock time, because postAtTime schedules on the uptime
        // clock.
        nextTickAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    /** Cancels the countdown; onFinish is not called. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
