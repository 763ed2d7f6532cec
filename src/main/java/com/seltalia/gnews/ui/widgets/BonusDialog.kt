/*
 * A centered reward dialog. Its title, content and submit button all send clicks to the caller's
 * listener, while the close icon only dismisses it. The back key and outside touches cannot close
 * it. With withCountdown set, the submit button starts disabled with an alternate background. A
 * 3-second timer then shows the remaining seconds in the award text and, on finish, restores the
 * background, hides that text and enables the button. onStop stops and drops the timer. The
 * setters change the title, content and button text after the dialog is built.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener

/**
 * listener is passed to setOnClickListener, so DialogListener must be a View.OnClickListener. It
 * tells the three views apart by view id.
 */
class BonusDialog(
    context: Context,
    private val listener: DialogListener,
    withCountdown: Boolean
) : Dialog(context, R.style.dialog) {
    private val lp: WindowManager.LayoutParams
    private val tv_dialogper_content: TextView
    private val tv_dialogper_title: TextView
    private val iv_dialoger_close: ImageView
    private var tv_dialogper_submit: TextView? = null
    private var tv_dialogper_award_back: TextView? = null
    private val btn_submit: ConstraintLayout
    private var mTimer: CountDownTimerSupport? = null
    init {
        setContentView(R.layout.dialog_friends)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_dialogper_title = this.findViewById<TextView>(R.id.tv_title)
        tv_dialogper_content = this.findViewById<TextView>(R.id.tv_content)
        iv_dialoger_close = this.findViewById<ImageView>(R.id.iv_close)
        tv_dialogper_submit = this.findViewById(R.id.tv_dialogper_submit)
        tv_dialogper_award_back = this.findViewById(R.id.tv_dialogper_award_back)
        btn_submit = this.findViewById(R.id.btn_submit)
        // Only the close icon has its own handling. These three views share the caller's listener.
        tv_dialogper_content.setOnClickListener(listener)
        tv_dialogper_title.setOnClickListener(listener)
        btn_submit.setOnClickListener(listener)
        iv_dialoger_close.setOnClickListener {
            dismiss()
        }
        // startTime runs only from here, once per dialog instance.
        if (withCountdown) {
            btn_submit.isEnabled = false
            btn_submit.setBackgroundResource(R.drawable.shape_btn_gold_left_down)
            tv_dialogper_award_back?.visibility = View.VISIBLE
            startTime()
        }
    }

    private fun startTime() {
        // The timer runs 3000 ms in total and ticks every 1000 ms.
        mTimer = CountDownTimerSupport(3000, 1000)
        mTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(l: Long) {
                // This check skips view updates when the timer ticks while the dialog is not
                // showing.
                if (isShowing) {
                    // Integer division truncates, so a remaining value of 2500 ms shows "(2)".
                    tv_dialogper_award_back?.setText("(" + (l / 1000) + ")")
                }
            }

            // Reverses the withCountdown setup from init, but only if the dialog is still showing
            // at that moment.
            override fun onFinish() {
                if (isShowing) {
                    btn_submit.setBackgroundResource(R.drawable.shape_btn_gold_left)
                    tv_dialogper_award_back?.visibility = View.GONE
                    btn_submit.isEnabled = true
                }
            }
        })
        mTimer?.start()
    }


    /**
     * 关闭按钮 是否可见
     */
    fun canClose(canClose: Boolean) {
        // When the icon is GONE, this class offers no way to close the dialog. Closing is then
        // left to whatever the listener does.
        if (canClose) {
            iv_dialoger_close.visibility = View.VISIBLE
        } else {
            iv_dialoger_close.visibility = View.GONE
        }
    }

    /**
     * The timer is nulled after it stops, so a later onStop does nothing to it.
     */
    override fun onStop() {
        super.onStop()
        mTimer?.stop()
        mTimer = null
    }
    fun setBtnStr(btnStr: String) {
        tv_dialogper_submit?.setText(btnStr)
    }

    fun setContent(content: String) {
        tv_dialogper_content.setText(content)
    }

    /**
     * Each call forces the title to be visible, whatever visibility the layout gave it.
     */
    fun setTitle(title: String) {
        tv_dialogper_title.visibility = View.VISIBLE
        tv_dialogper_title.setText(title)
    }
}
