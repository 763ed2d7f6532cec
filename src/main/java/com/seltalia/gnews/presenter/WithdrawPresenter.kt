/*
 * Fetches the withdrawal page: shows loading and sends loanService.getCashoutPageMsg through
 * RequestManager. On status 200 it passes the data to showWithdraw; otherwise it shows the server
 * message as a toast.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.WithdrawBean
import com.seltalia.gnews.mvp.view.WithdrawView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class WithdrawPresenter : BasePresenter<WithdrawView>() {

    fun requestWithdraw() {
        view.showLoading("")
        val requestManager = RequestManager.getInstance(app)
        requestManager.call(loanService.getCashoutPageMsg()
            , object : BaseSubscriber<BaseResponse<WithdrawBean>>() {

                // Throwable here is the network library's error type, not kotlin.Throwable; a
                // failure only hides loading.
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()

                }

                override fun onNext(t: BaseResponse<WithdrawBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    if (t.status != 200) {
                        view.showToast(t.message)
                    } else {
                        view.showWithdraw(t.data)
                    }
                }

                // Like the other callbacks, this returns early when isViewDetached is true.
                // hideLoading runs here too, so the indicator clears whichever callback fires.
                override fun onFinish() {
                    if (isViewDetached) return
                    view.hideLoading()

                }
            })
    }



}
