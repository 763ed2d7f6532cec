/*
 * Walking bubble page. On each resume it loads the WALK express ad into `fl_ad_walk` and asks
 * WalkPresenter to refresh. `showWalk` draws bubbles, step progress and button state in StepView.
 * A StepView click with status 0 asks the presenter to claim; any other status opens
 * RedAwardActivity with the stored bubble coin. `updateWalkCount` opens the same screen with the
 * coin it is given.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdCallback
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.express.InMoneyExpress
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.mvp.model.WalkBean
import com.seltalia.gnews.presenter.WalkPresenter
import com.seltalia.gnews.mvp.view.WalkView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.StepView
import com.seltalia.gnews.utils.ViewUtils

/**
 * 气泡走路页面
 */
class WalkActivity : BaseActivity(), View.OnClickListener, WalkView, StepView.StepViewListener {

    /**
     * Nulled in `onDestroy`; ad callbacks use safe calls, so an ad arriving afterwards is not
     * attached.
     */
    private var adContainer: FrameLayout? = null
    private val presenter by lazy { WalkPresenter() }
    /**
     * Last bubble coin from `showWalk`; 0 until the first status arrives.
     */
    private var bubbleCoin = 0

    override fun isSwipeBackEnabled() = false

    override fun getLayoutId() = R.layout.activity_walk

    override fun initView() {
        presenter.attachView(this)
        adContainer = findViewById(R.id.fl_ad_walk)
        initListener()
    }

    override fun showWalk(data: WalkBean) {
        findViewById<StepView>(R.id.svWalk).setThreeBtnGone()
        bubbleCoin = data.bubbleCoin
        // Bubble slots are numbered from 1: a count of 3 sets slots 1, 2 and 3, and a count of 0
        // sets none.
        for (i in 0 until data.bubbleCount) {
            findViewById<StepView>(R.id.svWalk).setWaterTextviewLayout(i + 1, 0)
        }
        findViewById<StepView>(R.id.svWalk).setWaterMaxProgress(data.maxWalk)
        findViewById<StepView>(R.id.svWalk).setWaterProgress(data.walk, data.maxWalk)
        if (data.isWalk) {
            findViewById<StepView>(R.id.svWalk).setTvDrinkBtnEnable()
        } else {
            findViewById<StepView>(R.id.svWalk).setTvDrinkBtnNone()
        }
        findViewById<StepView>(R.id.svWalk).setTvDrinkBtnText(data.walkText)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivWalkBack).setOnClickListener(this)
        findViewById<StepView>(R.id.svWalk).setStepViewListener(this)
    }

    /**
     * Status 0 claims through the presenter; every other status opens the award screen with
     * carrier WALK_BUBBLE.
     */
    override fun clickWater(clickStatus: Int, waterCoin: String) {
        if (clickStatus == 0) {
            presenter.clickWalk()
        } else {
            GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
            val bd = Bundle()
            bd.putInt("main_cur_coin", bubbleCoin)
            bd.putString("main_carrier_type", "WALK_BUBBLE")
            bd.putString("main_extra_id", "")
            openActivity(RedAwardActivity::class.java, bd)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWalkBack -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<StepView>(R.id.svWalk)?.destroyAnim()

        adContainer?.removeAllViews()
        adContainer = null

        // Releases the shared express-ad instance when the page goes away.
        InMoneyExpress.getInstance().release()

        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an award screen, so the ad and the
        // counts are reloaded each time.
        loadAd()
        presenter.refresh()
    }

    private fun loadAd() {
        ExpressAdLoader.loadAd(object : ExpressAdCallback {
            override fun loadSuccess(container: FrameLayout?) {
                if (container != null) {
                    // Detaches the view from any earlier parent first, because an Android view
                    // cannot be added while it still has a parent.
                    ViewUtils.removeFromParent(container)
                    adContainer?.removeAllViews()
                    adContainer?.addView(container)
                }
            }

            override fun renderSuccess(ad: FrameLayout?): Boolean {
                // Once the page is finishing, the ad is not attached and `false` is returned.
                if (isFinishing) {
                    return false
                }
                // Returns `true` only when an ad view was attached; a null ad falls through to
                // `false`.
                ad?.run {
                    ViewUtils.removeFromParent(this)
                    adContainer?.removeAllViews()
                    adContainer?.addView(this)
                    return true
                }
                return false
            }

            override fun loadFail() {

            }
        }, "WALK")
    }

    /**
     * Same award flow as a bubble click, but with carrier WALK and the coin passed in.
     */
    override fun updateWalkCount(coin: Int) {
        GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
        val bd = Bundle()
        bd.putInt("main_cur_coin", coin)
        bd.putString("main_carrier_type", "WALK")
        bd.putString("main_extra_id", "")
        openActivity(RedAwardActivity::class.java, bd)
    }
}
