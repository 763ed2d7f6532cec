/*
 * Runs the meal-subsidy reward screen, which shows an express ad above a step widget whose buttons
 * lead to award pages. On every resume it reloads the ad into flSubsidykAd and asks the presenter
 * for meal data. The presenter answers through showMeal, which sets the widget's buttons and
 * stores the coin amounts and video flag. Taps from the widget arrive in clickWater, which reads
 * those stored values to choose between AwardActivity and RedAwardActivity. onDestroy clears the
 * ad container, releases ads and detaches the presenter.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdCallback
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.express.InMoneyExpress
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.presenter.SubsidyPresenter
import com.seltalia.gnews.mvp.view.MealPageView
import com.seltalia.gnews.mvp.model.MealBean
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.MealView
import com.seltalia.gnews.ui.widgets.StepView
import com.seltalia.gnews.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_food_subsidy.*

class FoodSubsidyActivity : BaseActivity(), View.OnClickListener, MealPageView, StepView.StepViewListener, MealView.MealViewListener {
    // Created on first use; initView attaches this view before onResume calls loadMeal.
    private val presenter: SubsidyPresenter by lazy {
        SubsidyPresenter()
    }
    // Written only by showMeal and read by clickWater. Until the first result arrives,
    // canClickVideo is false, so every non-zero position takes the plain claim path.
    private var canClickVideo: Boolean = false
    private var adLayout: FrameLayout? = null
    private var videoCoin: Int = 0
    private var buttonCoin: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_food_subsidy
    }

    private fun initListener() {
        ivWalkBack.setOnClickListener(this)
        svWalk.setMealViewListener(this)
    }

    // 加载广告
    private fun loadSubsidyAd() {
        try {
            // A View that already has a parent cannot be added again, so both callbacks detach it
            // and empty adLayout before adding it.
            ExpressAdLoader.loadAd(object : ExpressAdCallback {
                override fun loadSuccess(adView: FrameLayout?) {
                    adView?.let {
                        ViewUtils.removeFromParent(it)
                        adLayout?.removeAllViews()
                        adLayout?.addView(it)
                    }
                }

                override fun renderSuccess(adView: FrameLayout?): Boolean {

                    // A render finishing after the activity has begun closing is not attached.
                    if (isFinishing) {
                        return false
                    }
                    adView?.let {
                        // 先移除之前的视图，避免重复添加
                        ViewUtils.removeFromParent(it)
                        adLayout?.removeAllViews()
                        adLayout?.addView(it)
                    }
                    // Every branch of renderSuccess returns false.
                    return false
                }


                override fun loadFail() {

                }

            }, "EATMEAL_SUBSIDY")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun isTitleBarHidden(): Boolean {
        return false
    }

    override fun initView() {
        presenter.attachView(this)
        adLayout = findViewById(R.id.flSubsidykAd)
        initListener()
    }

    // Position 0 is the plain claim paid with buttonCoin. For example, position 2 with
    // canClickVideo true opens RedAwardActivity with videoCoin and calls setCancelAnim(2).
    override fun clickWater(position: Int, waterCoin: String) {
        when (position) {
            0 -> {
                // 普通领取
                // 恰饭普通领取

                ExpressAdLoader.release("EATMEAL_SUBSIDY")

                val bundle = Bundle()
                bundle.putInt("main_cur_coin", buttonCoin)
                bundle.putString("main_carrier_type", "EATMEAL")
                openActivity(AwardActivity::class.java, bundle)
            }

            else -> {
                if (canClickVideo) {
                    //看视频
                    //恰饭补贴看视频
                    GroMoreInterstitialManager.getInstance().requestLoad(this, "SENCEFULL_PRE")
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", videoCoin)
                    bundle.putString("main_carrier_type", "EATMEAL_SUBSIDY")
                    bundle.putString("main_extra_id", "")
                    openActivity(RedAwardActivity::class.java, bundle)
                    svWalk.setCancelAnim(position)
                } else {
                    // 普通领取
                    // 恰饭普通领取
                    ExpressAdLoader.release("EATMEAL_SUBSIDY")

                    // No coin amount is put in this bundle; only the carrier type differs from the
                    // other paths.
                    val bundle = Bundle()
                    bundle.putString("main_carrier_type", "EATMEAL_SUBSIDY_NOT")
                    openActivity(AwardActivity::class.java, bundle)
                }
            }
        }
    }

    override fun showMeal(data: MealBean) {
        data.let { bean ->
            svWalk.setThreeBtnGone()
            videoCoin = bean.vedioCoin
            buttonCoin = bean.buttonCoin
            canClickVideo = bean.isCanClickVedio
            // Slots are addressed from 1, so vedioCount 2 updates slots 1 and 2.
            for (i in 0 until bean.vedioCount) {
                svWalk.setWaterTextviewLayout(i + 1, 0)
            }
            if (bean.isCanClickButton) {
                svWalk.setTvDrinkBtnEnable()
            } else {
                svWalk.setTvDrinkBtnNone()
            }
            svWalk.setTvDrinkBtnText(bean.buttonMsg)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWalkBack -> {
                finish()
            }
        }
    }

    // adLayout is set to null so later ad callbacks, which use adLayout?, do nothing. The
    // container is then found again by id and cleared as well.
    override fun onDestroy() {
        super.onDestroy()
        adLayout?.removeAllViews()

        adLayout=null

        svWalk?.destroyAnim()
        findViewById<FrameLayout>(R.id.flSubsidykAd)?.removeAllViews()
        // 释放广告
        InMoneyExpress.getInstance().release()
        presenter.detachView()

    }

    // Because this runs on every resume, coming back from an award page refreshes both the ad and
    // the meal data.
    override fun onResume() {
        super.onResume()
        // 加载广告
        loadSubsidyAd()
        presenter.loadMeal()
    }
}
