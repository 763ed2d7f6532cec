/*
 * Item click listener that sends its bound task bean to the adapter's shared task-click handler.
 */
package com.seltalia.gnews.adapter

import android.view.View
import com.seltalia.gnews.mvp.model.MyInfo

internal class TaskItemClickListener(
    private val bean: MyInfo.AutoListBean,
    private val adapter: AutoTaskAdapter,
    holder: AutoTaskAdapter.TaskViewHolder,
    position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Row taps follow the same handleTaskClick path as button taps.
        adapter.handleTaskClick(bean)
    }
}
