/*
 * Shows one news page in a web view and runs a reading-reward flow around it. Each time a new page
 * finishes loading, the MD5 of its URL becomes tid. The presenter is then asked for the article's
 * reward status and the running-task status. It answers through showMainVideoMsg and
 * showHomeRunningMsg, which copy the response into fields and show or remove the floating red box
 * and the bottom packet. The click handlers given to RedPacketManager read those fields when
 * tapped, so they act on the latest response. Opening a reward screen sets needReload, so onResume
 * fetches both statuses again on return.
 */
package com.seltalia.gnews.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.presenter.NewsWebPresenter
import com.seltalia.gnews.mvp.view.VideoView
import com.seltalia.gnews.manager.CsjBannerManager
import com.seltalia.gnews.manager.NewsTimeManager
import com.seltalia.gnews.manager.RedPacketManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.utils.CryptoUtils.MD5Util
import kotlinx.android.synthetic.main.activity_news_web.*
import app.core.base.manager.AppManager

class NewsWebActivity : BaseActivity(), View.OnClickListener, VideoView {
    /**
     * Once set to true it is never cleared in this class, so every later resume fetches the
     * statuses again.
     */
    private var needReload = false
    private var curCoin = 0
    private var curCoupons = 0
    private var showHigh = false
    private var toCreateReward = false
    private var canRead = false
    private var canAddBigReward = false
    private var newsUrl = ""
    /**
     * Empty until the first page finishes. It is the dedupe key for page loads and the article id
     * sent with the mini-reward claim.
     */
    private var tid = ""
    /**
     * The default of 30 is replaced by each status response, and the value is passed to the red
     * box minus one.
     */
    private var createRewardNeedTime=30
    private var completeCount = 0
    private var maxCount = 0
    private val newsWebPresenter by lazy{ NewsWebPresenter() }
    override fun getLayoutId(): Int {
        return R.layout.activity_news_web
    }

