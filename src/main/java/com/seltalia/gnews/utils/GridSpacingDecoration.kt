package com.seltalia.gnews.utils

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of [spanCount] columns: [hSpacing] dp between columns and [vSpacing] dp
 * between rows, none on the outer edges.
 */
class GridSpacingDecoration(
    private val spanCount: Int,
    private val hSpacing: Float,
    private val vSpacing: Float
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val metrics = view.resources.displayMetrics
        val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hSpacing, metrics).toInt()
        val v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vSpacing, metrics).toInt()
        val span = if (spanCount < 1) 1 else spanCount
        val column = position % span
        outRect.left = column * h / span
        outRect.right = h - (column + 1) * h / span
        outRect.top = if (position >= span) v else 0
    }
}
