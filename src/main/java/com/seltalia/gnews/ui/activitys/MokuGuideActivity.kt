/*
 * Guide screen that closes on a tap on its image and slides out toward the bottom. Portrait is
 * locked except on API level O, and the status bar is tinted.
 */
package com.seltalia.gnews.ui.activitys

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.library.base.BaseAppCompatActivity
import kotlinx.android.synthetic.main.activity_moku_guide.*

class MokuGuideActivity : BaseActivity(), View.OnClickListener {

    private fun initListener() {
        ivMokuGuide.setOnClickListener(this)
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.BOTTOM
    }

    override fun initData() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initListener()
    }

    // The exit animation is set right after super.finish, so this screen slides down while the one
    // beneath gets no enter animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.dialog_bottom_out)
    }

    override fun onClick(view: View?) {
        finish()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_moku_guide
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }


    override fun isStatusBarTinted(): Boolean {
        return true
    }
}
