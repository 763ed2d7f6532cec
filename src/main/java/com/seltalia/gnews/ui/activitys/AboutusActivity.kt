/*
 * Fills in the about screen's title, back button, app label and version when the activity builds
 * its views.
 */
package com.seltalia.gnews.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.config.DeviceInfo
import com.seltalia.gnews.ui.activitys.base.BaseActivity

/** "关于我们": the app's icon, name and version. */
class AboutusActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_aboutus

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        // The name is the app label from the installed package, read through the package manager.
        findViewById<TextView>(R.id.tv_about_name).text = applicationInfo.loadLabel(packageManager)
        val version = DeviceInfo.getInstance().getAppVersion()
        val versionView = findViewById<TextView>(R.id.tv_about_version)
        // If the version string is empty, the version line is hidden rather than shown with
        // nothing after the "V".
        if (version.isEmpty()) {
            versionView.visibility = View.GONE
        } else {
            versionView.text = "版本号：V$version"
        }
    }
}
