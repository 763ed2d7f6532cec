/*
 * Fetches home-screen data for a HomeView through RequestManager, with each method building one
 * request and reporting through a BaseSubscriber. Each callback first returns when isViewDetached
 * is true and then hides the loading indicator. The user task, main video and marquee loads each
 * map a 200 status to a show call, any other status to a toast, and a failure to a view method
 * that differs per load. loadUser, reportDeviceInfo and loadUserTask form a chain: a successful
 * visitor login with a non-null user saves that user and sends device details, and a 200 answer to
 * that report then loads the user task.
 */
package com.seltalia.gnews.presenter

import android.text.TextUtils
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.config.DeviceInfo
import com.seltalia.gnews.manager.ShumeiManager
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.view.HomeView
import com.seltalia.gnews.utils.DeviceUuidFactory
import com.seltalia.gnews.utils.ScreenMetrics
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class HomePresenter : BasePresenter<HomeView>() {

    /**
     * Unlike the other loads, this one does not call showLoading, yet every callback still hides
     * the indicator. A failure is passed to the view through onRefreshFail rather than shown as a
     * toast.
     */
    fun loadUserTask() {
        RequestManager.getInstance(app).call(loanService.hallBaseMsg,
            object : BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                    view.onRefreshFail()
                }

                override fun onNext(t: BaseResponse<UserTaskMsgBean>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        view.showUserTask(t.data)
                    }
                }
            })
    }

    /**
     * A network failure leads to onHomeEmpty, while a non-200 status only shows the server
     * message, so the empty state is reached only through onFailure.
     */
    fun loadMainVideo() {
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.homeNewsMiniMsg,
            object : BaseSubscriber<BaseResponse<MainVideoMsgBean>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                    view.onHomeEmpty()
                }

                override fun onNext(t: BaseResponse<MainVideoMsgBean>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        view.showMainVideo(t.data)
                    }
                }
            })
    }

    /**
     * On failure the view only gets onRefreshDone, so refreshing ends with no new marquee data and
     * no toast.
     */
    fun loadHomeMarquee() {
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.homeRunningMsg,
            object : BaseSubscriber<BaseResponse<HomeRuningMsgBean>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                    view.onRefreshDone()
                }

                override fun onNext(t: BaseResponse<HomeRuningMsgBean>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        view.showHomeRunningMsg(t.data)
                    }
                }
            })
    }

    /**
     * Builds the device report from DeviceInfo, the device UUID, the ShumeiManager id and the
     * screen size, then posts it with saveTerminalInfo.
     */
    fun reportDeviceInfo() {
        view.showLoading("")
        val params: MutableMap<String, Any> = HashMap()
        val deviceInfo = DeviceInfo.getInstance()
        val mac = deviceInfo.getMacAddress()
        // The MAC address is sent twice: for a value such as aa:bb:cc:dd:ee:ff, mac holds
        // aabbccddeeff with every colon removed, and mac1 keeps the value as given.
        params["mac"] = mac.replace(":", "")
        params["mac1"] = mac
        params["androidid"] = deviceInfo.getAndroidId(null)
        params["imei"] = deviceInfo.getImei()
        // The oaid key is left out of the map when WenshuApplication.oaid is null or empty, rather
        // than being sent blank.
        if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
            params["oaid"] = WenshuApplication.oaid
        }
        // isHarmonyOs chooses between the two os strings, android-HarmonyOS or plain android.
        params["os"] =
            if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        params["model"] = deviceInfo.getModel()
        params["uuid"] = DeviceUuidFactory().deviceUuid
        params["osversion"] = deviceInfo.getOsVersion()
        params["appversion"] = deviceInfo.getAppVersion()
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        params["widthPixels"] =
            ScreenMetrics.getInstance(WenshuApplication.getContext()).widthPixels
        params["heightPixels"] =
            ScreenMetrics.getInstance(WenshuApplication.getContext()).heightPixels
        RequestManager.getInstance(app)
            .call(loanService.saveTerminalInfo(params),
                object : BaseSubscriber<BaseResponse<Any?>>() {
                    override fun onFinish() {
                        if(isViewDetached)return
                        view.hideLoading()
                    }

                    override fun onFailure(e: Throwable) {
                        if(isViewDetached)return
                        view.hideLoading()
                    }

                    // Errors and non-200 statuses end the chain silently here. Only a 200 status
                    // goes on to loadUserTask, so the task data is requested only after the device
                    // report has been accepted.
                    override fun onNext(t: BaseResponse<Any?>) {
                        if(isViewDetached)return
                        view.hideLoading()
                        val status = t.status
                        if (status == 200) {
                            loadUserTask()
                        }
                    }
                })
    }


    /**
     * Performs a visitor login keyed by the ShumeiManager id and the device UUID as a string. No
     * loading indicator is shown before the call.
     */
    fun loadUser() {
        val params: MutableMap<String, Any> = HashMap()
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        RequestManager.getInstance(app).call(loanService.visitorLogin(params),
            object : BaseSubscriber<BaseResponse<UserBean?>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onNext(t: BaseResponse<UserBean?>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    val user = t.data
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        // A 200 status with null data does nothing more, so reportDeviceInfo runs
                        // only after the user has been saved through UserManager.
                        if (user != null) {
                            UserManager.getInstance().saveUserInfo(user)
                            reportDeviceInfo()
                        }
                    }
                }
            })
    }


}
