/*
 * Displays a web page in a BrowserLayout and ties a video reading reward to it. Each time a page
 * finishes loading with a new URL, the MD5 of that URL becomes `tid` and NewsWebPresenter is asked
 * for that page's status. `showMainVideoMsg` stores the reward flags from the status, then either
 * shows the floating red-packet box with a countdown or removes it. Tapping the box checks the
 * stored flags, then opens an award screen and marks the page to re-query on resume. The
 * mini-reward callback claims a reward and re-queries half a second later.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.manager.NewsTimeManager
import com.seltalia.gnews.manager.RedPacketManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.presenter.NewsWebPresenter
import com.seltalia.gnews.mvp.view.VideoView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.utils.CryptoUtils.MD5Util
import com.seltalia.library.widgets.BrowserLayout

/**
 * 视频web
 */
class VideoWebActivity : BaseActivity(), View.OnClickListener, VideoView {


    private val newsWebPresenter: NewsWebPresenter by lazy { NewsWebPresenter() }
    /**
     * Set whenever an award screen is opened and never cleared, so every later resume re-queries
     * status for the current `tid`.
     */
    private var shouldReloadOnResume = false
    private var coinCount = 0
    private var couponCount = 0
    private var showHigh = false
    private var toCreateReward = false
    /**
     * Overwritten by each status; the red box gets this minus one as its countdown, e.g. 30 gives
     * 29.
     */
    private var createRewardNeedTime = 30
    private var canRead = false
    private var canAddBigReward = false
    private var newsUrl = ""
    /**
     * MD5 of the last finished URL; empty until the first page finishes.
     */
    private var tid = ""

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)

        // A missing bundle and a missing key both leave the URL empty.
        newsUrl = bundle?.getString("NEWS_URL", "") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_web
    }

    override fun initView() {
        newsWebPresenter.attachView(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        findViewById<BrowserLayout>(R.id.browser_news).loadUrl(newsUrl)
        findViewById<BrowserLayout>(R.id.browser_news).getWebView()?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A second finish for the same URL sends no request; only a different URL updates
                // `tid` and queries its status.
                if (TextUtils.equals(tid, MD5Util.md5(url))) {
                    return
                }
                tid = MD5Util.md5(url)
                newsWebPresenter.loadVideoDetail(tid)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Keeps the default result, so the WebView handles every navigation itself.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_close -> {
                finish()
            }
            R.id.iv_back -> {
                // Back steps through web history first and closes only when none is left; the
                // close button always finishes.
                if (findViewById<BrowserLayout>(R.id.browser_news).canGoBack()) {
                    findViewById<BrowserLayout>(R.id.browser_news).goBack()
                } else {
                    finish()
                }
            }
        }
    }

    override fun isSwipeBackEnabled() = true

    override fun onDestroy() {
        super.onDestroy()
        findViewById<BrowserLayout>(R.id.browser_news).destroy()
        newsWebPresenter.detachView()
    }

    override fun onStop() {
        super.onStop()
        // The reading timer started by a status response stops when the user leaves the page.
        if (UserManager.getInstance().isLogin()) {
            NewsTimeManager.getInstanceLazy().stop()
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from an award screen re-queries, so the box reflects the reward just claimed.
        if (shouldReloadOnResume) {
            newsWebPresenter.loadVideoDetail(tid)
        }
    }


    override fun showMainVideoMsg(data: MainVideoMsgBean) {
        // Status is copied into fields because the click lambda below reads the fields at tap
        // time, not this `data`, so a newer status overrides an older one.
        createRewardNeedTime = data.createRewardNeedTime
        showHigh = data.isShowHigh
        toCreateReward = data.isToCreateReward
        coinCount = data.rewardCoin
        couponCount = data.rewardDi
        canRead = data.canRead
        canAddBigReward = data.isCanAddBigReward
        if (data.isToCreateReward) {
            NewsTimeManager.getInstanceLazy().start()
            RedPacketManager.instance.showActivityRedBox(this, createRewardNeedTime - 1, data.canCircle, data.canRead,
                    data.rewardMiniCoin, {
                // The checks run in order (task ended, article already rewarded, daily limit
                // reached); the first that fails shows its toast and stops the click.
                if (!toCreateReward) {
                    showToast("红包任务已结束，请明日再来")
                    return@showActivityRedBox
                }
                if (!canRead) {
                    showToast("当前文章奖励已领取，请阅读其他文章")
                    return@showActivityRedBox
                }
                if (!canAddBigReward) {
                    showToast("今日领取已达上线")
                    return@showActivityRedBox
                }
                // Preloads an interstitial before any award screen opens.
                GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
                // `showHigh` picks AwardActivity after releasing the VEDIO_RED express ad;
                // otherwise RedAwardActivity. Both get the same coin, coupon and carrier extras.
                if (showHigh) {
                    ExpressAdLoader.release("VEDIO_RED")
                    val bd = Bundle()
                    bd.putInt("main_cur_coin", coinCount)
                    bd.putInt("main_cur_coupons", couponCount)
                    bd.putString("main_carrier_type", "VEDIO_RED")
                    openActivity(AwardActivity::class.java, bd)
                    shouldReloadOnResume = true
                } else {
                    launchRedAward()
                }
            }, {
                // Mini-reward callback: claims with carrier VEDIO_RED_MINI for this page's `tid`,
                // then re-queries status 500 ms later on the main thread.
                val params = HashMap<String, Any>()
                params["carrierType"] = "VEDIO_RED_MINI"
                params["tid"] = tid
                TaskManager.getInstance().claimReward(this, params)
                Handler(Looper.getMainLooper()).postDelayed({
                    newsWebPresenter.loadVideoDetail(tid)
                }, 500)
            })
        } else {
            // No reward task for this page, so any box already shown is taken down.
            RedPacketManager.instance.removeActivityRedBox(this)
        }
    }

    private fun launchRedAward() {
        // Flag is set before opening, so the status is reloaded when the user comes back.
        shouldReloadOnResume = true
        val bd = Bundle()
        bd.putInt("main_cur_coin", coinCount)
        bd.putInt("main_cur_coupons", couponCount)
        bd.putString("main_carrier_type", "VEDIO_RED")
        openActivity(RedAwardActivity::class.java, bd)
    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {

    }

    override fun onRefreshDone() {

    }

    override fun onLoadEnd() {

    }
}
