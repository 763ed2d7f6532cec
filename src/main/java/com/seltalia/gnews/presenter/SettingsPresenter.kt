/*
 * Handles two settings actions for a SettingsView: binding a WeChat account, and loading the
 * user's coin figures for withdrawal. Both send their request through RequestManager with a
 * BaseSubscriber. Its callbacks return when the view is detached and hide loading on finish and
 * failure. They toast the exception message on failure, or the server message when the status is
 * not 200.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.DrawcashBean
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.view.SettingsView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class SettingsPresenter : BasePresenter<SettingsView>() {
    //微信绑定
    fun bindOpenId(openId: String,wxInfo:String) {
        val params = HashMap<String, Any>()
        // The request sends type "OPENID" with wxInfo as its value.
        params["type"] = "OPENID"
        params["value"] = wxInfo
        RequestManager.getInstance(app).call(loanService.bindingWechat(params),object : BaseSubscriber<BaseResponse<UserBean>>(){
            override fun onFailure(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                if (status != 200) {
                    view.showToast(message)
                } else {
                    // On status 200, null data skips both saving the user and editUserMsgSuc, so
                    // the view receives no success callback.
                    baseResponse.data?.let {
                        UserManager.getInstance().saveUserInfo(it)
                        view.editUserMsgSuc()
                    }
                }
            }
        })
    }


    //提现
    fun loadDrawcash(){
       // Loading is shown before the request starts, giving the hideLoading calls in onFinish and
       // onFailure something to clear.
       view.showLoading("加载中...")
        RequestManager.getInstance(app).call(loanService.getUserCoinMsg(),object : BaseSubscriber<BaseResponse<DrawcashBean>>(){
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }
            override fun onFailure(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onNext(baseResponse: BaseResponse<DrawcashBean>) {
                if (isViewDetached) return

                val status = baseResponse.status
                val message = baseResponse.message
                if (status != 200) {
                    //异常处理
                    view.showToast(message)
                } else {
                    // On status 200 the data is passed through unchecked and may be null.
                    view.getUserTaskMsgSuc(baseResponse.data)
                }
            }
        })

    }
}
