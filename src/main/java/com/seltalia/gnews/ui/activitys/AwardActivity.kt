/*
 * Shows the reward screen that appears after a task, choosing its text and buttons by carrierType
 * and reporting coin grants through AdPresenter. Once the view is built, onResume asks the
 * presenter for task data. showCoinMsg then updates the balance line and, for a few carriers,
 * passes the high-reward offer to showHighReward. The high reward is a small state machine in
 * rewardState: a tap plays an ad and starts an InstallWatcher, MyInstallListener records the
 * installed package, and later refreshes check that package's usage record to grant the reward or
 * prompt again. onDestroy resets the shared AppConfig award fields and stops the watcher, the
 * timer, the animation and the ad views.
 */
package com.seltalia.gnews.ui.activitys

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.AdManager
import com.seltalia.gnews.ad.NoPreAdManager
import com.seltalia.gnews.ad.express.ExpressAdCallback
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.express.InMoneyExpress
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.common.watch.InstallWatcher
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.CoinMsgBean
import com.seltalia.gnews.presenter.AdPresenter
import com.seltalia.gnews.mvp.view.CoinView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.utils.ActivityHelper
import com.seltalia.gnews.utils.ConfigStore
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.PackageUtils
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.ToastUtils
import com.seltalia.gnews.utils.ViewUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import kotlinx.android.synthetic.main.activity_award.*
import app.core.base.manager.AppManager
import lib.core.app.common.helper.ClickFilter
import java.math.BigDecimal

@SuppressLint("SetTextI18n")
class AwardActivity : BaseActivity(), CoinView, View.OnClickListener {
    /**
     * Created by startCountDown and stopped in onDestroy; when it finishes, the countdown number
     * is swapped for the close icon.
     */
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Handle of the looping pulse, kept so that a new pulse or onDestroy can stop the one that is
     * running.
     */
    private var pulseAnimation: YoYo.YoYoString? = null
    /**
     * Starting amounts from the bundle, used for the first reward text and passed to the ad
     * managers in showRewardAd.
     */
    private var curCoin: Int = 0
    private var curCoupons: Int = 0
    /**
     * Sent with reportEvent when a withdrawal confirm button is tapped; stays null if the
     * launching intent has no mUnitId.
     */
    private var unitId: String? = null//提现id
    /** 高倍奖励是否已触发等待APP返回的状态 */
    private var highPending = false

    /**
     * Trial length from the last server reply; 0 selects the offer text that names no number of
     * seconds.
     */
    private var trialSeconds = 0
    private var adContainer: FrameLayout?=null
    /**
     * Progress of the high reward. 0 means nothing done yet, 1 means the installed app has a usage
     * record of -1, 2 means the trial check failed, 3 means the reward was granted and 4 means the
     * user took the normal reward. It is read by showHighReward and by the tvAwardHigh click.
     */
    private var rewardState = 0
    /**
     * Set only by MyInstallListener. While it is null, showHighReward draws only the offer,
     * waiting or normal-reward views.
     */
    private var installedPackage: String? = null

    /**
     * Attached in initView and detached in onDestroy; the view callbacks arrive between those two
     * calls.
     */
    private val awardPresenter: AdPresenter by lazy { AdPresenter() }
    /**
     * Sent as key for FIRSTDOWNLOADS and CPD_SH, as aid for CPD_USEAPP, and to both ad managers in
     * showRewardAd.
     */
    private var extraId: String = ""
    /**
     * Drives almost every branch on this screen; withdrawResult can switch it to
     * WITHDRAW_SUCCESSFULLY after a successful withdrawal.
     */
    private var carrierType: String = ""
    /**
     * Amount shown in the withdrawal confirm text; it is printed with Double.toString, so 1.0
     * shows as 1.0 and not 1.00.
     */
    private var cashAmount: Double?=0.0

    /**
     * Non-null from the first high-reward tap until the first accepted install or onDestroy.
     * showHighReward treats a non-null watcher with rewardState 0 as an install still in progress.
     */
    private var installWatcher : InstallWatcher?=null

