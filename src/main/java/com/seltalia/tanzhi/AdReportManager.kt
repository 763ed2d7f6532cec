/*
 * Each report builds a string-keyed map and replaces every null argument with "", so the backend
 * always gets every key. send() then logs the map and subscribes to the matching ApiService call
 * on the IO scheduler. Nothing waits for a result: success is ignored and failures are only
 * logged, so reports can be made from any thread. CPD stage reports never reach the network. The
 * API service is built on first use and shared by all reports.
 */
package com.seltalia.tanzhi

import com.seltalia.gnews.network.ApiService
import com.seltalia.gnews.utils.LogUtil
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Ad telemetry. Ad events (6 request, 0 loaded, 1 load fail, 3 show, 2 click, 4 first click,
 * 5 close, 7 show fail) go to the backend's ad-call statistics, load results to its preload
 * status; the CPD stage events are only logged. Sending is fire-and-forget: a failed report is
 * logged and dropped.
 */
object AdReportManager {

    private const val TAG = "AdReportManager"

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reports build the service only
     * once.
     */
    private val api: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }

    /**
     * Stages of the Coral ("SH") and SYD CPD download tasks. [value] is the stage as reported.
     */
    enum class EventType {
        /**
         * Three SH groups share the same fifteen stages: the plain names, then the MY_PAGE and
         * WITHDRAW_PAGE copies. The SYD group has seven.
         */
        EVENT_TYPE_SH_CMT_IMP_REQUEST,
        EVENT_TYPE_SH_CMT_IMP_SHOW,
        EVENT_TYPE_SH_CMT_IMP_CLICK,
        EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_START,
        EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_SUCCESS,
        EVENT_TYPE_SH_CMT_IMP_INSTALL_FINISH,
        EVENT_TYPE_SH_CMT_IMP_ACTIVATION,
        EVENT_TYPE_SH_CMT_IMP_FAIL,
        EVENT_TYPE_SH_CMT_IMP_LISTFAIL,
        EVENT_TYPE_SH_CMT_IMP_H5,
        EVENT_TYPE_SH_CMT_IMP_REQUEST_SUC,
        EVENT_TYPE_SH_CMT_IMP_REQUEST_LIST_NULL,
        EVENT_TYPE_SH_CMT_IMP_REQUEST_REPEAT,
        EVENT_TYPE_SH_CMT_IMP_TASK_AVAILABLE,
        EVENT_TYPE_SH_CMT_IMP_TASK_NOT_AVAILABLE,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_SHOW,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_CLICK,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_START,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_SUCCESS,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_INSTALL_FINISH,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_ACTIVATION,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_FAIL,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_LISTFAIL,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_H5,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_SUC,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_LIST_NULL,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_REPEAT,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_AVAILABLE,
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_NOT_AVAILABLE,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_SHOW,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_CLICK,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_START,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_SUCCESS,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_INSTALL_FINISH,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_ACTIVATION,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_FAIL,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_LISTFAIL,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_H5,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_SUC,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_LIST_NULL,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_REPEAT,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_AVAILABLE,
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_NOT_AVAILABLE,
        EVENT_TYPE_SYD_CMT_IMP_SHOW,
        EVENT_TYPE_SYD_CMT_IMP_CLICK,
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START,
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS,
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_START,
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH,
        EVENT_TYPE_SYD_CMT_IMP_ACTIVATION;

        /**
         * value drops the "EVENT_TYPE_" prefix; for example, EVENT_TYPE_SYD_CMT_IMP_CLICK reports
         * as "SYD_CMT_IMP_CLICK".
         */
        val value: String
            get() = name.removePrefix("EVENT_TYPE_")
    }

    /**
     * One ad event of the interstitial managers. [channel] is the report channel ("1"), [scene]
     * the carrier or scene the ad was asked for, [errWhere]/[errCode]/[errMsg] are empty unless
     * something failed.
     */
    fun reportAdEvent(
        channel: String, event: String, adCode: String?, adId: String?, ecpm: String?, adSource: String?,
        time: Long, scene: String?, errWhere: String?, errCode: String?, errMsg: String?
    ) {
        // time is the only value that is not a string.
        val map = HashMap<String, Any>()
        map["channel"] = channel
        map["event"] = event
        map["adCode"] = adCode ?: ""
        map["adId"] = adId ?: ""
        map["ecpm"] = ecpm ?: ""
        map["adSource"] = adSource ?: ""
        map["time"] = time
        // The scene goes under the "carrierType" key, the same key reportEvent uses.
        map["carrierType"] = scene ?: ""
        map["errWhere"] = errWhere ?: ""
        map["errCode"] = errCode ?: ""
        map["errMsg"] = errMsg ?: ""
        // api.addAdCall(map) is evaluated here, before send() logs the map and subscribes.
        send("addAdCall", map, api.addAdCall(map))
    }

    /**
     * One ad event of the rewarded-video loaders: [source] is the mediation ("GROMORE"), [adType]
     * the ad type ("2" rewarded video), [extra] where a failure happened.
     */
    fun reportEvent(
        event: String, source: String, adType: String, adCode: String?, adId: String?, ecpm: String?,
        adSource: String?, errCode: String?, errMsg: String?, time: Long, carrierType: String?, extra: String?
    ) {
        // Goes to the same endpoint as reportAdEvent, with source and adType in place of channel.
        val map = HashMap<String, Any>()
        map["event"] = event
        map["source"] = source
        map["adType"] = adType
        map["adCode"] = adCode ?: ""
        map["adId"] = adId ?: ""
        map["ecpm"] = ecpm ?: ""
        map["adSource"] = adSource ?: ""
        map["errCode"] = errCode ?: ""
        map["errMsg"] = errMsg ?: ""
        map["time"] = time
        map["carrierType"] = carrierType ?: ""
        // extra goes under "errWhere", the failure-location key that reportAdEvent also uses.
        map["errWhere"] = extra ?: ""
        send("addAdCall", map, api.addAdCall(map))
    }

    /**
     * One CPD task stage ([value] of an [EventType]); logged only.
     */
    fun report(type: String, time: Long, source: String, msg: String, value: String) {
        // Logged at debug level under TAG only; nothing is sent.
        LogUtil.d(TAG, "cpd type=$type time=$time source=$source msg=$msg value=$value")
    }

    /**
     * Result of one ad load: [ok] 1 loaded, 0 failed with [code] and [msg].
     */
    fun reportLoadResult(adType: String, ok: Int, code: String?, msg: String?) {
        val map = HashMap<String, Any>()
        map["adType"] = adType
        // status is sent as the Int itself, not as a string.
        map["status"] = ok
        map["code"] = code ?: ""
        map["msg"] = msg ?: ""
        send("reportAdPreloadStatus", map, api.reportAdPreloadStatus(map))
    }

    /**
     * Generic over the call's result type because the result is thrown away.
     */
    private fun <T> send(what: String, map: Map<String, Any>, call: Observable<T>) {
        // The map is logged before the request, so every attempt appears in the log, including
        // failed ones.
        LogUtil.d(TAG, "$what $map")
        // Without observeOn, both callbacks run on the IO scheduler. The error callback keeps
        // RxJava 1 from throwing OnErrorNotImplementedException when a request fails. The returned
        // Subscription is not kept, so a report cannot be cancelled.
        call.subscribeOn(Schedulers.io())
            .subscribe({ }, { e -> LogUtil.error(TAG, "$what failed: $e") })
    }
}
