/*
 * Fetches sign-in information for a SignView. It shows a loading indicator with empty text, then
 * forwards data only on status 200 and toasts anything else. Every callback first returns when the
 * view is detached.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.SignMsgBean
import com.seltalia.gnews.mvp.view.SignView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class SignPresenter : BasePresenter<SignView>() {
    /**
     * 加载签到信息
     */
    fun loadSignMsg() {
        // The indicator text is empty. onFinish, onFailure and onNext all hide it again.
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.getSignMsg(), object : BaseSubscriber<BaseResponse<SignMsgBean>>() {
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onFailure(e: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                // A null throwable still produces a toast, using a fixed fallback text instead of
                // an error message.
                if (e != null) {
                    view.showToast(e.message)
                } else {
                    view.showToast("无报错信息！")
                }

            }

            override fun onNext(baseResponse: BaseResponse<SignMsgBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message: String = baseResponse.message
                // Only 200 reaches showSignMsg; any other status shows the server's message.
                if (status == 200) {
                    view.showSignMsg(baseResponse.data)
                } else {
                    view.showToast(message)
                }
            }

        })
    }
}
