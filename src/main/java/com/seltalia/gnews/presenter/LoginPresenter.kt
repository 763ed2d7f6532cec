/*
 * Builds the request maps for three calls and sends each through RequestManager, whose
 * BaseSubscriber callbacks report back to the attached ShareView. sendCode only toasts whatever
 * the server answers. Both login paths share one private handler, which shows a loading indicator
 * first and hides it on refusal, on failure and in onFinish. Every callback checks isViewDetached
 * first, so an answer that arrives after the view has left is dropped.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.view.ShareView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import rx.Observable

/**
 * Login by mobile number and SMS code, or by WeChat. A successful login saves the user and ends
 * in [ShareView.onShareDone]; a refused one shows the server's message.
 */
class LoginPresenter : BasePresenter<ShareView>() {

    /** Sends the login code to [mobile]. */
    fun sendCode(mobile: String) {
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        RequestManager.getInstance(app).call(loanService.sendMobileCode(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) return
                    // The server's message is toasted whether the code was sent or refused,
                    // because no status is checked here.
                    view.showToast(baseResponse.message)
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }

    /** Mobile login; [wxOpenId] and [key] link a WeChat account when given (else ""). */
    fun login(mobile: String, code: String, wxOpenId: String, key: String) {
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["code"] = code
        params["wxOpenid"] = wxOpenId
        params["key"] = key
        login(loanService.mobileLogin(params))
    }

    /** WeChat login with the WeChat profile as JSON ([wxInfo], a WXInfo). */
    fun wxLogin(wxInfo: String, mobile: String, key: String) {
        val params = HashMap<String, Any>()
        params["wxInfo"] = wxInfo
        params["mobile"] = mobile
        params["key"] = key
        login(loanService.wechatLogin(params))
    }

    /**
     * Shared by [login] and [wxLogin]. Both responses decode to a UserBean, so one subscriber can
     * handle either observable.
     */
    private fun login(observable: Observable<BaseResponse<UserBean>>) {
        view.showLoading("")
        RequestManager.getInstance(app).call(observable, object : BaseSubscriber<BaseResponse<UserBean>>() {
            override fun onNext(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val data = baseResponse.data
                // Success needs status 200 and a non-null user. A 200 with no data falls into the
                // refusal branch and only shows the message.
                if (baseResponse.status == 200 && data != null) {
                    // The user is saved before the view is told, so anything onShareDone triggers
                    // can already read the stored login.
                    UserManager.getInstance().saveUserInfo(data)
                    view.onShareDone()
                } else {
                    view.hideLoading()
                    view.showToast(baseResponse.message)
                }
            }

            override fun onFailure(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }
        })
    }
}
