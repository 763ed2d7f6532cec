/*
 * Callback for a click on a whole list row, with its position.
 */
package com.seltalia.gnews.adapter.listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
