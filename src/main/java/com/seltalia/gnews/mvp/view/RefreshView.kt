/*
 * BaseView extension with a single showRefresh signal.
 */
package com.seltalia.gnews.mvp.view

interface RefreshView : BaseView {
    fun showRefresh()
}
