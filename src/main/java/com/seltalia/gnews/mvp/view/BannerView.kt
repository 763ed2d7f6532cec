/*
 * View contract for banner, user task and profile data, plus a progress signal, on top of
 * BaseView.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.BannerBean
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.UserTaskMsgBean

interface BannerView : BaseView {
    fun showBanner(banner: BannerBean?)
    fun showUserTask(userTask: UserTaskMsgBean)
    fun showProgress()
    fun showMyInfo(myInfo: MyInfo?)
}
