/*
 * Runs a lucky-wheel screen: it builds an eight-segment WheelSurfView, lets the user spin while
 * spins remain, and after each spin opens a reward activity with an interstitial ad load already
 * requested. Data comes from TurnTablePresenter through the TurnView callbacks showTurn and
 * showUserTaskTurn. showTurn stores the TurnBean that the spin checks, the bottom grid, the
 * progress bar and the prize dialog all read, and then asks for the user task data whose ad
 * settings showUserTaskTurn saves. initData must run first, attaching the presenter before
 * initView wires the views. On each resume with a logged-in user it requests fresh wheel data and
 * may show the interstitial, after which a stored switch decides whether the wheel spins by
 * itself.
 */
package com.seltalia.gnews.ui.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.github.iielse.switchbutton.SwitchView
import com.seltalia.gnews.R
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.adapter.TurnBottomAdapter
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.manager.DownloadApkManager
import com.seltalia.gnews.manager.TrayStore
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.ClickTurnBean
import com.seltalia.gnews.mvp.model.TurnBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.view.TurnView
import com.seltalia.gnews.presenter.TurnTablePresenter
import com.seltalia.gnews.ui.activitys.RedAwardActivity
import com.seltalia.gnews.ui.activitys.EraseActivity
import com.seltalia.gnews.ui.activitys.TaskCpdActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.ui.widgets.DialogUtils
import com.seltalia.gnews.ui.widgets.ExpandableGridView
import com.seltalia.gnews.ui.widgets.TurnTickProgress
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.ui.widgets.wheelsruf.listener.RotateListener
import com.seltalia.gnews.ui.widgets.wheelsruf.view.WheelSurfView
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.ScrollHeaderHelper
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.TimeUtils
import com.seltalia.tanzhi.AdCallback
import lib.core.app.common.helper.ClickFilter

/**
 * Acts as the presenter's TurnView and as the bottom grid's click listener; most view lookups go
 * through requireView(), which throws when there is no view, so those methods must run only while
 * the view exists.
 */
class TurnTableFragment : BaseFragment(), TurnView, AdapterView.OnItemClickListener {

