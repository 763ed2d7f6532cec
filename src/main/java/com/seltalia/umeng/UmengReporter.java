/*
 * Funnels every analytics event through one static method, which writes the event name to the
 * debug log under a fixed tag.
 */
package com.seltalia.umeng;

import android.content.Context;

import com.seltalia.gnews.utils.LogUtil;

/**
 * The app's one entry for analytics events. No analytics SDK is linked, so events are logged.
 */
public final class UmengReporter {

    private static final String TAG = "UmengReporter";

    /**
     * The private constructor means the class is used only through its static method.
     */
    private UmengReporter() {
    }

    public static void report(Context context, String event) {
        LogUtil.d(TAG, "event " + event);
    }
}
