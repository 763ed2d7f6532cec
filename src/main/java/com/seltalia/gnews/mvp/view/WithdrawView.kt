/*
 * BaseView extension; WithdrawPresenter delivers the loaded WithdrawBean through showWithdraw.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.WithdrawBean

interface WithdrawView : BaseView {
    fun showWithdraw(withdraw: WithdrawBean)
}
