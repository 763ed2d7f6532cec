/*
 * Offsets are worked out from the item's adapter position alone. This assumes every item takes
 * exactly one span and that rows fill left to right. dp2px converts with the system density, not
 * that of a particular context.
 */
package com.seltalia.gnews.utils

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the items of a list or grid with [spanCount] columns: [hSpace] px between
 * columns and [vSpace] px above every row after the first, none on the outer edges; the columns
 * share the horizontal gaps equally. A one-column list (spanCount 1) gets only the gaps between
 * rows.
 */
open class SpaceItemDecoration(
    private val spanCount: Int,
    private val hSpace: Int,
    private val vSpace: Int
) : RecyclerView.ItemDecoration() {

    /** The same [space] px between columns and between rows. */
    constructor(spanCount: Int, space: Int) : this(spanCount, space, space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offsets from this decoration.
        if (position == RecyclerView.NO_POSITION) return
        // A spanCount below 1 is treated as 1, so the modulo and the divisions never see zero.
        val span = if (spanCount < 1) 1 else spanCount
        val column = position % span
        // For 3 columns and hSpace 30, columns 0, 1 and 2 get left/right offsets of 0/20, 10/10
        // and 20/0. Every item therefore loses 20 px of width, and each gap between neighbours
        // adds up to 30.
        outRect.left = column * hSpace / span
        outRect.right = hSpace - (column + 1) * hSpace / span
        // Only items past the first row get a top gap; the first span positions sit flush with the
        // top.
        outRect.top = if (position >= span) vSpace else 0
    }

    companion object {
        /**
         * Rounds by adding 0.5 before truncating; for example, 3 dp at density 2.5 is 7.5 + 0.5,
         * giving 8 px.
         */
        @JvmStatic
        fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
