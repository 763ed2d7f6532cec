/*
 * Callback for a click on a child view inside a list row.
 */
package com.seltalia.gnews.adapter.listener

import android.view.View

interface OnItemChildClickListener {
    fun onItemChildClick(view: View?, position: Int)
}
