/*
 * Click listener that passes its bound task bean to the adapter's shared task-click handling when
 * tapped.
 */
package com.seltalia.gnews.adapter

import android.view.View
import com.seltalia.gnews.mvp.model.MyInfo

internal class TaskButtonClickListener(
    private val bean: MyInfo.AutoListBean,
    private val adapter: AutoTaskAdapter,
    holder: AutoTaskAdapter.TaskViewHolder,
    position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The bean captured at construction decides which task is handled.
        adapter.handleTaskClick(bean)
    }
}
