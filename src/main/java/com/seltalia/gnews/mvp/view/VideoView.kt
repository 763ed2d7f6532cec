/*
 * View callbacks for running messages and main video data, plus refresh-done and load-end signals.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean

interface VideoView : BaseView {
    fun showHomeRunningMsg(runningMsg: HomeRuningMsgBean)
    fun onRefreshDone()
    fun onLoadEnd()
    fun showMainVideoMsg(mainVideoMsg: MainVideoMsgBean)
}
