/*
 * Shows a news screen: a row of channel tabs above an embedded browser, a popup grid for picking a
 * channel, and reward widgets driven by presenter results. initData attaches the presenter, loads
 * the channel list and then wires the views, tabs, popup and web view before loading the selected
 * channel's page. selectedIndex is shared by the tab listener, the popup's channel click and
 * loadChannelUrl, and both selection paths end in refreshChannelSelection and loadChannelUrl.
 * onResume asks the presenter for the user task; showUserTask then requests the main video and
 * marquee data, which come back through showMainVideo and showHomeRunningMsg.
 */
package com.seltalia.gnews.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.msdk.adapter.util.UIUtils
import com.hjq.toast.ToastUtils
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.config.ServerUrls
import com.seltalia.gnews.presenter.HomePresenter
import com.seltalia.gnews.mvp.view.HomeView
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.manager.HighTaskManager
import com.seltalia.gnews.manager.NewsDataManager
import com.seltalia.gnews.manager.NewsTimeManager
import com.seltalia.gnews.manager.RedPacketManager
import com.seltalia.gnews.manager.TrayStore
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.adapter.NewsChannel
import com.seltalia.gnews.adapter.NewsChannelAdapter
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.activitys.MainActivity
import com.seltalia.gnews.ui.activitys.NewsWebActivity
import com.seltalia.gnews.ui.activitys.RedAwardActivity
import com.seltalia.gnews.ui.activitys.WithdrawActivity
import com.seltalia.gnews.ui.activitys.WrapperActivity
import com.seltalia.gnews.ui.activitys.WxLoginActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.ui.widgets.DialogUtils
import com.seltalia.gnews.ui.widgets.NewsRuleDialog
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.ui.widgets.tablayout.TabLayout
import com.seltalia.gnews.utils.GridSpacingDecoration
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.library.widgets.BrowserLayout
import lib.core.app.common.helper.ClickFilter
import java.math.BigDecimal

