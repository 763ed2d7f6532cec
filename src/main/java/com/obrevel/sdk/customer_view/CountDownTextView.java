/*
 * Runs a countdown on the main looper by re-posting one Runnable that holds the seconds left.
 * ticker is the countdown now running, and cancel removes it from the handler. The first tick runs
 * at once on the thread that calls start.
 */
package com.obrevel.sdk.customer_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import core.sdk.lib.listener.CountdownListener;

/**
 * A TextView that counts seconds down: {@link #start} calls onTick(seconds) at once and then once
 * per interval with one less, and onFinish when it reaches 0. What it shows is up to the listener.
 */
public class CountDownTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ticker;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** Starts a countdown from seconds, replacing any running one. */
    public void start(final int seconds, final long intervalMs, final CountdownListener listener) {
        cancel();
        ticker = new Runnable() {
            // With seconds 3, onTick(3) runs now, then onTick(2) and onTick(1) one and two
            // intervals later, and onFinish after three intervals. With seconds 0 or less,
            // onFinish runs at once and onTick never does.
            int left = seconds;

            @Override
            public void run() {
                if (left <= 0) {
                    ticker = null;
                    listener.onFinish();
                    return;
                }
                listener.onTick(left);
                left--;
                handler.postDelayed(this, intervalMs);
            }
        };
        ticker.run();
    }

    /** Stops the running countdown, if any, without calling onFinish. */
    public void cancel() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }
}
