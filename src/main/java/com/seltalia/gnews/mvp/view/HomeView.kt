/*
 * View contract that receives user task, main video and running-message data, plus empty,
 * refresh-done and refresh-failed signals.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean

interface HomeView : BaseView {
    fun showUserTask(userTask: UserTaskMsgBean)
    fun showMainVideo(mainVideo: MainVideoMsgBean)
    fun showHomeRunningMsg(runningMsg: HomeRuningMsgBean)
    fun onHomeEmpty()
    fun onRefreshDone()
    fun onRefreshFail()
}
