/*
 * Runs one chain of timed rounds at a time on the main looper: start resets everything and asks
 * the server for the page's networks, a successful answer schedules roundEnd after ROUND_MS, and
 * roundEnd reports the finished round and asks again. page, banner and subscription are the shared
 * state; page doubles as the stop flag, so each step first checks that it is nonzero and still the
 * page it began for.
 */
package com.seltalia.gnews.manager

import android.os.Handler
import android.os.Looper
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.CsjBannerBean
import com.seltalia.gnews.network.ApiService
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import rx.Subscription

/**
 * Timed banner rounds of a page (1 = news tab, 2 = article page). [start] asks the server which
 * banner networks run on the page (CsjBannerBean ylh/ks/csj) and starts a round; when a round ends
 * while the page is still shown, it reports the round (reportNetWorkRunningMsg) and starts the
 * next one. [stop] ends the rounds when the page is left; an unfinished round is not reported.
 * Main thread only.
 */
object CsjBannerManager {

    private const val TAG = "CsjBannerManager"

    /** Length of one banner round. */
    private const val ROUND_MS = 30_000L

    private val handler = Handler(Looper.getMainLooper())
    private val apiService: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }

    /** The page the rounds run for; 0 while stopped. */
    private var page = 0
    private var banner: CsjBannerBean? = null
    private var subscription: Subscription? = null

    /**
     * Order matters: the report uses the banner of the round just ended, before requestRound's
     * answer replaces it.
     */
    private val roundEnd = Runnable {
        reportRound()
        requestRound()
    }

    fun start(page: Int) {
        // Clearing first cancels a pending roundEnd and an unanswered request of the previous
        // page, so two chains never run at once.
        stop()
        this.page = page
        requestRound()
    }

    fun stop() {
        handler.removeCallbacks(roundEnd)
        subscription?.unsubscribe()
        subscription = null
        banner = null
        page = 0
    }

    private fun requestRound() {
        // Captured so an answer can be compared with the page current on arrival; stop already
        // unsubscribes the old request, and this catches any answer that still arrives for an
        // earlier page.
        val forPage = page
        if (forPage == 0) return
        val params = HashMap<String, Any>()
        params["page"] = forPage
        subscription = RequestManager.getInstance(WenshuApplication.getContext()).call(
            apiService.getNetworkRunningMsg(params),
            object : BaseSubscriber<BaseResponse<CsjBannerBean>>() {
                override fun onNext(t: BaseResponse<CsjBannerBean>) {
                    // A page that was stopped or restarted meanwhile keeps its own rounds.
                    if (page != forPage) return
                    // A non-200 answer, like a failure, schedules no roundEnd, so the rounds stop
                    // until start is called again.
                    if (t.status == 200) {
                        banner = t.data
                        // Removing first keeps a single pending roundEnd even if two answers
                        // arrive.
                        handler.removeCallbacks(roundEnd)
                        handler.postDelayed(roundEnd, ROUND_MS)
                    }
                }

                override fun onFailure(e: Throwable) {
                    LogUtil.error(TAG, "getNetworkRunningMsg: " + e.message)
                }

                override fun onFinish() {
                }
            })
    }

    private fun reportRound() {
        if (page == 0) return
        val params = HashMap<String, Any>()
        params["page"] = page
        // Networks the server did not name are left out of the report.
        banner?.ylh?.let { params["ylh"] = it }
        banner?.ks?.let { params["ks"] = it }
        banner?.csj?.let { params["csj"] = it }
        RequestManager.getInstance(WenshuApplication.getContext()).call(
            apiService.reportNetWorkRunningMsg(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                }

                override fun onFailure(e: Throwable) {
                    LogUtil.error(TAG, "reportNetWorkRunningMsg: " + e.message)
                }

                override fun onFinish() {
                }
            })
    }
}
