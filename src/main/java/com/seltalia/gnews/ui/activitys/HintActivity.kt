/*
 * Shows a blocking hint screen whose text, countdown flag and page type come from parseArguments
 * and are read in initView. With the flag set, a 3-second countdown updates the button label each
 * second and then dismisses the hint through the base application. A tap on the button acts on the
 * page type: 1 opens developer settings and 2 opens accessibility settings, each posting the
 * dismissal 500 ms later, while any other type dismisses at once. The back key is swallowed, so
 * the button and the countdown are the only exits.
 */
package com.seltalia.gnews.ui.activitys

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.library.base.BaseAppCompatActivity
import kotlinx.android.synthetic.main.activity_hint.*

class HintActivity : BaseActivity(), View.OnClickListener {
    // Kept so cancelCountdown can stop it; it is null when no countdown runs.
    private var countDownTimer: CountDownTimerSupport? = null
    private var hintText: String = ""
    private var showCountdown: Boolean = false
    private var pageType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_hint
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode? {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun isTitleBarHidden(): Boolean {
        return false
    }

    private fun initListener() {
        btn_hint_next?.setOnClickListener(this)
    }

    override fun initView() {
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initListener()
        tv_hint_text?.text = hintText
        if (showCountdown) {
            startCountdown()
        }
    }

    private fun startCountdown() {
        try {
            // Any earlier timer is stopped first so two timers never update the label.
            cancelCountdown()
            // 3000 ms total with 1000 ms ticks; a tick of 2000 ms shows "(2)" through millis /
            // 1000.
            countDownTimer = CountDownTimerSupport(3000, 1000)
            countDownTimer?.let {
                it.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                    override fun onFinish() {
                        if (isFinishing) {
                            return
                        }
                        btn_hint_next?.text = "我知道了"
                        // When the countdown ends, it dismisses the hint itself without waiting
                        // for a tap.
                        getBaseApplication()?.dismissHint()
                        cancelCountdown()
                    }

                    override fun onTick(millis: Long) {
                        if (isFinishing) {
                            return
                        }
                        btn_hint_next?.text = "我知道了 (" + millis / 1000 + ") "
                    }
                })
                it.start()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        arguments?.let {
            // With no extras, the text is empty, no countdown runs and pageType 0 takes the else
            // branch.
            hintText = it.getString("HINT_TEXT", "")
            showCountdown = it.getBoolean("HINT_FLAG", false)
            pageType = it.getInt("HINT_PAGETYPE", 0)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_hint_next -> {
                handleNextAction()
            }
        }
    }

    /**
     * 根据页面类型处理下一步操作
     */
    private fun handleNextAction() {
        when (pageType) {

            1 -> {
                openDevelopmentSettings()
                // The dismissal runs 500 ms after the settings launch is attempted, even if every
                // attempt failed.
                Handler(Looper.getMainLooper()).postDelayed({
                    getBaseApplication()?.dismissHint()
                }, 500)
            }

            2 -> {
                try {
                    startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                } catch (e: Exception) {
                    // If the accessibility screen cannot be started, the general settings screen
                    // opens instead.
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                    e.printStackTrace()
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    getBaseApplication()?.dismissHint()
                }, 500)
            }

            else -> {
                getBaseApplication()?.let {
                    it.dismissHint()
                }
            }
        }
    }

    /**
     * 打开开发者选项页面
     */
    private fun openDevelopmentSettings() {
        // Three launch routes are tried in turn, and each is reached only if the one before
        // throws. If all fail, nothing opens.
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        } catch (e: Exception) {
            try {
                val componentName = ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings")
                val intent = Intent()
                intent.component = componentName
                intent.action = "android.intent.action.View"
                startActivity(intent)
            } catch (e1: Exception) {
                try {
                    startActivity(Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))
                } catch (e2: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps its callbacks from running after destroy.
        cancelCountdown()
    }

    // super is not called, so the back key does nothing.
    override fun onBackPressed() {
        // 禁用返回键
    }

    // The timer is set to null after it stops, so a second call does nothing.
    fun cancelCountdown() {
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }
    }

}
