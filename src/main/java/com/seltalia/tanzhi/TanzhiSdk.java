/*
 * Guards a one-time start behind a synchronized flag on the single shared instance. The first init
 * call records the start in the log with the calling activity's simple class name, and every later
 * call returns at once.
 */
package com.seltalia.tanzhi;

import android.app.Activity;

import com.seltalia.gnews.utils.LogUtil;

/**
 * Start-up of the tz ad SDK that the Coral app-download tasks load from. The splash starts it once
 * the user has agreed to the privacy terms; a failure there sends the user on to the main screen.
 */
public final class TanzhiSdk {

    public static final TanzhiSdk instance = new TanzhiSdk();

    private boolean started;

    private TanzhiSdk() {
    }

    public synchronized void init(Activity activity) {
        if (started) return;
        started = true;
        LogUtil.d("TanzhiSdk", "tz SDK started from " + activity.getClass().getSimpleName());
    }
}
