/*
 * Each public method builds a parameter map, sends it through RequestManager and reports into
 * DrainageView, and drops every callback once the view is detached. The guest login saves the user
 * and then chains into loadMyInfo. A successful drainage status report also calls loadMyInfo, so
 * the panel refreshes after either one. requestDrainage lets the view start the download only
 * after the server has accepted status "2". The settings call stays silent when the server refuses
 * and only closes the refresh on an error.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.ShumeiManager
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.StationDrainageBean
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.view.DrainageView
import com.seltalia.gnews.utils.DeviceUuidFactory
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the tasks tab: the user panel with the task list, the task/ad settings, a guest
 * login when there is no user yet, and the app-download ("drainage") task's status.
 * A failed load ends in [DrainageView.hideProgress], which closes the pull-to-refresh.
 */
class TasksPresenter : BasePresenter<DrainageView>() {

    /** Balance, sign-in week and task list (getAutoUserHallBaseMsg/v6). */
    fun loadMyInfo() {
        val params = HashMap<String, Any>()
        // The platform is always sent as "android".
        params["os"] = "android"
        RequestManager.getInstance(app).call(loanService.getAutoUserHallBaseMsgV6(params),
            object : BaseSubscriber<BaseResponse<MyInfo>>() {
                override fun onNext(baseResponse: BaseResponse<MyInfo>) {
                    if (isViewDetached) return
                    // Unlike the other loads, only the status is checked here, and
                    // baseResponse.data goes to the view as it is, possibly null.
                    if (baseResponse.status == 200) {
                        view.showMyInfo(baseResponse.data)
                    } else {
                        view.hideProgress()
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.hideProgress()
                    view.showToast(e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    /** Guest login for a device without a user, then [loadMyInfo]. */
    fun loginAndLoadMyInfo() {
        val params = HashMap<String, Any>()
        // The guest is identified by two device keys: the device id held by ShumeiManager and a
        // UUID from DeviceUuidFactory, sent as a string.
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        RequestManager.getInstance(app).call(loanService.visitorLogin(params),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    // loadMyInfo is reached only on a 200 that carries a user, and only after that
                    // user is saved. A refused guest login never loads the panel.
                    if (baseResponse.status == 200 && data != null) {
                        UserManager.getInstance().saveUserInfo(data)
                        loadMyInfo()
                    } else {
                        view.hideProgress()
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    // A network failure only closes the pull-to-refresh and shows no toast, unlike
                    // a refusal.
                    view.hideProgress()
                }

                override fun onFinish() {
                }
            })
    }

    /** Task and ad settings (getHallBaseMsg). */
    fun loadUserTaskMsg() {
        RequestManager.getInstance(app).call(loanService.getHallBaseMsg(),
            object : BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserTaskMsgBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    // A refusal, or a 200 without data, is ignored silently, and the view keeps
                    // the settings it already had.
                    if (baseResponse.status == 200 && data != null) {
                        view.showUserTask(data)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.hideProgress()
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Starts the download task [key] of [carrierType] (status "2", downloading); once the server
     * took it, the view downloads [bean]'s app.
     */
    fun requestDrainage(carrierType: String, key: String, bean: StationDrainageBean?) {
        val params = HashMap<String, Any>()
        params["carrierType"] = carrierType
        params["key"] = key
        params["status"] = "2"
        RequestManager.getInstance(app).call(loanService.setStatusByCarrierType(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) return
                    if (baseResponse.status == 200) {
                        // [bean] is never sent to the server. It is handed back to the view,
                        // possibly null, only after the status change succeeded.
                        view.showDrainage(bean)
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

    /** Sets the status of download task [key] (e.g. "1": app tried, reward due). */
    fun reportDrainage(carrierType: String, status: String, key: String) {
        val params = HashMap<String, Any>()
        params["carrierType"] = carrierType
        params["status"] = status
        params["key"] = key
        RequestManager.getInstance(app).call(loanService.setStatusByCarrierType(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) return
                    if (baseResponse.status == 200) {
                        // Only a successful report reloads the user panel, so the panel reflects
                        // the new task status. Refusals and failures are dropped without any
                        // message.
                        loadMyInfo()
                    }
                }

                override fun onFailure(e: Throwable) {
                }

                override fun onFinish() {
                }
            })
    }
}
