/*
 * View callbacks for TurnBean and UserTaskMsgBean data, both non-null.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.TurnBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean

interface TurnView : BaseView {
    fun showTurn(turn: TurnBean)
    fun showUserTaskTurn(userTask: UserTaskMsgBean)
}
