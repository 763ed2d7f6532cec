/*
 * Wraps the display metrics of a context's resources. Each getInstance call builds a new wrapper,
 * and sizes and density come from the metrics object read when it was built.
 */
package com.seltalia.gnews.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size in pixels and dp to px conversion, read from the context's resources. */
public class ScreenMetrics {

    private final DisplayMetrics metrics;

    private ScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenMetrics getInstance(Context context) {
        return new ScreenMetrics(context);
    }

    public int getWidthPixels() {
        return metrics.widthPixels;
    }

    public int getHeightPixels() {
        return metrics.heightPixels;
    }

    /** dp in px, rounded. */
    public int dp(int dp) {
        // Math.round rounds to the nearest pixel; for example, 16 dp at density 2.625 is 42.0,
        // giving 42.
        return Math.round(dp * metrics.density);
    }
}
