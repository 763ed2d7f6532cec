/*
 * Keeps the last accepted time for each key in one static map, guarded by the class lock. The view
 * overload reduces to the Integer one through the view's id.
 */
package lib.core.app.common.helper;

import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Double-tap guard: a click counts as "fast" when the same key (usually a view id) was accepted
 * less than {@link #MIN_INTERVAL_MS} ago. Each key has its own window.
 */
public class ClickFilter {

    private static final long MIN_INTERVAL_MS = 500;

    private static final Map<Integer, Long> lastAccepted = new HashMap<>();

    private ClickFilter() {
    }

    /** True when the key was accepted within the window; otherwise the click is accepted. */
    public static synchronized boolean isFastClick(Integer key) {
        // A null key, as from a null view, shares the View.NO_ID window with views that have no
        // id.
        int k = key == null ? View.NO_ID : key;
        long now = SystemClock.elapsedRealtime();
        Long last = lastAccepted.get(k);
        // Only accepted clicks reset the time: taps at 0, 300 and 600 ms come out as accepted,
        // fast, accepted.
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return true;
        }
        lastAccepted.put(k, now);
        return false;
    }

    /** The same guard keyed by the view's id. */
    public static boolean isFastClick(View view) {
        return isFastClick(view == null ? null : view.getId());
    }
}
