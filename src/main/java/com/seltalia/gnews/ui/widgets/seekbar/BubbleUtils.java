/*
 * Converts dp and sp to whole pixels with the system display metrics; the int cast truncates
 * toward zero.
 */
package com.seltalia.gnews.ui.widgets.seekbar;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp / sp to pixel helpers (from the BubbleSeekBar widget). They use the system display metrics,
 * so they need no Context.
 */
public class BubbleUtils {

    public static int dp2px(int dp) {
        // Example: at density 2.0, dp2px(12) gives 24; at density 1.5, dp2px(3) gives 4.5, which
        // is cast down to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }
}