    /**
     * Counts default to 0 and ids to an empty string when the bundle lacks them. unitId and
     * cashAmount are read from the launching intent instead, but only when a bundle is present.
     */
    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        bundle?.apply {
            curCoin = getInt("main_cur_coin", 0)
            curCoupons = getInt("main_cur_coupons", 0)
            extraId = getString("main_extra_id", "")
            carrierType = getString("main_carrier_type", "")
            if (intent.getStringExtra("mUnitId") != null){
                unitId = intent.getStringExtra("mUnitId")
            }
            cashAmount = intent.getDoubleExtra("mCash", 0.0)
        }
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_award
    }

    /**
     * The presenter must be attached before showAwardByCarrier, which may call reportAddCoinMsg.
     * adContainer must be found before loadExpressAd can place an ad. The branch choice relies on
     * parseArguments having already filled carrierType.
     */
    override fun initView() {
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        awardPresenter.attachView(this)

        adContainer = findViewById(R.id.fl_ad_award)
        showAwardByCarrier()

        loadExpressAd()

        initListener()
        initPage()
    }

    override fun isImmersiveStatusBar(): Boolean {
        return true
    }

    /**
     * The load and render callbacks place the ad the same way, so whichever fires later replaces
     * the earlier view. A load failure leaves the container empty, and an exception while starting
     * the load is only printed.
     */
    private fun loadExpressAd() {
        try {
            ExpressAdLoader.loadAd(object : ExpressAdCallback {
                override fun loadSuccess(adView: FrameLayout?) {
                    if (isFinishing && isDestroyed) {
                        return
                    }
                    // This image's visibility is set again from UserManager.isShowClick each time
                    // an ad view arrives.
                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if (UserManager.getInstance().isShowClick()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    adView?.let {
                        // A View can have only one parent, and addView on a view that still has
                        // one throws. So the ad is detached before the container is cleared and
                        // refilled.
                        ViewUtils.removeFromParent(it)
                        adContainer?.removeAllViews()
                        adContainer?.addView(it)
                    }
                }

                override fun loadFail() {

                }

                override fun renderSuccess(adView: FrameLayout?): Boolean {
                    if (isFinishing && isDestroyed) {
                        return false
                    }
                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if (UserManager.getInstance().isShowClick()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    adView?.let {
                        ViewUtils.removeFromParent(it)
                        adContainer?.removeAllViews()
                        adContainer?.addView(it)
                    }
                    return false
                }

            }, carrierType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once from initView and sets the first text. Carriers in the reporting groups call
     * reportAddCoinMsg with carrierType, and the others only set text. Most branches hide the
     * normal-claim button; carriers that fall to else, such as HOME_BUBBLE1, leave it as the
     * layout has it.
     */
    private fun showAwardByCarrier() = when (carrierType) {
        "TURN_VEDIOCHALLENGE" -> {
            val params = HashMap<String, Any>()
            params["carrierType"] = carrierType
            awardPresenter.reportAddCoinMsg(params)

            tvAwardContent.text = "大量金币已到账"
            tvAwardLeftBtnNext.visibility = View.GONE
        }
        "EATMEAL_SUBSIDY_NOT" -> {
            tvAwardContent.text = "还未到吃饭时间"
        }
        "FIRSTDOWNLOADS", "CPD_SH" -> {
            val params = HashMap<String, Any>()
            params["carrierType"] = carrierType
            params["key"] = extraId

            awardPresenter.reportAddCoinMsg(params)
            setRewardText(curCoin, 0, tvAwardContent)
            tvAwardLeftBtnNext.visibility = View.GONE
        }
        "EATMEAL", "HIGH_ACTIVITY_C" -> {
            val params = HashMap<String, Any>()
            params["carrierType"] = carrierType
            awardPresenter.reportAddCoinMsg(params)

            setRewardText(curCoin, 0, tvAwardContent)

            tvAwardLeftBtnNext.visibility = View.GONE
        }
        "BAIDU_NEWS", "VEDIO_RED", "SIGN" -> {
            setRewardText(curCoin, curCoupons, tvAwardContent)
            tvAwardLeftBtnNext.visibility = View.GONE
        }

        "CHALLENGE_VEDIO", "DI_TO_DOUDOU", "DI_TO_MOKU", "DI_TO_CPD", "DI_TO_TURN", "DI_VEDIO","DI_VEDIO_RED_MINI",
            "DI_VEDIO_RED", "DI_BAIDU_COIN","DI_APP_HiGH_ACTIVITY","DI_BAIDU_NEWS","DI_YWHZ_VOICE","YWHZ_VOICE" ,
            "DI_TO_DOWNLOADS" -> {
            val params = HashMap<String, Any>()
            params["carrierType"] = carrierType
            awardPresenter.reportAddCoinMsg(params)
            setRewardText(curCoin, curCoupons, tvAwardContent)
            tvAwardLeftBtnNext.visibility = View.GONE
        }
        "CPD", "CPD_USEAPP", "HIGH_ACTIVITY", "CPD_SYD" -> {
            // For this group a report is sent only when coin is positive. With curCoin 0, nothing
            // is reported and the message for too little trial time is shown.
            if (curCoin > 0) {
                val params = HashMap<String, Any>()
                params["carrierType"] = carrierType
                if (carrierType == "CPD_USEAPP") {
                    params["aid"] = extraId
                }
                awardPresenter.reportAddCoinMsg(params)
                setRewardText(curCoin, 0, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            } else {
                tvAwardContent.text = "很遗憾,试玩时间不足"
            }
        }
        "CHALLENGE_TURN" -> {
            // Only sets a shared AppConfig flag and the text; this carrier sends no report from
            // here, and onDestroy skips the interstitial for it.
            AppConfig.needShowAd = true
            tvAwardContent.text = "大量金币已到账"
            tvAwardLeftBtnNext.visibility = View.GONE
        }
        "WITHDRAW_SUCCESSFULLY" -> {
            tvAwardContent.text = "恭喜您，提现成功！"
            tvAwardHigh.text = "再次提现"
            wechat_nickname.visibility = View.GONE
            tvAwardHigh.setPadding(BubbleUtils.dp2px(60),BubbleUtils.dp2px(10),BubbleUtils.dp2px(60),BubbleUtils.dp2px(10))
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        "WITHDRAWAL_WELFARE_SUCCEED" ->{
            val spanUtils = SpanUtils()
            spanUtils.append("确定提现")
            spanUtils.append(cashAmount.toString()+"元")
            spanUtils.setForegroundColor(ContextCompat.getColor(this,R.color.color_ED4D40))
            spanUtils.append("至微信")

            tvAwardContent.text = spanUtils.create()

            wechat_nickname.visibility = View.VISIBLE
            wechat_nickname.text = UserManager.getInstance().getWxNickname()

            tvAwardHigh.text = "确定提现"
            tvAwardHigh.setPadding(BubbleUtils.dp2px(60),BubbleUtils.dp2px(10),BubbleUtils.dp2px(60),BubbleUtils.dp2px(10))
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvAwardCash.visibility = View.GONE
            playPulseAnimation(tvAwardHigh)
        }
        "WITHDRAWAL_SIGN_SUCCEED"->{
            val spanUtils = SpanUtils()
            spanUtils.append("确定提现")
            spanUtils.append(cashAmount.toString()+"元")
            spanUtils.setForegroundColor(ContextCompat.getColor(this,R.color.color_ED4D40))
            spanUtils.append("至微信")
            tvAwardContent.text = spanUtils.create()

            wechat_nickname.visibility = View.VISIBLE
            wechat_nickname.text = UserManager.getInstance().getWxNickname()

            tvAwardHigh.text = "确定提现"
            tvAwardHigh.setPadding(BubbleUtils.dp2px(60),BubbleUtils.dp2px(10),BubbleUtils.dp2px(60),BubbleUtils.dp2px(10))
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvAwardCash.visibility = View.GONE
            playPulseAnimation(tvAwardHigh)
        }

        else -> {
            tvAwardContent.text = "大量金币已到账"
        }
    }

    /**
     * Redraws the high-reward area from rewardState and installedPackage. It runs again on every
     * onResume refresh, so it must be safe to repeat. Once rewardState is 3 it does nothing.
     */
    private fun showHighReward(highCoin: Int, highDi: Int) {
        // With no installed package yet, there are three outcomes and each ends in return. State 4
        // gets the normal-reward view. A running watcher with state still 0 gets the waiting view,
        // which stays up while the install is pending. Any other case gets the first offer.
        val targetPackage = installedPackage ?: run {
            if (rewardState == 4) {
                tvAwardContent.visibility = View.VISIBLE
                tvAwardCash.visibility = View.VISIBLE
                tvAwardHighContent.visibility = View.GONE
                tvAwardHighRightInfo.visibility = View.GONE
                tvAwardLeftBtnInfo.visibility = View.GONE
                tvAwardHigh.visibility = View.GONE
                tv_remind_no_open.visibility = View.GONE
                when (carrierType) {
                    "BAIDU_NEWS", "VEDIO_RED" -> setRewardText(curCoin, curCoupons, tvAwardContent)
                }
                return
            } else {
                tvAwardContent.visibility = View.GONE
                if (installWatcher != null && rewardState == 0) {
                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardHighRightInfo.visibility = View.GONE
                    tvAwardLeftBtnInfo.visibility = View.GONE
                    tv_remind_no_open.visibility = View.GONE
                    tvAwardLeftBtnNext.visibility = View.GONE

                    tvAwardHigh.visibility = View.VISIBLE
                    tvAwardHigh.text = "  再来一次  "
                    tvAwardHighRightInfo.visibility = View.VISIBLE

                    val awardHighRight = SpanUtils()
                    awardHighRight.append("（安装完成前请勿关闭视频）")
                    awardHighRight.setFontSize(BubbleUtils.sp2px(14))
                    awardHighRight.setForegroundColor(ContextCompat.getColor(this, R.color.red))
                    tvAwardHighRightInfo.text = awardHighRight.create()
                    tvAwardHighContent.text = "未完成下载安装"
                }else{
                    when (carrierType){
                        "TEMP_HIGH_ACTIVITY" -> {
                            tvAwardLeftBtnNext.visibility = View.GONE
                            tvAwardLeftBtnInfo.visibility = View.GONE
                            // The offer text includes the trial length only when it is known. For
                            // example, trialSeconds 30 puts 30 into the text, and 0 uses the
                            // version without a number.
                            if (trialSeconds != 0){
                                tvAwardHighContent.text = SpanUtils()
                                        .append("下载视频中的APP，\r\n并打开试玩${trialSeconds}秒即可领取奖励！")
                                        .setFontSize(BubbleUtils.sp2px(17))
                                        .create()
                            }else{
                                tvAwardHighContent.text = SpanUtils()
                                        .append("下载视频中的APP，\r\n并打开试玩即可领取奖励！")
                                        .setFontSize(BubbleUtils.sp2px(17))
                                        .create()
                            }
                        }
                        else -> {
                            tvAwardLeftBtnInfo.visibility = View.VISIBLE
                            tvAwardLeftBtnNext.visibility = View.VISIBLE
                            tvAwardHighContent.text = "恭喜您获得一次加倍机会!"
                            tvAwardLeftBtnNext.text = "普通领取"
                            tvAwardLeftBtnInfo.text = "获得少量金币"
                        }
                    }
                    tv_remind_no_open.visibility = View.VISIBLE

                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardHighRightInfo.visibility = View.VISIBLE
                    tvAwardHigh.visibility = View.VISIBLE
                    tvAwardCash.visibility = View.GONE
                    // A positive highDi gives a two-line text. For example, highCoin 500 and
                    // highDi 2 show 500 coins and 2 coupons, while highDi 0 shows only the 500
                    // coins on one line.
                    if (highDi > 0){
                        tvAwardHighRightInfo.text = "下载安装打开领取\n" + highCoin + "金币  " + highDi + "提现券"
                    }else{
                        tvAwardHighRightInfo.text = "下载安装打开领取" + highCoin + "金币"
                    }
                    tvAwardHigh.text = "超级加倍领取"

                    playPulseAnimation(tvAwardHigh)
                }
                return
            }
        }

        // Once the reward is granted, later refreshes leave the screen unchanged, so this branch
        // reports the grant only once.
        if (rewardState == 3) {
            return
        }

        // A usage record of -1 sets state 1 and asks the user to open the app for trialSeconds
        // seconds. The pulse is not restarted in this branch.
        if (PackageUtils.getUsageRecord(this, targetPackage) == -1) {
            rewardState = 1
            tvAwardHighContent.visibility = View.VISIBLE
            tvAwardHighRightInfo.visibility = View.VISIBLE
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvAwardHigh.text = "打开APP领取${highCoin}金币"
            tvAwardHighContent.text = "打开APP，试玩${trialSeconds}秒钟"
            tvAwardHighRightInfo.visibility = View.GONE
            tvAwardLeftBtnInfo.visibility = View.GONE
            return
        }
        // When isTrialAllowed passes for the package with 30, the grant is reported with code 1.
        // The HIGH_ACTIVITY_PKG entry written by MyInstallListener is removed, the high amounts
        // replace the content, and the state becomes 3.
        if (AppTryPlayManager.isTrialAllowed(targetPackage, 30)) {
            awardPresenter.reportHighActivity("1",carrierType)
            ConfigStore.getInstance().remove("HIGH_ACTIVITY_PKG")
            //1秒后上报高倍奖励
            Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
                override fun run() {
                    val p = HashMap<String, Any>()
                    p["carrierType"] = "HIGH_ACTIVITY"
                    awardPresenter.reportAddCoinMsg(p)
                }
            },1000)
            tvAwardHigh.visibility = View.GONE
            tvAwardHighRightInfo.visibility = View.GONE
            tvAwardLeftBtnInfo.visibility = View.GONE
            tvAwardContent.visibility = View.GONE

            tvAwardHighContent.visibility = View.VISIBLE
            tvAwardCash.visibility = View.VISIBLE
            setRewardText(highCoin, highDi, tvAwardHighContent)
            rewardState = 3
        } else {
            // Trial check failed: state 2, and the prompt names 30 seconds whatever trialSeconds
            // holds. The next tvAwardHigh tap goes to the usage-settings branch of onClick.
            tvAwardHighContent.visibility = View.VISIBLE
            tvAwardHighRightInfo.visibility = View.VISIBLE
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            rewardState = 2
            tvAwardHighContent.text = "打开APP，试玩30秒钟"
            tvAwardHighRightInfo.visibility = View.GONE
            tvAwardLeftBtnInfo.visibility = View.GONE
            tvAwardHigh.text = "时间不足，打开继续体验"
            playPulseAnimation(tvAwardHigh)
        }
    }

    /**
     * overridePendingTransition is called right after super.finish so the exit uses scale_out with
     * no enter animation. awardCarrier is cleared here and again in onDestroy.
     */
    override fun finish() {
        super.finish()
        hideLoading()
        AppConfig.awardCarrier = ""
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * If a mobile number is already bound, only a toast is shown; a null or empty number opens
     * BindMobileActivity.
     */
    override fun showCoinEmpty() {
        if (UserManager.getInstance().getMobile() != null && "" != UserManager.getInstance().getMobile()){
            showToast("手机号已绑定，请联系管理员")
        }else{
            openActivity(BindMobileActivity::class.java)
        }
    }

    /**
     * Ignored once the activity is finishing. Otherwise it stores the new coin balance in
     * UserManager and redraws the balance line on every reply.
     */
    override fun showCoinMsg(data: CoinMsgBean) {
        if (isFinishing) {
            return
        }
        val cash = data.coin.toString()

        // For example, coin 123456 divides to 12.3456 and is rounded down to 12.34. Division by a
        // power of ten always terminates, so divide without a rounding mode cannot throw here.
        val money = BigDecimal(cash).divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN)
            .toString()
        UserManager.getInstance().setCoin(data.coin.toString())
        // A positive gromoreCoin replaces the main text with the returned amounts. The four listed
        // carriers keep their own text, but the normal-claim button is hidden for all of them.
        if (data.gromoreCoin > 0) {
            LogUtil.d(
                "AWARD",
                "奖励弹窗页面 getUserTaskMsgSuc接口 返回的金币=${data.gromoreCoin}    返回的提现券=${data.gromoreDi}"
            )
            when(carrierType){
                "BAIDU_NEWS","VEDIO_RED","SIGN","EATMEAL_SUBSIDY_NOT" -> {
                }
                else -> {
                    setRewardText(data.gromoreCoin, data.gromoreDi, tvAwardContent)
                }
            }

            tvAwardLeftBtnNext.visibility = View.GONE
        }
        tvAwardCash.text = SpanUtils()
            .append("(当前金币数：$cash≈${money}元)")
            .setForegroundColor(ContextCompat.getColor(this, R.color.gray))
            .setFontSize(20)
            .create()
        // riskRefresh is cleared before the report, so a later reply triggers another report only
        // if it is flagged again or the flag is set again.
        if (data.isRiskinfoRate || AppConfig.riskRefresh) {
            AppConfig.riskRefresh = false
            TaskManager.getInstance().reportRisk("", "", 3)
        }
        // Only these carriers can offer the high reward. trialSeconds and highPending are
        // refreshed from each server reply.
        when (carrierType) {
            "HOME_BUBBLE1", "HOME_BUBBLE2", "TEMP_HIGH_ACTIVITY", "VEDIO_RED", "BAIDU_NEWS" ->{
                trialSeconds = data.seconds
                highPending = data.isShowHigh
                if (highPending){
                    showHighReward(data.highCoin,data.highDi)
                }
            }
            else -> {}
        }
    }

    /**
     * Switching carrierType to WITHDRAW_SUCCESSFULLY changes later behaviour. The next tvAwardHigh
     * tap opens MainActivity, onResume stops requesting task data, and onDestroy skips the
     * interstitial. A failure with a null or empty message shows nothing.
     */
    override fun withdrawResult(success: Boolean, msg: String?) {
        if (success) {
            tvAwardContent.visibility = View.VISIBLE
            tvAwardContent.text = "恭喜您，提现成功！"
            tvAwardHigh.text = "再次提现"
            tvAwardHigh.setPadding(BubbleUtils.dp2px(60),BubbleUtils.dp2px(10),BubbleUtils.dp2px(60),BubbleUtils.dp2px(10))
            wechat_nickname.visibility = View.GONE
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            carrierType = "WITHDRAW_SUCCESSFULLY"
        } else if (!msg.isNullOrEmpty()) {
            ToastUtils.show(msg)
        }
    }

    /**
     * The fast-click filter, keyed on icAwardBg's id, drops resumes that come too close together.
     * The withdrawal carriers never request task data here.
     */
    override fun onResume() {
        super.onResume()
        if (isFinishing) {
            return
        }
        if (ClickFilter.isFastClick(icAwardBg?.id)) return

        if (carrierType != "WITHDRAW_SUCCESSFULLY" && carrierType != "WITHDRAWAL_WELFARE_SUCCEED"
                && carrierType != "WITHDRAWAL_SIGN_SUCCEED") {
            awardPresenter.getUserTaskMsg()
        }
    }

    override fun isDarkStatusBarText(): Boolean {
        return false
    }

    /**
     * Each view id passes through ClickFilter first, so a quick double tap acts only once.
     */
    override fun onClick(v: View) {
        if (ClickFilter.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            /** 关闭页面 */
            R.id.ivAwardBack -> {
                finish()
            }
            /** 加倍领取 / 提现按钮 */
            R.id.tvAwardHigh -> {
                // The withdrawal carriers return before any rewardState logic runs, so they never
                // start the high-reward flow.
                when (carrierType) {
                    "WITHDRAWAL_WELFARE_SUCCEED"->{
                        awardPresenter.reportEvent(unitId, 6)
                        return
                    }
                    "WITHDRAWAL_SIGN_SUCCEED" -> {
                        awardPresenter.reportEvent(unitId, 4)
                        return
                    }
                    "WITHDRAW_SUCCESSFULLY" -> {
                        // The intent is started from AppManager's current activity rather than
                        // from this one, and it carries type FRAGMENT_TAG_FOUR.
                        val homeIntent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                        homeIntent.putExtra("type", "FRAGMENT_TAG_FOUR")
                        AppManager.getAppManager().currentActivity.startActivity(homeIntent)
                        return
                    }
                }
                // State 0 starts the flow. The other states act on the package the watcher found,
                // or finish the reward.
                if (rewardState != 0){
                    when(rewardState){
                        1,2 ->{
                            // A missing package reports code 0 to reportHighActivity and ends the
                            // click with a toast.
                            val pkg = installedPackage ?: run {
                                showToast("任务异常，请重试~")
                                awardPresenter.reportHighActivity("0", carrierType)
                                return
                            }
                            // An installed package is handed to
                            // AppTryPlayManager.openUsageRecordSettings; an uninstalled one only
                            // gets a toast.
                            if (PackageUtils.isInstalled(mContext,pkg)){
                                AppTryPlayManager.openUsageRecordSettings(pkg)
                            }else{
                                showToast("未找到当前APP、可能被卸载，请重试~")
                            }
                        }
                        // After the grant, the tap sends the HIGH_ACTIVITY coin report again and
                        // closes the screen.
                        3 ->{
                            val p = HashMap<String, Any>()
                            p["carrierType"] = "HIGH_ACTIVITY"
                            awardPresenter.reportAddCoinMsg(p)
                            finish()
                        }
                        4 ->{
                            showToast("视频加载异常，请稍后重试~")
                        }
                    }
                }else{
                    // Usage access is needed first. Without it, only the dialog is shown and
                    // neither the ad nor the watcher starts. With it, the watcher starts right
                    // after show is called rather than from an ad callback, so an install made
                    // during the ad is caught.
                    if (PackageUtils.hasUsageAccess()){
                        com.hjq.toast.ToastUtils.show("未完成安装前请勿关闭视频")
                        AdManager.getInstance().show(this,"HIGH_ACTIVITY",object : AdCallback{
                            // Set when the ad appears, so a failure reported after showing does
                            // not also start the NoPreAdManager fallback.
                            private var shown = false

                            override fun onShow() {
                                shown = true
                            }

                            override fun onFail() {
                                if (shown) return

                                showLoading("正在获取视频",false)

                                NoPreAdManager.show(this@AwardActivity,"HIGH_ACTIVITY",0,"",object : AdCallback{
                                    override fun onShow() {
                                        hideLoading()
                                    }

                                    override fun onFail() {
                                        hideLoading()
                                        com.hjq.toast.ToastUtils.show("活动太火爆了，请稍候再试。")
                                    }

                                    override fun onClose() {
                                        hideLoading()
                                    }

                                })

                            }

                            override fun onClose() {
                            }

                        },0,"")
                        startInstallWatch()
                    }else{
                        AppTryPlayManager.showUsageRecordDialog(this)
                    }
                }

            }
            /** 普通领取 */
            R.id.tvAwardLeftBtnNext -> {
                 // Clearing highPending makes MyInstallListener ignore any later install, and
                 // state 4 makes showHighReward draw the normal reward on the next refresh.
                 highPending = false
                 rewardState = 4
                when (carrierType) {
                    "CHALLENGE_CARD", "BAIDU_NEWS", "VEDIO_RED","HOME_BUBBLE1", "HOME_BUBBLE2", "EATMEAL_SUBSIDY",
                    "WALK_BUBBLE", "HOMEWATER", "WALK" -> {
                        showRewardAd()
                    }
                    else -> finish()
                }
            }
        }
    }

    /**
     * At most one watcher exists at a time; taps while one is running start nothing new.
     */
    private fun startInstallWatch() {
        if (isFinishing) return
        if (installWatcher == null) {
            installWatcher = InstallWatcher(this, MyInstallListener())
            installWatcher?.startWatching(this)
        }
    }

    /**
     * An inner class, so its callback writes installedPackage and installWatcher of this activity.
     */
    inner class MyInstallListener : InstallWatcher.ServiceInstallListener {
        override fun installSuc(pkg: String?) {

            pkg?.let {
                // Installs are accepted only while the high reward is pending. The first accepted
                // install sets installedPackage and stops the watcher.
                if (!highPending) return
                try {
                    installedPackage = pkg
                    awardPresenter.reportHighActivity("3", carrierType)
                    val appName = PackageUtils.getAppName(pkg)
                    // The app is saved through TaskManager and under HIGH_ACTIVITY_PKG.
                    // showHighReward removes that entry once the trial is granted.
                    TaskManager.getInstance().saveInstalledApp(pkg, appName, "")
                    ConfigStore.getInstance().putString("HIGH_ACTIVITY_PKG",installedPackage)

                    installWatcher?.stopWatching()
                    installWatcher = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The layout is chosen from the signs of the two amounts. Coin 50 and coupons 2 give the coin
     * icon with +50 and the coupon icon with +2. Coin 50 and coupons 0 show only +50. Both at zero
     * or below fall back to the generic text at 24sp. Colour and bold are added after the chosen
     * branch.
     */
    private fun setRewardText(coin: Int, coupons: Int, textView: TextView) {
        val spanUtils = SpanUtils()
        when {
            coin > 0 && coupons > 0 -> {
                spanUtils.appendImage(R.mipmap.ic_task_coin, 2)
                    .append("+$coin")
                    .setFontSize(BubbleUtils.sp2px(30))
                    .setBold()
                    .setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
                    .append("  ")
                    .appendImage(R.mipmap.ic_task_sign_coupon, 2)
                    .append("+$coupons")
                    .setFontSize(BubbleUtils.sp2px(30))
            }
            coin > 0 && coupons <= 0 -> {
                spanUtils.appendImage(R.mipmap.ic_task_coin, 2)
                    .append("+$coin")
                    .setFontSize(BubbleUtils.sp2px(30))
            }
            coin <= 0 && coupons > 0 -> {
                spanUtils.appendImage(R.mipmap.ic_task_sign_coupon, 2)
                    .append("+$coupons")
                    .setFontSize(BubbleUtils.sp2px(30))
            }
            else -> {
                spanUtils.append("大量金币已到账")
                    .setFontSize(BubbleUtils.sp2px(24))
            }
        }
        textView.text = spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
            .setBold().create()
    }

    /**
     * The interstitial request is skipped for CHALLENGE_TURN and the withdrawal carriers. The
     * AppConfig award fields are shared, so they are reset here before the next award screen reads
     * them.
     */
    override fun onDestroy() {
        when (carrierType) {
            "CHALLENGE_TURN","WITHDRAWAL_WELFARE_SUCCEED","WITHDRAWAL_SIGN_SUCCEED","WITHDRAW_SUCCESSFULLY" -> {
            }
            else -> {
                GroMoreInterstitialManager.getInstance().showAd(null, "SENCEFULL_PRE")
            }
        }
        highPending = false
        AppConfig.awardCoin = 0
        AppConfig.awardCoupon = 0
        AppConfig.awardCarrier = ""
        countDownTimer?.stop()
        countDownTimer = null
        pulseAnimation?.stop()
        pulseAnimation = null

        adContainer?.removeAllViews()
        adContainer = null

        installWatcher?.stopWatching()
        installWatcher = null

        // Always stopped, although initPage skips start() for the withdrawal carriers.
        ActivityHelper.getInstance().stop()
        awardPresenter.detachView()
        InMoneyExpress.getInstance().release()
        super.onDestroy()
    }

    /**
     * Used for the withdrawal confirm button and the high-reward offers. Repeated calls on one
     * screen leave a single running pulse.
     */
    private fun playPulseAnimation(view: View) {
        view.postDelayed(object : Runnable {
            override fun run() {
                // repeat(-1) loops the pulse until it is replaced or the screen is destroyed. The
                // 200 ms delay lets the view lay out first.
                pulseAnimation?.stop()
                pulseAnimation = YoYo.with(Techniques.Pulse).duration(500).repeat(-1).playOn(view)
            }
        }, 200L)
    }

    /**
     * Built with 3000 ms in total and a 1000 ms interval. Until onFinish, tvAwardBack shows the
     * remaining seconds, and onFinish then reveals ivAwardBack. Because the back key is consumed,
     * that icon is the way out.
     */
    private fun startCountDown() {
        countDownTimer = CountDownTimerSupport(3000L, 1000L)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                if (isFinishing) return

                findViewById<ImageView>(R.id.ivAwardBack)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardBack)?.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isFinishing) return
                    // Exact match on 1000 ms: only a tick that reports exactly that value rewrites
                    // the main text with the AppConfig award amounts, and only when awardCoin is
                    // positive. The listed carriers keep their own text.
                    if (millisUntilFinished == 1000L && AppConfig.awardCoin > 0) {
                        when(carrierType){
                            "WITHDRAWAL_WELFARE_SUCCEED","WITHDRAWAL_SIGN_SUCCEED","EATMEAL_SUBSIDY_NOT","BAIDU_NEWS","VEDIO_RED","SIGN",
                            "WITHDRAW_SUCCESSFULLY"-> {
                            }
                            else -> {
                                setRewardText(AppConfig.awardCoin, AppConfig.awardCoupon, tvAwardContent)
                            }
                        }
                    }
                // Whole seconds by integer division; for example, 2000 ms shows 2 and 1500 ms
                // shows 1.
                findViewById<TextView>(R.id.tvAwardBack)?.text = (millisUntilFinished / 1000).toString()
            }

        })
        countDownTimer?.start()
    }

    /**
     * Back is consumed and does nothing. The screen closes through ivAwardBack or through the
     * reward actions that call finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Only these three views send clicks to onClick; every other view on the screen has no handler
     * here.
     */
    private fun initListener() {
        tvAwardHigh.setOnClickListener(this)
        tvAwardLeftBtnNext.setOnClickListener(this)
        ivAwardBack.setOnClickListener(this)
    }

    /**
     * Uses icAwardBg's hashCode as its own fast-click key, separate from the id that onResume
     * filters on.
     */
    private fun showRewardAd() {
        if (ClickFilter.isFastClick(icAwardBg?.hashCode())) return

        // When no videos remain for today (videoSurplus at or below 0), only a toast is shown and
        // no ad is requested.
        if (AppConfig.videoSurplus <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }

        AdManager.getInstance().show(this,carrierType,object : AdCallback{
            private var shown = false

            override fun onShow() {
                shown = true
            }

            override fun onFail() {

                if (shown) return

                showLoading("正在获取视频",false)

                // The fallback gets the same carrierType, curCoin and extraId as the primary show.
                // Its failure toast appears only while the screen is not finishing.
                NoPreAdManager.show(this@AwardActivity,carrierType,curCoin,extraId,object : AdCallback{

                    override fun onShow() {
                        hideLoading()
                    }

                    override fun onFail() {
                        if (!isFinishing) {
                            hideLoading()
                            com.hjq.toast.ToastUtils.show("活动太火爆了，请稍候再试。")
                        }
                    }

                    override fun onClose() {
                        hideLoading()
                    }

                })

            }

            override fun onClose() {
                 hideLoading()
            }

        }, curCoin, extraId)
    }

    /**
     * ActivityHelper is started for every carrier except the three withdrawal ones. Window setup
     * and the countdown run for all carriers.
     */
    private fun initPage() {
        when (carrierType){
            "WITHDRAW_SUCCESSFULLY","WITHDRAWAL_WELFARE_SUCCEED","WITHDRAWAL_SIGN_SUCCEED" -> {
            }
            else ->{
                ActivityHelper.getInstance().start()
            }
        }

        ViewUtils.initWindow(this)
        startCountDown()
    }

}