    override fun initData() {
        newsWebPresenter.attachView(this)
        CsjBannerManager.start(2)
        iv_back.setOnClickListener(this)
        tv_close.setOnClickListener(this)
        // newsUrl is still empty here unless parseArguments received NEWS_URL.
        browser_news.loadUrl(newsUrl)
        browser_news.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Finishing the same URL again hashes to the same tid and returns early, so a page
                // is fetched once per change. For example, opening link B fetches for B, and B
                // finishing again fetches nothing.
                if (TextUtils.equals(tid, MD5Util.md5(url))){
                    return
                }
                tid = MD5Util.md5(url)
                newsWebPresenter.loadVideoMsg(tid)
                newsWebPresenter.loadHomeRunningMsg()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Returning the default lets the web view load tapped links itself, and each one
                // ends in onPageFinished above.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    override fun parseArguments(arg: Bundle?) {
        super.parseArguments(arg)
        // A null bundle or a missing key both give an empty string.
        newsUrl = arg?.getString("NEWS_URL", "")?:""
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back->{
                // Back walks the web history first and closes the screen only when no history is
                // left.
                if (browser_news.canGoBack()) {
                    browser_news.goBack()
                } else {
                    finish()
                }
            }
            R.id.tv_close->{
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume needReload is false, so the first fetch comes from onPageFinished
        // instead.
        if (needReload){
            newsWebPresenter.loadVideoMsg(tid)
            newsWebPresenter.loadHomeRunningMsg()
        }
    }

    override fun onStop() {
        super.onStop()
        // The reading timer is started only from a successful status response, for any user, so
        // it is stopped for any user.
        NewsTimeManager.getInstanceLazy().stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        browser_news.destroy()
        CsjBannerManager.stop()
        newsWebPresenter.detachView()
    }

    override fun needsToolbar(): Boolean {
        return true
    }

    /**
     * Every flag is stored before the box is shown, because the click guards below test the fields
     * at tap time, not the values of this particular response.
     */
    override fun showMainVideoMsg(data: MainVideoMsgBean) {
        createRewardNeedTime=data.createRewardNeedTime
        showHigh=data.isShowHigh
        toCreateReward=data.isToCreateReward
        curCoin=data.rewardCoin
        curCoupons=data.rewardDi
        canRead=data.canRead
        canAddBigReward=data.isCanAddBigReward
        // When the reward is off, the timer is not started and any red box already shown is
        // removed.
        if (data.isToCreateReward){
            NewsTimeManager.getInstanceLazy().start()
            RedPacketManager.instance
                .showActivityRedBox(this, createRewardNeedTime-1,data.canCircle,data.canRead,data.rewardMiniCoin,{
                    // The guards are checked in order: rewards ended for today, this article
                    // already paid, and daily cap reached. The first one that fails shows its
                    // toast and stops.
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
                    // The interstitial is preloaded before either award screen opens.
                    GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
                    // showHigh opens AwardActivity at once. Otherwise RedAwardActivity opens first
                    // and offers a video, and both paths set needReload.
                    if (showHigh){
                        ExpressAdLoader.release("BAIDU_NEWS")
                        openActivity(AwardActivity::class.java, Bundle().apply {
                            putInt("main_cur_coin", curCoin)
                            putInt("main_cur_coupons", curCoupons)
                            putString("main_carrier_type", "BAIDU_NEWS")
                        })
                        needReload=true
                    } else {
                        openRedAwardActivity()
                    }
                }){
                    // The second lambda claims the mini reward for this article's tid, then
                    // fetches the status again on the main thread after 500 ms.
                    val map = hashMapOf<String, Any>()
                    map["carrierType"] = "BAIDUNEWS_MINI"
                    map["tid"] = tid
                    TaskManager.getInstance()
                        .claimReward(this@NewsWebActivity, map)
                    Handler(Looper.getMainLooper()).postDelayed({newsWebPresenter.loadVideoMsg(tid)},500)
                }
        } else {
            RedPacketManager.instance.removeActivityRedBox(this)
        }
    }

    /**
     * Presenter callbacks: onRefreshDone removes the bottom packet and onLoadEnd removes the red
     * box.
     */
    override fun onRefreshDone() {
        RedPacketManager.instance.removeActivityBottomPacket(this)
    }

    override fun onLoadEnd() {
        RedPacketManager.instance.removeActivityRedBox(this)
    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
        // Kept in fields: the packet's click handler is set once, and compares the latest counts.
        completeCount = data.complete
        maxCount = data.max
        if (data.isShow) {
            RedPacketManager.instance.showActivityBottomPacket(
                this@NewsWebActivity,
                data.title,
                data.coin.toString(),
                data.di.toString(),
                data.complete.toString(),
                data.max.toString(), data.complete >= data.max, click = {
                    when {
                        // If the user is not logged in, the login screen opens. If all tasks are
                        // done, the user is sent to the task tab. Otherwise the tap does nothing.
                        !UserManager.getInstance().isLogin() -> {
                            openActivity(WxLoginActivity::class.java)
                        }
                        completeCount >= maxCount -> {
                            var mainActivity: MainActivity? = null
                            var act = AppManager.getAppManager().currentActivity
                            val intent = Intent(act, MainActivity::class.java)
                            // MainActivity is started from the top activity, and then an existing
                            // MainActivity instance is searched for in the stack.
                            AppManager.getAppManager().currentActivity.startActivity(intent)
                            for (activity in AppManager.getActivityStack()) {
                                if (activity is MainActivity) {
                                    mainActivity = activity
                                    break
                                }
                            }
                            // showTasksTab runs 200 ms later on the instance that was found. If
                            // none was in the stack, mainActivity is null and the call is skipped.
                            Handler(Looper.getMainLooper()).postDelayed({
                                mainActivity?.showTasksTab()
                            }, 200)
                        }
                    }
                })
        } else {
            RedPacketManager.instance.removeActivityBottomPacket(this)
        }
    }

    /**
     * needReload is set before opening, so returning here fetches the statuses again.
     */
    private fun openRedAwardActivity() {
        needReload=true
        openActivity(RedAwardActivity::class.java, Bundle().apply {
            putInt("main_cur_coin", curCoin)
            putInt("main_cur_coupons", curCoupons)
            putString("main_carrier_type", "BAIDU_NEWS")
        })
    }
}
