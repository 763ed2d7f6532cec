/*
 * Shows a non-cancelable hint that counts down five seconds, updates a number on screen each
 * second, and then dismisses itself. The countdown starts in init, when the dialog is constructed,
 * so the timer is already running when show() is called. The close icon's clicks go straight to
 * the supplied DialogListener and are not handled by the dialog itself. The timer callbacks check
 * isShowing, so they do nothing once the dialog is gone.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener

/**
 * 倒计时结束后自动关闭的提示弹窗
 */
class HighTintDialog(activity: Activity, listener: DialogListener) :
    Dialog(activity, R.style.dialog) {

    private val lp: WindowManager.LayoutParams
    private val ivClose: ImageView
    private val tvCount: TextView

    private fun startTime() {
        // Runs for 5000 ms and ticks every 1000 ms.
        var timeSupport = CountDownTimerSupport(5 * 1000, 1000)
        timeSupport.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                // Dismisses only while the dialog is still visible, so an earlier close through
                // the listener is not repeated.
                if (this@HighTintDialog.isShowing) {
                    this@HighTintDialog.dismiss()
                }
            }

            override fun onTick(i: Long) {
                if (this@HighTintDialog.isShowing) {
                    // Integer division turns remaining milliseconds into whole seconds; for
                    // example, 4999 becomes "4".
                    this@HighTintDialog.tvCount.text = (i / 1000).toString()
                }
            }

        })
        timeSupport.start()

    }

    init {
        setContentView(R.layout.dialog_high_tint)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Back is consumed and outside taps are ignored, so the dialog closes only through the
        // listener or the timer.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        ivClose = findViewById<ImageView>(R.id.iv_close)
        tvCount = findViewById<TextView>(R.id.tv_count)
        // The dialog does not dismiss itself on close; the listener must do it with the dialog it
        // gets from setDialog.
        ivClose.setOnClickListener(listener)
        startTime()

    }
}
