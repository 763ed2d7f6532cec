/*
 * Drives a BannerView from network calls: each method builds a parameter map, hands a service call
 * and a BaseSubscriber to RequestManager, and passes the outcome to the view. Every callback first
 * returns when isViewDetached is true, so a response that arrives after the view is gone touches
 * nothing. Status 200 is the only value treated as success. login is the only method that chains
 * others: after a 200 response carrying a user, it saves that user and only then starts
 * uploadDeviceInfo and loadMyInfo.
 */
package com.seltalia.gnews.presenter

import android.text.TextUtils
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.config.DeviceInfo
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.ShumeiManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BannerBean
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.view.BannerView
import com.seltalia.gnews.utils.DeviceUuidFactory
import com.seltalia.gnews.utils.ScreenMetrics
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import java.util.UUID

open class MyPresenter : BasePresenter<BannerView>() {

    //数据加载
    fun loadUserTaskMsg() {
        // Takes no parameters. A non-200 status is dropped with no message, and failure and finish
        // both only hide the loading indicator.
        RequestManager.getInstance(app).call(loanService.getHallBaseMsg(), object :
            BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {
            override fun onNext(baseResponse: BaseResponse<UserTaskMsgBean>) {
                if (isViewDetached) return
                if (baseResponse.status == 200) {
                    view.showUserTask(baseResponse.data)
                }
            }

            override fun onFailure(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

        })
    }


    fun loadMyInfo(){
        val params = HashMap<String, Any>()
        params["os"] = "android"

        // A failed request and a non-200 status both end in showProgress plus a toast, so the view
        // gets the same signal for a network error and a server refusal. Only status 200 reaches
        // showMyInfo.
        RequestManager.getInstance(app).call(loanService.getAutoUserHallBaseMsg(params), object : BaseSubscriber<BaseResponse<MyInfo>>(){
            override fun onFailure(throwable: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(throwable!!.message)
                view.showProgress()//加载失败
            }

            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<MyInfo>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message: String = baseResponse.message
                if (status == 200) {
                    view.showMyInfo(baseResponse.data)
                } else {
                    view.showProgress()//加载失败
                    view.showToast(message)
                }
            }

        })

    }


    fun loadBanner(){
        val params = HashMap<String, Any>()
        params["os"] = "android"
        // Unlike the other requests, this map also carries isShowYwhzGame set to true.
        params["isShowYwhzGame"] = true
        RequestManager.getInstance(app).call(loanService.getMyHotActivity(params), object : BaseSubscriber<BaseResponse<BannerBean>>(){
            // Failure and finish only check detachment, so a failed banner load changes nothing on
            // screen.
            override fun onFailure(e: Throwable) {

                if (isViewDetached) return
            }

            override fun onFinish() {
                if (isViewDetached) return
            }

            override fun onNext(baseResponse: BaseResponse<BannerBean>) {
                if(isViewDetached)return
                val data = baseResponse.data
                // The status is not checked here. Any response with non-null data reaches
                // showBanner, and null data is skipped whatever the status.
                if (data != null) {
                    view.showBanner(data)
                }

            }

        })
    }

    fun uploadDeviceInfo(){
        val params = HashMap<String,Any>()
        val config = DeviceInfo.getInstance()
        // The MAC is sent twice: under "mac" with colons stripped (00:11:22:33:44:55 becomes
        // 001122334455) and under "mac1" exactly as returned.
        var mac = config.getMacAddress()
        params["mac"] = mac.replace(":", "")
        params["mac1"] = mac
        params["androidid"] = config.getAndroidId(null)
        params["imei"] = config.getImei()
        // The oaid key is added only when the value is non-empty, so the server sees no key at all
        // rather than an empty one.
        if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
            params["oaid"] = WenshuApplication.oaid
        }
        // HarmonyOS devices report the os as "android-HarmonyOS". Every other device reports
        // "android".
        params["os"] = if (config.isHarmonyOs) "android-HarmonyOS" else "android"
        params["model"] = config.getModel()
        val uuid: UUID = DeviceUuidFactory().deviceUuid
        // The UUID object itself goes into the map, whereas login sends the same UUID through
        // toString().
        params["uuid"] = uuid
        params["osversion"] = config.getOsVersion()
        params["appversion"] = config.getAppVersion()

        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        params["widthPixels"] = ScreenMetrics.getInstance(WenshuApplication.getContext()).widthPixels
        params["heightPixels"] = ScreenMetrics.getInstance(WenshuApplication.getContext()).heightPixels
        // The response is ignored. All three callbacks only check detachment, so neither success
        // nor failure shows anything.
        RequestManager.getInstance(app).call(loanService.saveTerminalInfo(params), object : BaseSubscriber<BaseResponse<Any>>(){
            override fun onFailure(e: Throwable) {
                if (isViewDetached) return
            }

            override fun onFinish() {
                if (isViewDetached) return
            }
            override fun onNext(baseResponse: BaseResponse<Any>) {
                if (isViewDetached) return
            }
        })
    }

    fun login() {
        val params = HashMap<String, Any>()
        params.put("shumeiId", ShumeiManager.getInstance().shumeiDeviceId);
        // The visitor is identified by the Shumei device id and the device UUID string.
        params.put("device", DeviceUuidFactory().deviceUuid.toString());
        RequestManager.getInstance(app).call(loanService.visitorLogin(params), object : BaseSubscriber<BaseResponse<UserBean>>() {
            override fun onNext(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                // A non-200 status shows the server message. A 200 with null data does nothing at
                // all.
                if (status != 200) {
                    //登录失败
                    view.showToast(message)
                } else {
                    if (data != null) {
                        // The user is saved before the device upload and the profile load are
                        // started, and both of those calls run only on this success path.
                        UserManager.getInstance().saveUserInfo(data)
                        //保存设备信息
                        uploadDeviceInfo()
                        loadMyInfo()
                    }
                }
            }

            // Both callbacks are empty, so a failed login shows nothing and does not touch the
            // loading indicator.
            override fun onFinish() {

            }

            override fun onFailure(e: Throwable) {

            }


        })
    }
}
