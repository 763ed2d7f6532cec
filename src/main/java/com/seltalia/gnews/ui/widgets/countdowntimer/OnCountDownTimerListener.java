/*
 * Callback pair for a countdown: a run of onTick calls with the time left, then onFinish.
 */
package com.seltalia.gnews.ui.widgets.countdowntimer;

/** Callbacks of {@link CountDownTimerSupport}, on the main thread. */
public interface OnCountDownTimerListener {

    /** Time left, a whole multiple of the interval: millisInFuture, then one interval less each tick. */
    void onTick(long millisUntilFinished);

    void onFinish();
}
