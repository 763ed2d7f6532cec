/*
 * Water check-in page, built like the walking page. On each resume it loads the HOMEWATER express
 * ad and asks WaterPresenter to refresh. `showWater` sets the progress, the button state and the
 * next-click countdown on WaterView. A click with status 0 calls `drink`, and `updateWaterCount`
 * opens RedAwardActivity with the given coin. The countdown is closed on pause and on destroy, and
 * the refresh on the next resume can start it again.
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
import com.seltalia.gnews.mvp.model.WaterBean
import com.seltalia.gnews.presenter.WaterPresenter
import com.seltalia.gnews.mvp.view.WaterPageView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.WaterView
import com.seltalia.gnews.utils.ViewUtils

/**
 * 喝水表
 */
class WaterActivity : BaseActivity(), View.OnClickListener, WaterView.WaterViewListener, WaterPageView {

    /**
     * Nulled in `onDestroy`; ad callbacks use safe calls, so a late ad is not attached.
     */
    private var adContainer: FrameLayout? = null
    private val presenter by lazy { WaterPresenter() }

    override fun isSwipeBackEnabled() = false

    override fun getLayoutId() = R.layout.activity_water

    override fun initView() {
        presenter.attachView(this)
        adContainer = findViewById(R.id.fl_ad_water)
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivWaterBack).setOnClickListener(this)
        findViewById<WaterView>(R.id.wvWater).setWaterViewListener(this)
    }

    override fun updateWaterCount(coin: Int) {
        // Preloads an interstitial, then opens the award screen with carrier HOMEWATER.
        GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
        val bd = Bundle()
        bd.putInt("main_cur_coin", coin)
        bd.putString("main_carrier_type", "HOMEWATER")
        bd.putString("main_extra_id", "")
        openActivity(RedAwardActivity::class.java, bd)
    }

    override fun clickWater(clickStatus: Int, waterCoin: String) {
        // Only status 0 triggers a drink request, but the HOMEWATER express ad is released on any
        // click.
        if (clickStatus == 0) {
            presenter.drink()
        }
        ExpressAdLoader.release("HOMEWATER")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWaterBack -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WaterView>(R.id.wvWater)?.destroyAnim()
        // Stops the countdown as well as the animation, so no timer outlives the page.
        findViewById<WaterView>(R.id.wvWater)?.closeWaterViewTime()

        adContainer?.removeAllViews()
        adContainer = null

        InMoneyExpress.getInstance().release()

        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while hidden; the refresh in `onResume` lets `showWater` start it
        // again when `nextClickTime` is still positive.
        findViewById<WaterView>(R.id.wvWater)?.closeWaterViewTime()
    }

    override fun onResume() {
        super.onResume()
        loadAd()
        presenter.refresh()
    }

    override fun showWater(data: WaterBean) {
        // Max and current progress both use `canGetCoinMax` as the upper bound.
        findViewById<WaterView>(R.id.wvWater).setWaterMaxProgress((data.canGetCoinMax))
        findViewById<WaterView>(R.id.wvWater).setWaterProgress(data.complete, data.canGetCoinMax)
        if (data.isStatus) {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnEnable()
        } else {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnNone()
        }
        // A positive `nextClickTime` shows the check-in label and closes any running countdown
        // before starting a new one from that value; zero or less shows the coin label and hides
        // the timer.
        if (data.nextClickTime > 0) {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnText("喝水打卡")
            findViewById<WaterView>(R.id.wvWater).closeWaterViewTime()
            findViewById<WaterView>(R.id.wvWater).setWaterViewTime(this, data.nextClickTime)
        } else {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnText("喝水领金币")
            findViewById<WaterView>(R.id.wvWater).setWaterViewTimeGone()
        }
    }

    private fun loadAd() {
        ExpressAdLoader.loadAd(object : ExpressAdCallback {
            override fun loadSuccess(container: FrameLayout?) {
                if (container != null) {
                    ViewUtils.removeFromParent(container)
                    adContainer?.removeAllViews()
                    adContainer?.addView(container)
                }
            }

            override fun renderSuccess(ad: FrameLayout?): Boolean {
                // After the page starts finishing, the ad is not attached and `false` is returned.
                if (isFinishing) {
                    return false
                }
                if (ad != null) {
                    // Detaches the ad view from any earlier parent before adding it, since a view
                    // with a parent cannot be added again.
                    ViewUtils.removeFromParent(ad)
                    adContainer?.removeAllViews()
                    adContainer?.addView(ad)
                    return true
                }
                return false
            }

            override fun loadFail() {

            }
        }, "HOMEWATER")
    }
}
