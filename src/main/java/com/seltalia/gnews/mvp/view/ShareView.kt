/*
 * View callbacks that receive a share title, content and URL, plus a done signal.
 */
package com.seltalia.gnews.mvp.view

interface ShareView : BaseView {
    fun showShareInfo(title: String, content: String, url: String)
    fun onShareDone()
}
