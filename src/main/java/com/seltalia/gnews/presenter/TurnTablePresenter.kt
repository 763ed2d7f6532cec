/*
 * Each method sends one request through RequestManager and reports into TurnView, ignoring answers
 * that arrive after the view is detached. getTurnTable is the hub: claiming a bottom reward and
 * the guest login both call it again on success, so the turntable redraws with fresh counts.
 * getUserTaskMsg stays silent on refusal and failure. The other calls toast the server's message
 * or the error.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.ShumeiManager
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.TurnBean
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.view.TurnView
import com.seltalia.gnews.utils.DeviceUuidFactory
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the turntable: spins left, next round and 7-day progress (getTurnMsg), the bottom
 * rewards (addTurnToOtherMsg), the task/ad settings and a guest login when there is no user.
 */
class TurnTablePresenter : BasePresenter<TurnView>() {

    /**
     * Loads the turntable state for the "android" platform. A 200 with data redraws the turntable;
     * anything else only shows a toast.
     */
    fun getTurnTable() {
        val params = HashMap<String, Any>()
        params["os"] = "android"
        RequestManager.getInstance(app).call(loanService.getTurnMsg(params),
            object : BaseSubscriber<BaseResponse<TurnBean>>() {
                override fun onNext(baseResponse: BaseResponse<TurnBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showTurn(data)
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }

    /** Claims the bottom reward [key] (a bottom item's toOtherKey), then reloads the turntable. */
    fun getBottomReward(key: String) {
        val params = HashMap<String, Any>()
        params["toOtherKey"] = key
        RequestManager.getInstance(app).call(loanService.addTurnToOther(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) return
                    // The message is shown on success and refusal alike, but it is skipped when
                    // null or empty, so a silent 200 shows nothing.
                    if (!baseResponse.message.isNullOrEmpty()) {
                        view.showToast(baseResponse.message)
                    }
                    // The reload runs after the toast, whatever the message was, and only on
                    // status 200.
                    if (baseResponse.status == 200) {
                        getTurnTable()
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Loads the task and ad settings for the turntable page. The view hears only about a 200 that
     * carries data.
     */
    fun getUserTaskMsg() {
        RequestManager.getInstance(app).call(loanService.getHallBaseMsg(),
            object : BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserTaskMsgBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showUserTaskTurn(data)
                    }
                }

                // Errors are swallowed: no toast is shown, and the view keeps what it already
                // displays.
                override fun onFailure(e: Throwable) {
                }

                override fun onFinish() {
                }
            })
    }

    /** Guest login for a device without a user, then [getTurnTable]. */
    fun login() {
        val params = HashMap<String, Any>()
        // The guest is identified by the same two device keys as in the tasks tab: the
        // ShumeiManager id and a DeviceUuidFactory UUID string.
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        RequestManager.getInstance(app).call(loanService.visitorLogin(params),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        // The user is saved before the reload, so a refused or failed guest login
                        // never fetches the turntable.
                        UserManager.getInstance().saveUserInfo(data)
                        getTurnTable()
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }
}
