/*
 * BaseView extension that receives a non-null SignMsgBean.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.SignMsgBean

interface SignView : BaseView {
    fun showSignMsg(signMsg: SignMsgBean)
}
