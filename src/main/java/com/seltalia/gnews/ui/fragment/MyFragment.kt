/*
 * Shows the user's profile, cash, coin and coupon balances, a paged grid of promotions and an
 * express ad banner, and opens other screens when these are tapped. onResume and pull-to-refresh
 * ask MyPresenter for user info, or to log in when no userId is stored, and onResume also reloads
 * the ad. The presenter answers through showMyInfo, which stores the MyInfo and then requests
 * banners and task settings; those arrive in showBanner, which rebuilds the grid, and in
 * showUserTask, which writes ad and scene settings into AppConfig, AdConfigManager and TrayStore.
 * Every presenter callback does nothing unless AppConfig.currentTab is 3 and the host activity is
 * alive. gridPage is shared by the pager listener, the grid builder and onItemClick to turn a tap
 * on a page into an index in bannerList.
 */
package com.seltalia.gnews.ui.fragment

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView

import androidx.annotation.RequiresApi
import androidx.viewpager.widget.ViewPager

import com.seltalia.gnews.R
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.ad.express.ExpressAdCallback
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.adapter.BannerPagerAdapter
import com.seltalia.gnews.adapter.PromotionGridAdapter
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.manager.TrayStore
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BannerBean
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.presenter.MyPresenter
import com.seltalia.gnews.mvp.view.BannerView
import com.seltalia.gnews.ui.activitys.CoinRecordActivity
import com.seltalia.gnews.ui.activitys.CouponsRecordActivity
import com.seltalia.gnews.ui.activitys.EraseActivity
import com.seltalia.gnews.ui.activitys.FoodSubsidyActivity
import com.seltalia.gnews.ui.activitys.SettingsActivity
import com.seltalia.gnews.ui.activitys.WalkActivity
import com.seltalia.gnews.ui.activitys.WaterActivity
import com.seltalia.gnews.ui.activitys.WebActivity
import com.seltalia.gnews.ui.activitys.WithdrawActivity
import com.seltalia.gnews.ui.activitys.WrapperActivity
import com.seltalia.gnews.ui.activitys.WxLoginActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.ViewUtils
import com.seltalia.library.net.netstatus.NetUtils
import com.rd.animation.type.AnimationType
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_main_my.*
import lib.core.base.utils.ImageLoader
import lib.core.app.common.helper.ClickFilter

/**
 * 我的
 */
