/*
 * Drives a header's visibility and alpha from a NestedScrollView's vertical scroll position,
 * converting the fade distance from dp to px once, at bind time.
 */
package com.seltalia.gnews.utils

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Title header over a scrolling page: hidden at the top of the page, it fades in over the first
 * [FADE_DISTANCE_DP] dp of scrolling and stays shown below that.
 */
object ScrollHeaderHelper {

    private const val FADE_DISTANCE_DP = 120f

    @JvmStatic
    fun bind(scrollView: NestedScrollView?, header: View?) {
        if (scrollView == null || header == null) return
        val distance = FADE_DISTANCE_DP * scrollView.resources.displayMetrics.density
        // Setting this listener replaces any earlier one on the scroll view. At density 3 the
        // distance is 360 px, so scrollY 180 gives alpha 0.5 and any scrollY from 360 up gives 1;
        // scrollY 0 hides the header and leaves its alpha as it was.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= 0) {
                header.visibility = View.GONE
            } else {
                header.visibility = View.VISIBLE
                header.alpha = (scrollY / distance).coerceIn(0f, 1f)
            }
        })
    }
}
