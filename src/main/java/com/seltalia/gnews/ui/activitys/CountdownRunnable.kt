/*
 * Counts down a login resend timer once per second on the given button, updating its label and
 * re-enabling it when the activity's counter hits zero.
 */
package com.seltalia.gnews.ui.activitys

import android.widget.TextView
import com.seltalia.gnews.utils.LogUtil

class CountdownRunnable(
    private val textView: TextView,
    private val activity: MobileLoginActivity
) : Runnable {
    override fun run() {
        activity.countdownSeconds--
        LogUtil.d("login","login num:${activity.countdownSeconds}")
        if (activity.countdownSeconds == 0) {
            textView.text = "重新获取"
            textView.isEnabled = true
        } else {
            textView.text = "（${activity.countdownSeconds}）重新获取"
            // Reposts itself one second later.
            textView.postDelayed(this, 1000)
        }
    }
}
