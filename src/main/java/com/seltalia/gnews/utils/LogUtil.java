/*
 * Static wrappers over android.util.Log at debug, info and error level. Every message goes through
 * String.valueOf, so a null message is logged as "null" instead of throwing. The forms without a
 * tag all share TAG.
 */
package com.seltalia.gnews.utils;

import android.util.Log;

/**
 * The app's one logger, over {@link android.util.Log}. The one-argument forms log under
 * {@link #TAG}; callers pass any value (its {@code toString()} is logged).
 */
public final class LogUtil {

    private static final String TAG = "gnews";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * A Throwable is logged with its stack trace under the fixed message "exception"; anything
     * else, null included, is logged as its string form.
     */
    public static void logException(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, "exception", (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }
}
