package com.seltalia.gnews.utils

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] px between the items of a list or grid with [spanCount] columns: no gap on
 * the outer edges, the columns share the horizontal gaps equally, and every row after the first
 * keeps [space] above it. A one-column list (spanCount 1) gets only the gaps between rows.
 */
class SpaceItemDecoration(private val spanCount: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val span = if (spanCount < 1) 1 else spanCount
        val column = position % span
        outRect.left = column * space / span
        outRect.right = space - (column + 1) * space / span
        outRect.top = if (position >= span) space else 0
    }

    companion object {
        @JvmStatic
        fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
