/*
 * Sends a feedback type and content to the server through RequestManager and reports the outcome
 * to a RefreshView. A loading indicator is shown before the call and hidden by whichever callback
 * runs. A status of 200 triggers showRefresh, while any other status or a failure shows a toast.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.view.RefreshView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

//反馈客户
class FeedbackPresenter : BasePresenter<RefreshView>() {
    /**
     * Both arguments go into the request map unchanged, and every callback returns early while
     * isViewDetached is true, so no view method runs on a detached view.
     */
    fun submitFeedback(type: String, content: String) {
        view.showLoading("")
        val params: MutableMap<String, Any> = HashMap()
        params["type"] = type
        params["content"] = content
        RequestManager.getInstance(app).call(loanService.submitFeedback(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        view.showRefresh()
                    }
                }
            })
    }
}
