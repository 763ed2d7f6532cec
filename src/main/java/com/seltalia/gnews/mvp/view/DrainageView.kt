/*
 * View contract for user task, profile and StationDrainageBean data; showMyInfo and showDrainage
 * accept null values.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.StationDrainageBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean

interface DrainageView : BaseView {
    fun showUserTask(userTask: UserTaskMsgBean)
    fun showMyInfo(myInfo: MyInfo?)
    fun hideProgress()
    fun showDrainage(drainage: StationDrainageBean?)
}
