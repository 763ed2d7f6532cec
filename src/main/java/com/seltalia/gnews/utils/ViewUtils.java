/*
 * Static view helpers: detach a view from its parent, size an activity's window to the screen, and
 * turn a part and a whole into a whole-number percentage.
 */
package com.seltalia.gnews.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;


/** View and window helpers. */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Detaches the view from its parent, so it can be added to another one. */
    public static void removeFromParent(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Makes the activity's window fill the screen (for dialog-styled screens). */
    public static void initWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            // Sets both dimensions of the window to MATCH_PARENT; a null window is skipped.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /** current as a percentage of total, e.g. "40%" (bytes of a download, or percent of 100). */
    public static String formatProgress(int total, int current) {
        // Takes total first and passes the pair to getPercent in its (current, total) order.
        return getPercent(current, total) + "%";
    }

    /** current as a whole percentage of total, 0 when total is not positive. */
    public static int getPercent(int current, int total) {
        if (total <= 0) {
            return 0;
        }
        // Multiplying as a long keeps byte counts above about 21 MB from overflowing; for example,
        // 30,000,000 of 60,000,000 is 50. The division truncates, so 2 of 3 gives 66, and a
        // current above total gives more than 100.
        return (int) (current * 100L / total);
    }
}
