/*
 * Base class for click handlers with a per-instance debounce. Subclasses implement onViewClick,
 * since onClick is final and holds the timing check.
 */
package lib.core.base.utils.listener

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops a click coming within [MIN_INTERVAL_MS] of the previous one it let
 * through, so a double tap acts once.
 */
abstract class OnViewClickListener : View.OnClickListener {

    /**
     * Zero means no click yet, so the first click always goes through.
     */
    private var lastClickTime = 0L

    final override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL_MS) {
            return
        }
        lastClickTime = now
        onViewClick(v)
    }

    abstract fun onViewClick(v: View?)

    companion object {
        private const val MIN_INTERVAL_MS = 500L
    }
}