    private val turnTablePresenter by lazy { TurnTablePresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    /**
     * Set only in showTurn and cleared by stopCountDown; keeping the reference lets a new TurnBean
     * or onPause cancel the previous timer before a second one would write into the same text.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * One second in milliseconds: both the countdown step and the factor that turns nextTime into
     * the timer's total length.
     */
    private val tickInterval = 1000L

    /**
     * Segment fill colors, alternated by index in setupWheel; the lastColor pair goes to
     * setmLastColors.
     */
    private val colorStart = "#FE687A"
    private val colorEnd = "#ffb161"
    private val lastColorStart = "#FF86A3"
    private val lastColorEnd = "#ffe0ae"

    /**
     * Per-segment lists in segment index order, filled by setupWheel and handed to
     * WheelSurfView.Builder; each description is an empty string.
     */
    private val descriptions = mutableListOf<String>()
    private val colors = mutableListOf<Int>()
    private val lastColors = mutableListOf<Int>()
    /**
     * Latest data from showTurn, null until it first arrives; while null, wheel taps are not
     * refused, while bottom clicks and the after-ad automatic spin do nothing.
     */
    private var turnBean: TurnBean? = null
    /**
     * Holds the same object as turnBean, assigned together in showTurn; openRedAward reads only
     * its turntableKey.
     */
    private var clickTurnBean: ClickTurnBean? = null

    /**
     * A var because setupWheel replaces it with the list WheelSurfView.rotateBitmaps returns.
     */
    private var iconBitmaps = arrayListOf<Bitmap>()

    /**
     * Picks text and button label from progressBar.isCanToCard, treated as false when the bean or
     * bar is missing; after the dismiss only a tap on dialog_btn_left acts, opening EraseActivity
     * when qualified and otherwise starting a spin.
     */
    private fun showPrizeDialog() {
        var canToCard = turnBean?.progressBar?.isCanToCard ?: false
        val content = if (canToCard) {
            "恭喜您活动300元奖券抽奖提现资格"
        } else {
            "连续7天每天抽奖${turnBean?.progressBar?.todayNeedVedio}次即得新人红包"
        }

        val tvRight = if (canToCard) "试试手气" else "去参加"

        ExpressAdLoader.release("CHALLENGE_TURN")
        DialogUtils.showDialog(requireActivity(), "提示", content, tvRight, object :
            DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                dialog?.dismiss()
                if (v.id == R.id.dialog_btn_left) {
                    if (canToCard) {
                        //如果有资格，就把去抽奖页面
                        openActivity(EraseActivity::class.java)
                    } else {

                        // Through the wheel's tap, which checks the spins left and a running spin.
                        requireView().findViewById<WheelSurfView>(R.id.turnTableView)
                            .performClick()
                    }

                }

            }
        })
    }

    /**
     * Blocks overlapping spins: cleared when a tap starts a spin and set again only in rotateEnd,
     * so taps during a spin are ignored. The after-ad spin in onResume starts the wheel without
     * touching it.
     */
    private var canRotate = true

    /**
     * Wires the views once per initData call and ends by building the wheel and restoring the
     * automatic-spin switch.
     */
    private fun initView() {
        val tv_title = requireView().findViewById<TextView>(R.id.tv_title)
        tv_title.text = "幸运大转盘"
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        // The header starts hidden; ScrollHeaderHelper.bind below ties it to scrollviewturn.
        requireView().findViewById<View>(R.id.v_line).visibility = View.GONE
        requireView().findViewById<View>(R.id.item_header_turn).visibility = View.GONE
        requireView().findViewById<View>(R.id.item_header_turn)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.TURN))

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().onBackPressed()
        }

        ScrollHeaderHelper
            .bind(requireView().findViewById<NestedScrollView>(R.id.scrollviewturn), requireView().findViewById<View>(R.id.item_header_turn))

        ExpressAdLoader.release("CHALLENGE_TURN")
        // Bottom-grid taps are handled in onItemClick.
        requireView().findViewById<ExpandableGridView>(R.id.gvTurnTable).onItemClickListener = this
        requireView().findViewById<TextView>(R.id.tvTurntableDrawcash).setOnClickListener {
            showPrizeDialog()
        }

        setupWheel()

        // Restores the switch from TURNTABLE_SWITCH_BUTTON, false if never set; the ad close
        // handler in onResume reads the same key to decide on an automatic spin.
        requireView().findViewById<SwitchView>(R.id.switchButton)?.setOpened(
            TrayStore.getInstance().getBoolean(
                "TURNTABLE_SWITCH_BUTTON",
                false
            )
        )


        requireView().findViewById<SwitchView>(R.id.switchButton).setOnStateChangedListener(object :
            SwitchView.OnStateChangedListener {
            // Each toggle writes the key and then sets the switch's visual state to match it.
            override fun toggleToOn(view: SwitchView?) {
                TrayStore.getInstance().putBoolean(
                    "TURNTABLE_SWITCH_BUTTON",
                    true
                )
                requireView().findViewById<SwitchView>(R.id.switchButton)?.setOpened(true)

            }

            override fun toggleToOff(view: SwitchView?) {
                TrayStore.getInstance().putBoolean(
                    "TURNTABLE_SWITCH_BUTTON",
                    false
                )
                requireView().findViewById<SwitchView>(R.id.switchButton)?.setOpened(false)
            }
        })

    }


    /**
     * Key "1" opens TaskCpdActivity, and then, for any key, the reward request is sent only when
     * the item at position has a non-empty rewardTitle, so a "1" item with a title does both.
     */
    private fun handleBottomClick(key: String, position: Int) {
        if (key == "1") {
            openActivity(TaskCpdActivity::class.java)
        }

        val bottom = turnBean?.bottoms?.get(position) ?: return
        if (!TextUtils.isEmpty(bottom.rewardTitle)) {
            turnTablePresenter.getBottomReward(key)
        }
    }

    /**
     * Requests the CHALLENGE_TURN interstitial before leaving, so the showAd call in onResume,
     * made under the same key, follows a load request. The bundle passes -1 as main_cur_coin and
     * the turntableKey, or an empty id when no data has loaded.
     */
    private fun openRedAward() {
        GroMoreInterstitialManager.getInstance().requestLoad(requireActivity(), "CHALLENGE_TURN")
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", -1)
        bundle.putString("main_carrier_type", "CHALLENGE_TURN")
        bundle.putString("main_extra_id", clickTurnBean?.turntableKey ?:"")

        openActivity(RedAwardActivity::class.java, bundle)
    }



    @SuppressLint("SetTextI18n")
    private fun updateProgressBar() {
        var progressBean = turnBean?.progressBar
        if (progressBean != null && progressBean.isShowBar) {
            requireView().findViewById<LinearLayout>(R.id.llTurntableDrawcash).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.progressContainer).visibility =
                View.VISIBLE
            var todayCompleteVedio = progressBean.todayCompleteVedio
            var todayNeedVedio = progressBean.todayNeedVedio
            var completeDay = progressBean.completeDay
            if (progressBean.isTodayIsComplete) {

                requireView().findViewById<TurnTickProgress>(R.id.progressBar)
                    .setTurnProgress(0, todayNeedVedio, completeDay)
            } else {

                requireView().findViewById<TurnTickProgress>(R.id.progressBar)
                    .setTurnProgress(todayCompleteVedio, todayNeedVedio, completeDay)
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.llTurntableDrawcash).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.progressContainer).visibility =
                View.GONE
        }

    }

    /**
     * Builds eight segments: odd indexes get the gold icon and the colorStart and lastColorStart
     * pair, even ones get the money icon and the colorEnd and lastColorEnd pair, so index 0 is
     * money and index 1 is gold. The icons pass through rotateBitmaps before the config is built
     * for 8 segments with setmMinTimes 5.
     */
    private fun setupWheel() {
        repeat(8) {
            if (it % 2 != 0) {
                var bitmap = BitmapFactory
                    .decodeResource(resources, R.mipmap.ic_turn_gold)
                iconBitmaps.add(bitmap)
                colors.add(Color.parseColor(colorStart))
                lastColors.add(Color.parseColor(lastColorStart))
            } else {
                colors.add(Color.parseColor(colorEnd))
                lastColors.add(Color.parseColor(lastColorEnd))
                // 钱
                var bitmap = BitmapFactory
                    .decodeResource(resources, R.mipmap.ic_turn_money)
                iconBitmaps.add(bitmap)
            }
            descriptions.add("")
        }

        iconBitmaps = WheelSurfView.rotateBitmaps(iconBitmaps) as ArrayList<Bitmap>

        val config = WheelSurfView.Builder()
            .setmColors(colors.toTypedArray())
            .setmLastColors(lastColors.toTypedArray())
            .setmDeses(descriptions.toTypedArray())
            .setmIcons(iconBitmaps)
            .setmType(1)
            .setmMinTimes(5)
            .setmTypeNum(8)
            .setmTextColor(Color.parseColor("#FFFFFF"))
            .build()
        requireView().findViewById<WheelSurfView>(R.id.turnTableView).setConfig(config)


        requireView().findViewById<WheelSurfView>(R.id.turnTableView).setRotateListener(object :
            RotateListener {
            override fun rotating(valueAnimator: ValueAnimator?) {
            }

            // Returns early when the host activity is gone or the fragment is detached, leaving
            // canRotate false; otherwise it re-enables taps and opens the reward screen.
            override fun rotateEnd(position: Int, des: String?) {
                if (activity == null || activity?.isFinishing == true || isDetached) return
                canRotate = true
                openRedAward()
            }

            override fun rotateBefore(goImg: ImageView?) {
                // Refuses only when loaded data reports exactly 0 spins left; canRotate stops a
                // second start while a spin is running.
                if (turnBean != null && turnBean?.surplus == 0) {
                    showToast("抽奖次数已用完")
                    return
                }

                if (canRotate) {
                    canRotate = false
                    requireView().findViewById<WheelSurfView>(R.id.turnTableView).startRotate(1)
                }

            }
        })
        requireView().findViewById<WheelSurfView>(R.id.turnTableView).setOnClickListener {
            // The same refusal as rotateBefore's when the loaded data reports zero spins left.
            if (turnBean != null && turnBean?.surplus == 0) {
                showToast("抽奖次数已用完")
                return@setOnClickListener
            }
            if (canRotate) {
                canRotate = false
                requireView().findViewById<WheelSurfView>(R.id.turnTableView).startRotate(1)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showTurn(data: TurnBean) {
        if (activity == null || activity?.isFinishing == true) return
        turnBean = data
        clickTurnBean = data
        turnTablePresenter.getUserTaskMsg()
        requireView().findViewById<TextView>(R.id.tvTurntableTimes).text =
            "剩余次数" + data.surplus + "次"
        requireView().findViewById<TextView>(R.id.tvHintTurnTable).text = data.titleMsg
        val spanUtils = SpanUtils()
        spanUtils.append("本轮抽奖将剩余")
            .setForegroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            .append(data.surplus.toString())
            .setFontSize(BubbleUtils.dp2px(28))
            .setForegroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_FFD9A5
                )
            )
            .append("次机会")
            .setForegroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
        requireView().findViewById<TextView>(R.id.tvTurnTimes).text = spanUtils.create()
        requireView().findViewById<ExpandableGridView>(R.id.gvTurnTable).adapter = TurnBottomAdapter(
            requireActivity(), data.bottoms
        )
        updateProgressBar()
        // A new timer replaces the old one only when nextTime is positive; with 0 or less, any
        // running timer keeps going. nextTime is multiplied by tickInterval, so 90 gives a 90000
        // ms timer ticking once a second.
        if (data.nextTime > 0) {
            countDownTimer?.cancel()
            countDownTimer = null
            LogUtil.d("CountDownTimer", "创建")
            countDownTimer = object : CountDownTimer(data.nextTime * tickInterval, tickInterval) {
                @SuppressLint("SetTextI18n")
                override fun onTick(l: Long) {
                    if (activity == null || activity?.isFinishing == true) return
                    // l is the milliseconds left, passed through toInt to TimeUtils.formatTime;
                    // view?. avoids requireView's throw when a tick lands after the view is gone.
                    view?.findViewById<TextView>(R.id.tvNextTime)?.text =
                        "距离下轮抽奖开始：" + TimeUtils.formatTime(l.toInt())
                }

                override fun onFinish() {

                }
            }.start()
        }

    }

    /**
     * Saves ad and scene settings from the task data into AppConfig, AdConfigManager and TrayStore
     * without touching any view.
     */
    override fun showUserTaskTurn(data: UserTaskMsgBean) {
        if (activity == null || activity?.isFinishing == true) return
        // videoSurplus is updated only when the rules include this entry, and otherwise keeps its
        // old value.
        data.vedioRules?.gromorE_VEDIO?.let {
            AppConfig.videoSurplus = it.surplus
        }
        AdConfigManager.videoRateInVideoAndFull = data.vedioRateInVedioAndFull
        AdConfigManager.cashOutInsertScreenRate = data.cashOutInsertScreenRate
        AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)
        TrayStore.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag)
        TrayStore.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        TrayStore.getInstance().putInt(
            "SPLASH_HAIR_MIN",
            data.showClickSeconds
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_turntable
    }

    /**
     * The presenter gets its view first, before initView wires listeners that can lead to
     * presenter calls.
     */
    override fun initData() {
        turnTablePresenter.attachView(this)
        initView()
    }

    /**
     * Drops the rotate listener so a spin that ends later cannot reach openRedAward; the view may
     * already be null here, hence the ?. chain.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<WheelSurfView>(R.id.turnTableView)?.setRotateListener(null)
        turnTablePresenter.detachView()
    }

    /**
     * Hiding or showing a fragment does not move its lifecycle, so the pause and resume work,
     * stopping the countdown or reloading data, is invoked directly.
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
     * Items without toOtherKey, and clicks before data arrives, are ignored.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        val k = turnBean?.bottoms?.get(pos)?.toOtherKey ?: return
        handleBottomClick(
            k, pos
        )
    }

    /**
     * Cancels and nulls the timer; only a later showTurn with a positive nextTime creates a new
     * one.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        stopCountDown()
    }

    override fun onResume() {
        super.onResume()
        // The wheel's id is the ClickFilter key, so a resume that ClickFilter counts as too soon
        // after the last one skips the reload and the ad.
        if (ClickFilter.isFastClick(view?.findViewById<RelativeLayout>(R.id.turnTableView)?.id)) {
            return
        }
        // With a user id it reloads the wheel and resumes any pending install; without one it asks
        // the presenter to log in.
        if (!TextUtils.isEmpty(userManager.getUserId())) {
            turnTablePresenter.getTurnTable()
            DownloadApkManager.getInstance().resumeInstallAfterPermission()
            if (AppConfig.needShowAd) {
                // Cleared before showing, so one setting of needShowAd leads to at most one showAd
                // call.
                AppConfig.needShowAd = false

                GroMoreInterstitialManager.getInstance()
                    .showAd(object : AdCallback {
                        override fun onShow() {

                        }

                        override fun onFail() {

                        }

                        override fun onClose() {
                            try {
                                // Without data the !! throws and the catch ends the handler; with
                                // 0 or fewer spins nothing happens; otherwise the stored switch
                                // decides whether the wheel spins by itself.
                                if (turnBean?.surplus!! <= 0) {
                                    return
                                }
                                val isOpenTurntable = TrayStore.getInstance().getBoolean("TURNTABLE_SWITCH_BUTTON", false)
                                if (isOpenTurntable) {
                                    requireView().findViewById<WheelSurfView>(R.id.turnTableView)
                                        .startRotate(1)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }, "CHALLENGE_TURN"
                    )


            }


        } else {
            turnTablePresenter.login()
        }
    }

    /**
     * Public, so it can be called from outside the fragment; afterwards countDownTimer stays null
     * until showTurn sets a new one.
     */
    fun stopCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
