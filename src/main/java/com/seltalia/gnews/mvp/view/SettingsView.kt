/*
 * View callbacks for loaded DrawcashBean data and a successful user edit.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.DrawcashBean

interface SettingsView : BaseView {
    fun getUserTaskMsgSuc(drawcashBean: DrawcashBean)
    fun editUserMsgSuc()
}