class MyFragment : BaseFragment(), BannerView, View.OnClickListener, AdapterView.OnItemClickListener,
    OnRefreshListener {


    /**
     * Last MyInfo delivered by the presenter; while null, refreshUserInfo redraws only the name
     * and avatar and leaves the balance texts as they were.
     */
    private var userConfig: MyInfo? = null
    override fun getLayoutId(): Int = R.layout.fragment_main_my
    /**
     * Index of the promotion page on screen; it is reset to 0 whenever the grid is rebuilt.
     */
    private var gridPage = 0

    /**
     * Attached in initData and detached in onDestroy; its results come back through the BannerView
     * methods below.
     */
    private val myPresenter by lazy {
        MyPresenter()
    }

    private val userManager by lazy {
        UserManager.getInstance()
    }

    /**
     * Promotions from the last showBanner. The same list is handed to every page adapter, and
     * onItemClick indexes into it.
     */
    private val bannerList = mutableListOf<BannerBean.ListBean>()

    private fun initView() {
        srl_my.setOnRefreshListener(this)

        iv_my_setting.setOnClickListener(this)
        civ_my_avatar.setOnClickListener(this)
        tv_my_id.setOnClickListener(this)
        iv_my_sign.setOnClickListener(this)
        ll_my_drawcash.setOnClickListener(this)
        ll_my_coupons.setOnClickListener(this)
        tv_my_coin.setOnClickListener(this)
        // Follows the page shown, so onItemClick adds that page's offset.
        vp_grid.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                gridPage = position
            }
        })
    }

    /**
     * Splits the promotions into pages of 8 cells (4 rows by 2 columns), one inflated GridView per
     * page. Each page's adapter gets the whole list plus its page index and the page size.
     */
    private fun setupPromotionGrid(promotionList: List<BannerBean.ListBean>, activity: Activity) {
        val inflater = LayoutInflater.from(mContext)
        val row = 4
        val columns = 2
        val pageSize = row * columns
        // For example, 13 promotions give ceil(13 / 8.0) = 2 pages; an empty list gives 0 pages
        // and an empty pager.
        val pageCount = Math.ceil(promotionList.size * 1.0 / pageSize).toInt()
        val pagerList = mutableListOf<View>()
        var gvp: GridView? = null
        for (i in 0 until pageCount) {
            gvp =
                inflater
                    .inflate(R.layout.item_fragment_main_my_promotions_gv, vp_grid, false) as GridView
            gvp.adapter = PromotionGridAdapter(activity, promotionList, i, pageSize)
            pagerList.add(gvp)

            // This fragment handles taps on every page, and the position it receives is relative
            // to that page.
            gvp.onItemClickListener = this
        }
        // The page indicator is shown only when there are two or more pages.
        if (pageCount <= 1) {
            piv_grid.clearAnimation()
            piv_grid.visibility = View.GONE
        } else {
            piv_grid.visibility = View.VISIBLE
            piv_grid.count = pageCount
            piv_grid.animationType = AnimationType.THIN_WORM
        }

        // 刷新重置到第一页
        gridPage = 0

        // A new adapter replaces the previous set of pages on every rebuild.
        val bannerPagerAdapter = BannerPagerAdapter(pagerList)
        vp_grid.adapter = bannerPagerAdapter
    }

    /**
     * Requests the express ad for the "CARRIER_HOME_MY" slot. Both loadSuccess and renderSuccess
     * put the view into fl_my_banner, so whichever callback arrives places the ad. Both return
     * early once the activity is gone. A failed load leaves the container unchanged.
     */
    private fun loadBannerAd() {
        try {
            ExpressAdLoader.loadAd(object : ExpressAdCallback {
                override fun loadSuccess(expressAdView: FrameLayout?) {
                    if (activity == null || activity!!.isFinishing) {
                        return
                    }

                    expressAdView?.let {
                        // The ad view is detached from any earlier parent first, because Android's
                        // addView throws if the child already has a parent.
                        ViewUtils.removeFromParent(it)
                        fl_my_banner?.removeAllViews()
                        fl_my_banner?.addView(it)
                    }
                }

                override fun renderSuccess(expressAdView: FrameLayout?): Boolean {
                    if (activity == null || activity!!.isFinishing) {
                        return false
                    }

                    expressAdView?.let {
                        ViewUtils.removeFromParent(it)
                        fl_my_banner?.removeAllViews()
                        fl_my_banner?.addView(it)
                    }
                    return false
                }

                override fun loadFail() {

                }
            }, "CARRIER_HOME_MY")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 刷新用户信息
     */
    private fun refreshUserInfo() {
        if (userManager.isLogin) {

            if (userManager.wxOpenid.isNotEmpty()) {
                ImageLoader.loadImage(context, userManager.avatarUrl,
                    civ_my_avatar, R.mipmap.icon_my, R.mipmap.icon_my)
                if (userManager.wxNickname.isEmpty()) {
                    var phone = userManager.mobile
                    if (phone.isNotEmpty()) {
                        // The phone is masked to its first 3 and last 4 digits, e.g. "13812345678"
                        // becomes "138****5678".
                        phone = phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                    }
                    tv_my_id.text = "手机:$phone"
                } else {
                    tv_my_id.text = userManager.wxNickname
                }
            } else {
                var phone = userManager.mobile
                if (phone.isNotEmpty()) {
                    phone = phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                }
                tv_my_id.text = "手机:$phone"
                civ_my_avatar.setImageResource(R.mipmap.icon_my)

            }

        } else {
            //游客信息
            val userId = userManager.userId
            // Only guest ids longer than 11 characters show their last 10 characters; a
            // 16-character id shows characters 7 to 16.
            if (userId.length > 11) {
                tv_my_id.text =
                    "游客" + userId.substring(userId.length - 10) + " 去登录"
            } else {
                tv_my_id.text = "游客 去登录"
            }
            civ_my_avatar.setImageResource(R.mipmap.icon_my)
        }
        // Runs only when info has been loaded. It copies the coin and diamond counts into
        // userManager as strings and builds two-line texts: the amount at 24sp, then the label at
        // 12sp.
        userConfig?.run {
            val coin = this.userMsg.coin.toString()
            val diamonds = this.userMsg.diamonds.toString()
            userManager.coin = coin
            userManager.diamonds = diamonds
            tv_my_gold.let {
                val builder = SpanUtils()
                builder.append("${this.userMsg.cash}元\n")
                builder.setFontSize(BubbleUtils.sp2px(24))
                builder.append("我的金币 $coin")
                builder.setFontSize(BubbleUtils.sp2px(12))
                it.text = builder.create()
            }
            tv_my_coupons.let {
                val builder = SpanUtils()
                builder.append("${diamonds}张\n")
                builder.setFontSize(BubbleUtils.sp2px(24))
                builder.append("提现券")
                builder.setFontSize(BubbleUtils.sp2px(12))
                it.text = builder.create()
            }
        }

    }

    /**
     * 展示广告模块
     */
    override fun showBanner(bannerBean: BannerBean?) {
        // Shows the promotion section only for a non-empty list, and treats a null list as empty.
        // bannerList is then replaced and the grid rebuilt.
        val activity = activity
        if (AppConfig.currentTab != 3 ||
            activity == null || activity.isFinishing || bannerBean == null
        ) {
            return
        }
        if (bannerBean.list != null && bannerBean.list.size > 0) {
            ll_hot.visibility = View.VISIBLE
        } else {
            ll_hot.visibility = View.GONE
        }
        bannerList.clear()
        bannerList.addAll(bannerBean.list ?: emptyList())

        setupPromotionGrid(bannerList, activity)
    }

    /**
     * Pull-to-refresh works like onResume. The spinner is stopped later by showMyInfo or
     * showProgress.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(userManager.userId)) {
            myPresenter.loadMyInfo()
        } else {
            myPresenter.login()
        }
    }

    /**
     * 任务配置
     */
    override fun showUserTask(userTaskMsgBean: UserTaskMsgBean) {
        val activity = activity
        if (AppConfig.currentTab != 3 ||
            activity == null || activity.isFinishing
        ) {
            return
        }
        if (userTaskMsgBean.vedioRules != null) {
            val vedioRules = userTaskMsgBean.vedioRules
            if (vedioRules.gromorE_VEDIO != null) {
                AppConfig.videoSurplus = vedioRules.gromorE_VEDIO.surplus
            }
        }
        AdConfigManager.videoRateInVideoAndFull = userTaskMsgBean.vedioRateInVedioAndFull
        AdConfigManager.cashOutInsertScreenRate = userTaskMsgBean.cashOutInsertScreenRate

        AdConfigManager.saveAdConfig(userTaskMsgBean.gromoreAppid, userTaskMsgBean.gromoreAdcodes)
        AdConfigManager.saveGromoreFlags(userTaskMsgBean.gromoreFlagBean)

        TrayStore.getInstance().putBoolean("SCENE_FLAG", userTaskMsgBean.isSceneFlag)
        TrayStore.getInstance().putBoolean("SCENE_ALL_FLAG", userTaskMsgBean.isAllSceneFlag)

        TrayStore.getInstance().putInt("SPLASH_HAIR_MIN", userTaskMsgBean.showClickSeconds)
    }


    /**
     * The presenter is attached before the listeners are wired, so any callback already targets
     * this fragment.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        myPresenter.attachView(this)
        initView()
    }

    /**
     * Stops the refresh as unsuccessful, hides the promotions and clears userConfig. The name is
     * redrawn, but the balance texts keep their previous values because the userConfig block is
     * skipped.
     */
    override fun showProgress() {
        val activity = activity
        if (AppConfig.currentTab != 3 ||
            activity == null || activity.isFinishing
        ) {
            return
        }
        srl_my.finishRefresh(false)
        ll_hot.visibility = View.GONE
        userConfig = null
        refreshUserInfo()
    }

    /**
     * Stops the refresh as successful. A null result clears userConfig and returns without
     * redrawing and without loading banners or task settings. Otherwise both follow-up requests
     * start and the screen is redrawn with the new info.
     */
    override fun showMyInfo(myInfo: MyInfo?) {
        val activity = activity
        if (AppConfig.currentTab != 3 ||
            activity == null || activity.isFinishing
        ) {
            return
        }
        srl_my.finishRefresh(true)
        if (myInfo == null) {
            userConfig = null
            return
        }
        myPresenter.loadBanner() // 展示广告模块
        myPresenter.loadUserTaskMsg() // 任务配置

        userConfig = myInfo
        refreshUserInfo()
    }

    override fun onClick(v: View?) {
        if (ClickFilter.isFastClick(view?.id)) { // 防止点击事件过快
            return
        }
        // Every tap, including the settings icon, is refused while the network is unavailable.
        if (!NetUtils.isNetworkAvailable(context)) {
            showToast("网络异常,请检测网络")
            return
        }
        when (v?.id) {
            // The avatar and id text act only for guests, and they open WeChat login; for a
            // logged-in user the tap does nothing.
            R.id.civ_my_avatar, R.id.tv_my_id -> {
                if (!userManager.isLogin) {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.ll_my_drawcash -> //提现
                openActivity(WithdrawActivity::class.java)
            R.id.iv_my_setting -> //系统设置
                openActivity(SettingsActivity::class.java)
            R.id.ll_my_coupons -> // 提现券
                openActivity(CouponsRecordActivity::class.java)
            R.id.tv_my_coin -> // 金币
                openActivity(CoinRecordActivity::class.java)
            R.id.iv_my_sign -> {// 签到
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }
        }
    }

    /**
     * Empties the ad container and detaches the presenter after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        fl_my_banner?.removeAllViews()

        myPresenter.detachView()
    }

    /**
     * Hiding and showing the fragment is forwarded to onPause and onResume, so switching back to
     * this tab reloads data through the onResume path and its tab check.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Turns a page-relative position into an index in bannerList; 8 is the page size used in
     * setupPromotionGrid. For example, position 2 on page 1 gives index 10.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (bannerList.isNullOrEmpty()) {
            return
        }
        val listBean = bannerList[position + gridPage * 8]
        if (!TextUtils.isEmpty(listBean.toUrl)) {
            // The keywords "water", "eat" and "walk" release their ad slot and open a native
            // screen; "card" opens one without releasing anything.
            when (listBean.toUrl) {
                "water" -> {
                    ExpressAdLoader.release("HOMEWATER")
                    openActivity(WaterActivity::class.java)
                    return
                }
                "eat" -> {
                    ExpressAdLoader.release("EATMEAL")
                    openActivity(FoodSubsidyActivity::class.java)
                    return
                }
                "walk" -> {
                    ExpressAdLoader.release("WALK")
                    openActivity(WalkActivity::class.java)
                    return
                }
                "card" -> {
                    openActivity(EraseActivity::class.java)
                    return
                }
            }
            // Any other non-empty toUrl opens a web page, but only when both url and title are
            // present; an empty toUrl does nothing.
            if (!TextUtils.isEmpty(listBean.url) && !TextUtils.isEmpty(listBean.title)) {
                val bundle = Bundle()
                bundle.putString("web_title", listBean.title)
                bundle.putString("web_url", listBean.url)
                openActivity(WebActivity::class.java, bundle)
            }
        }

    }

    /**
     * Acts only on tab 3. ClickFilter, keyed on the banner container's id, drops resumes that
     * follow too quickly.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.currentTab != 3) {
            return
        }
        if (ClickFilter.isFastClick(fl_my_banner?.id)) {
            return
        }
        if (!TextUtils.isEmpty(userManager.userId)) {
            myPresenter.loadMyInfo()
        } else {
            myPresenter.login()
        }
        // The slot's previous ad is released before a new one is requested into the same
        // container.
        ExpressAdLoader.release("CARRIER_HOME_MY")
        loadBannerAd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