class NewsFragment : BaseFragment(), View.OnClickListener, HomeView,
    LifecycleObserver {
    private var popupWindow: PopupWindow? = null

    /**
     * Filled from NewsDataManager.loadTabs in initData; a channel's position here is its tab
     * position and its position in the popup grid, so selectedIndex indexes all three.
     */
    private var channels: List<NewsChannel> = mutableListOf()

    private var channelAdapter: NewsChannelAdapter? = null

    /**
     * Written only by the tab listener and the popup click, and always used as an index into
     * channels, so an empty channel list makes initPopup throw at channels[selectedIndex].
     */
    private var selectedIndex = 0

    /**
     * Measured once, after layout, by the runnable posted in initPopup; if it is still 0 when the
     * popup opens, showPopup falls back to WRAP_CONTENT.
     */
    private var popupHeight = 0

    /**
     * Copied from the latest running message so the bottom packet's click lambda compares the
     * current counts rather than the values captured when the packet was first shown.
     */
    private var completeCount = 0
    private var maxCount = 0

    private val homePresenter: HomePresenter by lazy {
        HomePresenter()
    }

    private var userTaskMsg: UserTaskMsgBean? = null

    /**
     * Set before showFragmentRedBox is called and never reset to null, which is what lets the red
     * box click read it with !!.
     */
    private var mainVideoMsg: MainVideoMsgBean? = null

    /**
     * Copied from the user task result; the bubble and red box click handlers read it at click
     * time to choose AwardActivity or RedAwardActivity.
     */
    private var showHigh = false

    private val userManager: UserManager? by lazy {
        UserManager.getInstance()
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_news

    /**
     * initView, initTabs and initPopup use requireView, so this must run only once the fragment's
     * view exists; initWebView installs the URL handling before the final loadChannelUrl loads the
     * first page.
     */
    override fun initData() {
        homePresenter.attachView(this)
        channels = NewsDataManager.loadTabs()
        initView()
        initTabs()
        initPopup()
        initWebView()
        loadChannelUrl()
    }

    /**
     * Clears the selected flag on every channel and then sets it on the chosen one, so exactly one
     * grid cell is highlighted; channelAdapter is null-safe, so a call before initPopup only
     * updates the flags.
     */
    private fun refreshChannelSelection() {
        for (channel in channels) {
            channel.setUnselected(true)
        }
        channels[selectedIndex].setUnselected(false)
        channelAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the channel picker as a four-column grid in a full-width popup, sharing the same
     * channel objects as the tabs so selection flags stay in step.
     */
    private fun initPopup() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_news, null)
        val rvPopup = view.findViewById<RecyclerView>(R.id.rv_popup)
        rvPopup.layoutManager = GridLayoutManager(mContext, 4)
        rvPopup.addItemDecoration(GridSpacingDecoration(4, 10f, 10f))
        // Marks the starting channel before the adapter is created so the first bind already shows
        // it as selected.
        channels[selectedIndex].setUnselected(false)
        channelAdapter = NewsChannelAdapter(mContext, channels)
        rvPopup.adapter = channelAdapter
        channelAdapter?.setOnChannelClickListener(object : NewsChannelAdapter.OnChannelClickListener{
            override fun onChannelClick(position: Int) {
                popupWindow?.dismiss()
                selectedIndex = position
                refreshChannelSelection()
                // Moves the tab strip to the channel picked in the popup so both controls show the
                // same choice.
                val tab = requireView().findViewById<com.seltalia.gnews.ui.widgets.tablayout.TabLayout>(R.id.tab_label).getTabAt(selectedIndex)
                tab?.select()
                loadChannelUrl()
            }
        })
        // A tap anywhere on the popup's own background, outside a channel cell, closes it.
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                popupWindow?.dismiss()
            }
        })
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable with a background drawable lets taps outside the popup
        // and the back key dismiss it.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.animationStyle = 0
        val dimColor = Color.parseColor("#40000000")
        popupWindow?.setBackgroundDrawable(ColorDrawable(dimColor))

        val container = this.view?.findViewById<FrameLayout>(R.id.container)
        // Posted so the heights are read after layout; before layout both views report 0 and the
        // popup would get a useless height.
        container?.post(object : Runnable{
            override fun run() {
                val frame = this@NewsFragment.view?.findViewById<FrameLayout>(R.id.container)
                val titleContainer = this@NewsFragment.view?.findViewById<LinearLayout>(R.id.title_container)
                if (frame == null || titleContainer == null) return
                // For example, a container 1800 px tall with a 200 px title bar gives a 1600 px
                // popup that covers the area below the title.
                popupHeight = frame.height - titleContainer.height
            }
        })
    }

    /**
     * Adds one tab per channel in list order, so a tab's position equals its channel's index;
     * indicator sizes are given in dp and converted to pixels for this screen.
     */
    private fun initTabs() {
        val tabLabel = requireView().findViewById<com.seltalia.gnews.ui.widgets.tablayout.TabLayout>(R.id.tab_label)
        for (channel in channels) {
            tabLabel.addTab(tabLabel.newTab().setText(channel.getName()))
        }
        tabLabel.setTabMode(0)
        tabLabel.setSelectedTabIndicatorColor(Color.WHITE)
        tabLabel.setSelectedTabIndicatorHeight(UIUtils.dp2px(mContext, 3f))
        tabLabel.setSelectedIndicatorWidth(UIUtils.dp2px(mContext, 10f))
        tabLabel.setSelectedTabIndicatorMarginBottom(UIUtils.dp2px(mContext, 5f))
        tabLabel.addOnTabSelectedListener(object : com.seltalia.gnews.ui.widgets.tablayout.TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: com.seltalia.gnews.ui.widgets.tablayout.TabLayout.Tab?) {
                // A null tab falls back to the first channel.
                selectedIndex = tab?.position ?: 0
                refreshChannelSelection()
                loadChannelUrl()
                // Only the channel with id "1095" shows a hint toast suggesting a pull-to-refresh.
                if (channels[selectedIndex].getId() == "1095") {
                    ToastUtils.show("若视频卡顿，请下拉刷新")
                }
                // Relies on the strip's first child being a LinearLayout of tab views, each a
                // LinearLayout whose second child is the TextView; any other structure throws a
                // ClassCastException here.
                val childAt = tabLabel.getChildAt(0) as LinearLayout
                val view = (childAt.getChildAt(tab!!.position) as LinearLayout).getChildAt(1)
                (view as TextView).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }

            // Returns the tab that lost selection to normal weight, so only the selected tab is
            // bold.
            override fun onTabUnselected(tab: com.seltalia.gnews.ui.widgets.tablayout.TabLayout.Tab?) {
                val childAt = tabLabel.getChildAt(0) as LinearLayout
                val view = (childAt.getChildAt(tab!!.position) as LinearLayout).getChildAt(1)
                (view as TextView).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            override fun onTabReselected(tab: com.seltalia.gnews.ui.widgets.tablayout.TabLayout.Tab?) {

            }
        })
        // Starts on the first channel.
        val tab = tabLabel.getTabAt(0)
        tab?.select()
    }

    /**
     * Decides per link whether the embedded browser follows it. tel: links open the dialer and are
     * always consumed, even if starting it fails. For a logged-in user, links that start with the
     * current channel's URL load in place and all others open in NewsWebActivity under the
     * NEWS_URL extra. For a logged-out user, every link keeps the default in-place behavior.
     */
    private fun initWebView() {
        val browserLayout = requireView().findViewById<BrowserLayout>(R.id.browser)
        browserLayout.webView?.webViewClient = object : WebViewClient(){

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    try {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        // NEW_TASK is set because the start goes through mContext, which need not
                        // be an Activity.
                        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
                        mContext!!.startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        return true
                    }
                }
                return if (UserManager.getInstance().isLogin()) { // 假如已经登录了
                    // Prefix match: if the channel URL is X, a link X plus a query string still
                    // loads here, while any link to another address is handed to NewsWebActivity.
                    if (url.startsWith(
                            NewsDataManager.buildBaiduUrl(
                                channels[selectedIndex].getId()!!
                            )
                        )
                    ) {
                        super.shouldOverrideUrlLoading(view, url) //只打开指定新闻
                    } else {
                        try {
                            val b = Bundle().apply {
                                putString("NEWS_URL", url)
                            }
                            val intent = Intent(mContext, NewsWebActivity::class.java)
                            intent.putExtras(b)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                        // Returning true stops the embedded browser from also loading the link,
                        // whether or not the activity started.
                        true
                    }
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    /**
     * Routes clicks on all five header controls to this fragment's onClick, which tells them apart
     * by view id.
     */
    private fun initView() {
        requireView().run {
            findViewById<ImageView>(R.id.tv_more).setOnClickListener(this@NewsFragment)
            findViewById<ImageView>(R.id.iv_sign).setOnClickListener(this@NewsFragment)
            findViewById<ImageView>(R.id.iv_red_packet).setOnClickListener(this@NewsFragment)
            findViewById<ImageView>(R.id.iv_turn_table).setOnClickListener(this@NewsFragment)
            findViewById<TextView>(R.id.tv_coin).setOnClickListener(this@NewsFragment)
        }
    }

    /**
     * Every action except opening the channel popup is gated on login; logged-out users are sent
     * to WxLoginActivity instead. The red packet and turn table buttons share wrapper type 3, and
     * the sign button uses type 4.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more -> showPopup()
            R.id.iv_sign -> {
                if (UserManager.getInstance().isLogin()) {
                    val signBundle = Bundle().apply {
                        putInt("wrapper_type", 4)
                    }
                    openActivity(WrapperActivity::class.java,signBundle)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.iv_red_packet, R.id.iv_turn_table -> {
                if (UserManager.getInstance().isLogin()) {
                    val bundle = Bundle().apply {
                        putInt("wrapper_type", 3)
                    }
                    openActivity(WrapperActivity::class.java, bundle)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.tv_coin -> {
                if (UserManager.getInstance().isLogin()) {
                    openActivity(WithdrawActivity::class.java)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }
        }
    }

    /**
     * Wipes all cookies, the browser's back history and web storage.
     * CookieSyncManager.createInstance has to run before CookieSyncManager.getInstance, which is
     * why it comes first.
     */
    fun clearCookies() {
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookie()
        val browserLayout = view?.findViewById<BrowserLayout>(R.id.browser)
        browserLayout?.webView?.clearHistory()
        CookieSyncManager.getInstance().sync()
        WebStorage.getInstance().deleteAllData()
    }

    fun clearBrowser() {
        // requireView throws if called when the fragment has no view.
        requireView().findViewById<BrowserLayout>(R.id.browser).loadUrl("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData, so the presenter holds this view for the fragment's
        // whole life.
        homePresenter.detachView()
    }

    /**
     * Drops the channel grid below the more button. Returns silently when there is no window or
     * view, and uses WRAP_CONTENT when the measured height was never set.
     */
    private fun showPopup() {
        if (activity?.window == null) return
        val tvMore = view?.findViewById<ImageView>(R.id.tv_more) ?: return
        if (popupHeight == 0) {
            popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        popupWindow?.height = popupHeight
        popupWindow?.showAsDropDown(tvMore)
    }

    /**
     * Maps hide and show onto onPause and onResume so the reading timer and data refresh follow
     * visibility when fragments are swapped by show/hide; this means onResume can run several
     * times for one real resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before its view exists the fragment has nothing to resume or pause.
        if (view == null) return
        // Becoming visible refreshes data and restarts the timer through onResume; becoming
        // invisible stops the timer through onPause.
        if (isVisibleToUser) {
            onResume()
        } else {
            onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only acts while the news tab is current. Because onResume is also reached from
        // onHiddenChanged and setUserVisibleHint, the fast-click filter keyed on the browser's id
        // drops repeated calls that arrive close together.
        if (AppConfig.currentTab == 0) {
            val browserLayout = requireView().findViewById<BrowserLayout>(R.id.browser)
            if (ClickFilter.isFastClick(browserLayout.id)){
                return
            }
            // With a token the user task is loaded, which starts the showUserTask chain. A
            // logged-in user is also marked as past the newcomer dialog and starts the reading
            // timer. Without a token the user is loaded instead.
            if (!TextUtils.isEmpty(userManager?.getToken())) {
                homePresenter.loadUserTask()
                if (UserManager.getInstance().isLogin()) {
                    ServerUrls.AppUrls.setNewcomerShown(true)
                    NewsTimeManager.getInstanceLazy().start()
                }
            } else {
                homePresenter.loadUser()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the timer that onResume starts, under the same login condition, so starts and
        // stops stay paired.
        if (UserManager.getInstance().isLogin()) {
            NewsTimeManager.getInstanceLazy().stop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Applies the user task result. It starts the follow-up loads, copies ad, scene and bubble
     * settings into shared managers and TrayStore, shows the newcomer or sign dialog at most once
     * per flag, renders the coin balance and shows or removes the home bubbles. It does nothing
     * when the news tab is not current or the activity is gone.
     */
    override fun showUserTask(data: UserTaskMsgBean) {
        if (AppConfig.currentTab != 0) return
        if (activity == null || activity!!.isFinishing) return

        homePresenter.loadMainVideo()
        homePresenter.loadHomeMarquee()

        userTaskMsg = data

        UserManager.getInstance().setShowClick(data.isShowClick)
        if (data.getVedioRules() != null) {
            val vedioRules = data.getVedioRules()
            if (vedioRules.getGROMORE_VEDIO() != null) {
                AppConfig.videoSurplus = vedioRules.getGROMORE_VEDIO().surplus
            }
        }

        // Needs both the flag unset and coin data present; showNewcomerDialog additionally returns
        // early for logged-in users, who have the flag set in onResume anyway.
        if (!ServerUrls.AppUrls.isNewcomerShown() && userTaskMsg?.userMsg?.showCoinObj != null){
            val coin = userTaskMsg?.userMsg?.showCoinObj?.coin?:0
            val di = userTaskMsg?.userMsg?.showCoinObj?.di?:0
            showNewcomerDialog(coin, di)
        }

        // The sign dialog appears only while its flag is unset and the server asks for signing;
        // showSignDialog sets the flag, so it is not shown again.
        if (!ServerUrls.AppUrls.isSignShown()) {
            if (data.isNeedSign) {
                showSignDialog(data.weekComplete)
            }
        }

        HighTaskManager.getInstanceLazy().configureTint(data.isShowHigh, data.highTipRate)

        AdConfigManager.videoRateInVideoAndFull = data.vedioRateInVedioAndFull

        //------------插屏广告提现按钮点击的概率----------
        AdConfigManager.cashOutInsertScreenRate = data.cashOutInsertScreenRate

        //---------------gromore配置----------------
        AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)

        TrayStore.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag)
        TrayStore.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        TrayStore.getInstance().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)

        showHigh = data.isShowHigh

        // Dividing by 10000 always gives a terminating decimal, so divide without a rounding mode
        // cannot throw. For example, 12345 coins become 1.2345, rounded down to "1.23", shown as a
        // large "12345" followed by a smaller "≈1.23元".
        val bigDecimal = BigDecimal(UserManager.getInstance().getCoin())
        val balance = bigDecimal.divide(BigDecimal("10000"))
            .setScale(2, BigDecimal.ROUND_DOWN).toString()
        val tvCoin = requireView().findViewById<TextView>(R.id.tv_coin)
        val spanUtils = SpanUtils()
        spanUtils.append(bigDecimal.toString())
        spanUtils.setFontSize(BubbleUtils.sp2px(26))
        spanUtils.append("≈$balance" + "元")
        spanUtils.setFontSize(BubbleUtils.sp2px(14))
        tvCoin.text = spanUtils.create()

        val bubble = data.homeBubbleMsg

        // With no countdown for either bubble they are removed; otherwise each bubble shows only
        // if its countdown is present, and a missing one is passed as 0.
        if (bubble.surplusSeconds1 == null && bubble.surplusSeconds2 == null) {
            RedPacketManager.instance.removeBubbles(this)
        } else {
            RedPacketManager.instance.showBubbles(
                this,
                isFirst = bubble.surplusSeconds1 != null,
                isSecond = bubble.surplusSeconds2 != null,
                firstLimitTime = bubble.surplusSeconds1 ?: 0,
                secondLimitTime = bubble.surplusSeconds2 ?: 0
            ) { type ->
                if (!UserManager.getInstance().isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                } else {
                    // Bubble type 1 uses the HOME_BUBBLE1 carrier code and any other type uses
                    // HOME_BUBBLE2; an interstitial is preloaded before either award screen opens.
                    val rewardAdCode = if (type == 1) "HOME_BUBBLE1" else "HOME_BUBBLE2"
                    GroMoreInterstitialManager.getInstance()
                        .requestLoad(activity, "SENCEFULL_PRE");
                    if (showHigh) {
                        ExpressAdLoader.release("BAIDU_NEWS")
                        val awardBundle = Bundle().apply {
                            putInt("main_cur_coin", 0)
                            putString("main_carrier_type", rewardAdCode)
                        }
                        openActivity(AwardActivity::class.java, awardBundle)
                    } else {
                        showRedAward(rewardAdCode, 0, 0)
                    }
                }
            }
        }
    }

    /**
     * Shows the red box when the server allows a reward and removes it otherwise. A click sends
     * logged-out users to login, shows the rules dialog when reading is not allowed yet, and
     * otherwise opens an award screen with the reward coin and di.
     */
    override fun showMainVideo(data: MainVideoMsgBean) {
        if (AppConfig.currentTab != 0) return
        if (activity == null || activity!!.isFinishing) return

        mainVideoMsg = data
        if (data.isToCreateReward) {
            RedPacketManager.instance
                .showFragmentRedBox(this, mainVideoMsg!!.canRead) {
                    if (!UserManager.getInstance().isLogin()) {
                        openActivity(WxLoginActivity::class.java)
                    } else if (!mainVideoMsg!!.canRead) {
                        NewsRuleDialog(requireContext()).show()
                    } else {
                        if (showHigh) {
                            ExpressAdLoader.release("BAIDU_NEWS")
                            GroMoreInterstitialManager.getInstance()
                                .requestLoad(activity, "SENCEFULL_PRE")

                            val awardBundle = Bundle().apply {
                                putInt("main_cur_coin", mainVideoMsg!!.rewardCoin)
                                putInt("main_cur_coupons", mainVideoMsg!!.rewardDi)
                                putString("main_carrier_type", "BAIDU_NEWS")
                            }
                            openActivity(AwardActivity::class.java, awardBundle)
                        } else {
                            showRedAward(
                                "BAIDU_NEWS",
                                mainVideoMsg!!.rewardCoin,
                                mainVideoMsg!!.rewardDi
                            )
                        }
                    }
                }
        } else {
            RedPacketManager.instance.removeFragmentRedBox(this)
        }
    }

    /**
     * Opens RedAwardActivity; the coupon extra is added only when it is non-zero. For example,
     * showRedAward("HOME_BUBBLE1", 0, 0) sends only a coin of 0 and the carrier type.
     */
    private fun showRedAward(carrierType: String, mainCurCoin: Int, mainCurCoupons: Int) {
        val awardBundle = Bundle().apply {
            putInt("main_cur_coin", mainCurCoin)
            if (mainCurCoupons != 0)
                putInt("main_cur_coupons", mainCurCoupons)
            putString("main_carrier_type", carrierType)
        }
        openActivity(RedAwardActivity::class.java, awardBundle)
    }

    /**
     * Shows or removes the bottom packet from the running message; counts are passed as strings,
     * and the last argument is true once complete reaches max, as with 5 of 5.
     */
    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
        if (AppConfig.currentTab != 0) return
        if (activity == null || activity!!.isFinishing) return

        completeCount = data.complete
        maxCount = data.max

        if (data.isShow) {
            RedPacketManager.instance
                .showFragmentBottomPacket(
                    this,
                    data.title, "" + data.coin, "" + data.di,
                    "" + data.complete, "" + data.max,
                    data.complete >= data.max
                ) {
                    if (!UserManager.getInstance().isLogin()) {
                        openActivity(WxLoginActivity::class.java)
                    } else {
                        // Only a finished packet switches MainActivity to its tasks tab; an
                        // unfinished one does nothing on click.
                        if (completeCount >= maxCount) {
                            (activity as MainActivity).showTasksTab()
                        }
                    }
                }
        } else {
            RedPacketManager.instance.removeFragmentBottomPacket(this)
        }
    }

    /**
     * 展示新人弹框
     */
    private fun showNewcomerDialog(coin: Int, rmb: Int) {
        // Only for logged-out users. The flag is set before showing so a later showUserTask skips
        // the dialog, and both buttons set it back to false, which lets the dialog appear again on
        // a later load.
        if (UserManager.getInstance().isLogin()) return
        ServerUrls.AppUrls.setNewcomerShown(true)
        DialogUtils.showNewcomer(requireContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View) {
                dialog?.dismiss()
                when (view.id) {
                    R.id.iv_close -> {
                        dialog?.dismiss()
                        ServerUrls.AppUrls.setNewcomerShown(false)
                    }
                    R.id.try_onClick -> {
                        dialog?.dismiss()
                        ServerUrls.AppUrls.setNewcomerShown(false)
                        val bundle = Bundle().apply { putString("type", "Newcomer") }
                        openActivity(WxLoginActivity::class.java, bundle)
                    }
                }
            }
        }, coin, rmb)
    }

    /**
     * 展示签到弹框
     */
    private fun showSignDialog(week: Int) {
        // Only for logged-in users; the flag is set before showing and again on any click, and the
        // sign button opens the same wrapper type 4 screen as the header's sign icon.
        if (!UserManager.getInstance().isLogin()) return
        ServerUrls.AppUrls.setSignShown(true)

        DialogUtils.showSignDialog(requireContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View) {
                dialog?.dismiss()
                ServerUrls.AppUrls.setSignShown(true)
                when (view.id) {
                    R.id.tv_sign -> {
                        val bundle = Bundle().apply { putInt("wrapper_type", 4) }
                        openActivity(WrapperActivity::class.java, bundle)
                    }
                }
            }
        }, week)
    }

    /**
     * An empty home result removes the bottom packet, with the same tab and activity guards as the
     * other callbacks.
     */
    override fun onHomeEmpty() {
        if (AppConfig.currentTab != 0) return
        if (activity == null || activity!!.isFinishing) return
        RedPacketManager.instance.removeFragmentBottomPacket(this)
    }

    override fun onRefreshFail() {
        
    }

    /**
     * A finished refresh removes the red box, with the same tab and activity guards as the other
     * callbacks.
     */
    override fun onRefreshDone() {
        if (AppConfig.currentTab != 0) return
        if (activity == null || activity!!.isFinishing) return
        RedPacketManager.instance.removeFragmentRedBox(this)
    }

    /**
     * Builds the page URL from the selected channel's id in a fresh NewsDataManager.loadTabs list;
     * it does nothing when the fragment has no view.
     */
    fun loadChannelUrl() {
        view?.findViewById<BrowserLayout>(R.id.browser)?.run {
            this.loadUrl(NewsDataManager.buildBaiduUrl(NewsDataManager.loadTabs()[selectedIndex].getId().toString()))
        }
    }
}
