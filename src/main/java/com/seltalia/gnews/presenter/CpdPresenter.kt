/*
 * loadTasks reads the grid from the backend and hands it to showCpd, or hides loading and shows a
 * toast. uploadIp posts the device ids and account to the partner through CpdApi and parses the
 * raw JSON into SydCpdListBean. It hands non-empty materials to showCpdModel and everything else
 * to onCpdEmpty. reportUrl pings a tracker address and only logs failures. Every callback that
 * touches the view returns early once it is detached.
 */
package com.seltalia.gnews.presenter

import com.google.gson.JsonObject
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.config.DeviceInfo
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.CpdBean
import com.seltalia.gnews.mvp.model.SydCpdListBean
import com.seltalia.gnews.mvp.view.CpdView
import com.seltalia.gnews.network.CpdApi
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import lib.common.base.tools.json.JsonUtils
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Presenter of the CPD (download an app) task grid: the task counts and coins from the backend,
 * the partner's app materials (CpdApi) and the partner's tracker pings.
 */
class CpdPresenter : BasePresenter<CpdView>() {

    /** How many tasks of each source the grid offers, and their coins (getCPDBaseMsg). */
    fun loadTasks() {
        val params = HashMap<String, Any>()
        params["os"] = "android"
        RequestManager.getInstance(app).call(loanService.getCpdBaseMsg(params),
            object : BaseSubscriber<BaseResponse<CpdBean>>() {
                override fun onNext(baseResponse: BaseResponse<CpdBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    // On success this presenter does not call hideLoading; only the error paths
                    // do.
                    if (baseResponse.status == 200 && data != null) {
                        view.showCpd(data)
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
                }
            })
    }

    /**
     * Asks the CPD partner for app materials for this device (its public [ip] and ids) and account
     * (account_id, as the coral request names it; the partner credits the account's tasks). Materials
     * go to [CpdView.showCpdModel]; none, or a failed request, to [CpdView.onCpdEmpty].
     */
    fun uploadIp(ip: String?) {
        val device = DeviceInfo.getInstance()
        val params = HashMap<String, Any>()
        // A null ip is sent as an empty string, so the key is always present.
        params["ip"] = ip ?: ""
        params["os"] = "android"
        params["osversion"] = device.getOsVersion()
        params["model"] = device.getModel()
        params["androidid"] = device.getAndroidId(null)
        params["imei"] = device.getImei()
        params["oaid"] = WenshuApplication.oaid ?: ""
        // Like ip, oaid and account_id fall back to an empty string when null.
        params["account_id"] = UserManager.getInstance().getUserId() ?: ""
        // The map goes as a JSON body, not as form fields, with an explicit UTF-8 JSON media type.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(params))
        // "" posts to the API's base address (the partner's detail endpoint).
        RequestManager.getInstance(app).call(CpdApi.CpdApiHolder.getInstance().postCpdDetail("", body),
            object : BaseSubscriber<JsonObject>() {
                override fun onNext(json: JsonObject) {
                    if (isViewDetached) return
                    // The answer is turned back into a string and parsed into SydCpdListBean; a
                    // malformed answer is caught and treated as no data.
                    val data = try {
                        JsonUtils.fromJson(json.toString(), SydCpdListBean::class.java)?.data
                    } catch (e: Exception) {
                        null
                    }
                    // isNullOrEmpty covers a null data, a null list and an empty list; e.g.
                    // materials [] goes to onCpdEmpty.
                    if (data?.materials.isNullOrEmpty()) {
                        view.onCpdEmpty()
                    } else {
                        // data is non-null here, because a null data gives null materials and
                        // takes the other branch.
                        view.showCpdModel(data!!)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    // A network failure looks the same to the view as an empty answer.
                    view.onCpdEmpty()
                }

                override fun onFinish() {
                }
            })
    }

    /** Pings a tracker address of a material (show, click, download, install, activation). */
    fun reportUrl(url: String?) {
        // A material without this tracker gives null or empty, and then nothing is sent.
        if (url.isNullOrEmpty()) return
        RequestManager.getInstance(app).call(CpdApi.CpdApiHolder.getInstance().getCpdDetail(url),
            object : BaseSubscriber<JsonObject>() {
                // Success is ignored and the view is never touched, so no detach check is needed.
                override fun onNext(json: JsonObject) {
                }

                override fun onFailure(e: Throwable) {
                    LogUtil.error("CpdPresenter", "tracker $url: " + e.message)
                }

                override fun onFinish() {
                }
            })
    }
}
