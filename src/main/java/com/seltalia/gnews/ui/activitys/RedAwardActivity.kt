/*
 * Translucent prompt that offers a reward video for a pending red packet. parseArguments reads the
 * coin, coupons, extra id and carrier type, and initData fixes orientation, wires both buttons and
 * labels the packet by carrier type. Tapping the video button plays an ad through AdManager. If
 * that ad fails before it has shown, NoPreAdManager is tried instead. A reward from either source
 * opens AwardActivity with the same four values.
 */
package com.seltalia.gnews.ui.activitys

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import com.hjq.toast.ToastUtils
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.AdManager
import com.seltalia.gnews.ad.NoPreAdManager
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import kotlinx.android.synthetic.main.activity_redaward.*
import lib.core.app.common.helper.ClickFilter

class RedAwardActivity : BaseActivity(), View.OnClickListener {
    private var curCoin = 0
    private var curCoupons = 0
    private var extraId = ""
    private var carrierType = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_redaward
    }

    override fun shouldTranslucent(): Boolean {
        return true
    }

    override fun needsToolbar(): Boolean {
        return false
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun initData() {
        // On API 26 exactly, the declared orientation is kept; on every other level portrait is
        // forced.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setupViews()
        setRewardText()
    }

    private fun setupViews() {
        ivRedAwardVedio.setOnClickListener(this)
        ivRedAwardClose.setOnClickListener(this)
    }

    /**
     * Every finish, including the close button, plays the scale_out exit animation with no enter
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun onClick(v: View) {
        // Repeated taps are filtered per view id before any action runs.
        if (ClickFilter.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.ivRedAwardVedio -> showRewardAd()
            R.id.ivRedAwardClose -> finish()
        }
    }

    private fun showRewardAd() {
        if (ClickFilter.isFastClick(ivRedAwardClose?.hashCode())) {
            return
        }
        // A remaining video count of zero or less shows a toast and plays no ad.
        if (AppConfig.videoSurplus <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        // The express ad loaded for this carrier type is released before the reward ad is
        // requested.
        ExpressAdLoader.release(carrierType)
        AdManager.getInstance().show(this, carrierType, object : AdCallback {
            // shown is set as soon as the primary ad shows. A later failure then cannot start
            // the fallback source and pay twice.
            private var shown = false

            override fun onShow() {
                shown = true
            }

            override fun onFail() {
                if (shown) {
                    return
                }
                // Fall back to another ad source
                this@RedAwardActivity.showLoading("正在获取视频", false)
                NoPreAdManager.show(this@RedAwardActivity, carrierType, curCoin, extraId, object : AdCallback {
                    override fun onShow() {
                        this@RedAwardActivity.hideLoading()
                    }

                    override fun onFail() {
                        // If the screen is already finishing, the fallback's failure toast and its
                        // award screen are both skipped.
                        if (!isFinishing) {
                            this@RedAwardActivity.hideLoading()
                            ToastUtils.show("活动太火爆了，请稍候再试。")
                        }
                    }

                    override fun onReward() {
                        if (!isFinishing) {
                            openAwardActivity()
                        }
                    }
                })
            }

            // The primary source's reward opens the award screen without the isFinishing check
            // that the fallback uses.
            override fun onReward() {
                openAwardActivity()
            }
        }, curCoin, extraId)
    }

    private fun openAwardActivity() {
        openActivity(AwardActivity::class.java, Bundle().apply {
            putInt("main_cur_coin", curCoin)
            putInt("main_cur_coupons", curCoupons)
            putString("main_carrier_type", carrierType)
            putString("main_extra_id", extraId)
        })
    }

    /**
     * Missing keys fall back to 0 for the counts and to an empty string for the ids.
     */
    override fun parseArguments(arg: Bundle?) {
        super.parseArguments(arg)
        arg?.apply {
            curCoin = getInt("main_cur_coin", 0)
            curCoupons = getInt("main_cur_coupons", 0)
            extraId = getString("main_extra_id", "")
            carrierType = getString("main_carrier_type", "")
        }
    }

    /**
     * An unknown or empty carrier type gets the generic label. The news type also hides the coin
     * and coupon views, and INVISIBLE keeps their space in the layout.
     */
    private fun setRewardText() {
        when (carrierType) {
            "EATMEAL_SUBSIDY" -> {
                tvRedAwardText.text = "饭补红包"
            }
            "CHALLENGE_CARD" -> {
                tvRedAwardText.text = "刮刮乐红包"
            }
            "CHALLENGE_TURN" -> {
                tvRedAwardText.text = "大转盘红包"
            }
            "BAIDU_NEWS" -> {
                tvRedAwardText.text = "资讯红包"
                tvRedAwardCoin.visibility = View.INVISIBLE
                tvRedAwardCoupon.visibility = View.INVISIBLE
            }
            "SIGN" -> {
                tvRedAwardText.text = "签到红包"
            }
            "WALK" -> {
                tvRedAwardText.text = "走路红包"
            }
            "HOMEWATER" -> {
                tvRedAwardText.text = "喝水红包"
            }
            "HOME_BUBBLE1" -> {
                tvRedAwardText.text = "气泡红包"
            }
            "HOME_BUBBLE2" -> {
                tvRedAwardText.text = "气泡红包"
            }
            else -> {
                tvRedAwardText.text = "红包奖励"
            }
        }
    }
}
