/*
 * Turns one download-task stage into reports. The event name picks the report type and the stage's
 * tracker url list. Only the first url is requested, off the main thread, and its answer is
 * ignored.
 */
package com.seltalia.gnews.ad.download

import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.mvp.model.SydCpdListBean
import com.seltalia.gnews.network.CpdApi
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengReporter
import rx.schedulers.Schedulers

/**
 * CPD tracker for SYD download tasks: each stage ([event], e.g. "SYD_CMT_IMP_SHOW") is sent as an
 * analytics event, as ad telemetry and to the partner's tracker url for that stage. A task without
 * tracker urls reports nothing.
 */
class CpdTracker {
    fun track(trackerBean: SydCpdListBean.DataBean.MaterialsBean.TrackerBean?, event: String) {
        val tracker = trackerBean ?: return
        // The event must match a constant named EVENT_TYPE_ plus the event, for example
        // EVENT_TYPE_SYD_CMT_IMP_SHOW. This lookup runs before any report is sent.
        val type = AdReportManager.EventType.valueOf("EVENT_TYPE_$event")
        UmengReporter.report(WenshuApplication.getContext(), type.name)
        AdReportManager.report("", System.currentTimeMillis(), "", "", type.value)
        val urls = when (event) {
            "SYD_CMT_IMP_SHOW" -> tracker.show
            "SYD_CMT_IMP_CLICK" -> tracker.clikc
            "SYD_CMT_IMP_DOWNLOAD_START" -> tracker.download_start
            "SYD_CMT_IMP_DOWNLOAD_SUCCESS" -> tracker.download_finish
            "SYD_CMT_IMP_INSTALL_START" -> tracker.install_start
            "SYD_CMT_IMP_INSTALL_FINISH" -> tracker.install_finish
            "SYD_CMT_IMP_ACTIVATION" -> tracker.activation
            else -> null
        }
        // An unlisted event, or a stage with no url, still has the two reports above sent; only
        // the url request is skipped.
        val url = urls?.firstOrNull() ?: return
        LogUtil.d("CPD -> $event")
        // The request is started and not kept, so nothing can cancel it, and a failure is only
        // logged.
        CpdApi.CpdApiHolder.getInstance().getCpdDetail(url)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { e -> LogUtil.error("CpdTracker", "$event tracker failed: $e") })
    }
}
