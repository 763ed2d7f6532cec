/*
 * Gives task screens three independent calls with no shared state: a check of recorded foreground
 * time against a threshold, a launch of the task app, and a dialog leading to the usage-access
 * settings. The first two use the application context; the dialog needs a live activity.
 */
package com.seltalia.gnews.manager

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.ui.widgets.CustomDialogAsApple
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.PackageUtils

/**
 * App trials of the download tasks: whether an installed task app was used long enough (from
 * UsageStatsManager, through PackageUtils.getUsageRecord), opening the app so the user can try it,
 * and the prompt that sends the user to grant usage access (needed to measure the trial).
 */
object AppTryPlayManager {

    private const val TAG = "AppTryPlayManager"

    /** True once [pkg] was in the foreground for at least [seconds] (no usage record: false). */
    fun isTrialAllowed(pkg: String?, seconds: Int): Boolean {
        if (TextUtils.isEmpty(pkg)) return false
        val used = PackageUtils.getUsageRecord(WenshuApplication.getContext(), pkg)
        // A negative result means no record and fails even for a threshold of 0; otherwise 45
        // seconds against 60 fails and 60 against 60 passes.
        return used >= 0 && used >= seconds
    }

    /**
     * Opens the installed task app so that its trial time is recorded (the user comes back to the
     * task screen afterwards, which checks [isTrialAllowed] again).
     */
    fun openUsageRecordSettings(pkg: String?) {
        if (TextUtils.isEmpty(pkg)) return
        val context = WenshuApplication.getContext()
        // Null when the package is not installed or has no launcher activity; the emptiness check
        // above makes the !! hold.
        val intent = context.packageManager.getLaunchIntentForPackage(pkg!!)
        if (intent == null) {
            LogUtil.error(TAG, "no launcher activity for $pkg")
            return
        }
        // Needed because the launch comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Asks the user to grant usage access; the right button opens the usage-access settings. */
    fun showUsageRecordDialog(activity: Activity?) {
        // A finishing activity can no longer host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing) return
        val dialog = CustomDialogAsApple(activity, object : DialogListener() {
            override fun onClick(dialog: android.app.Dialog?, view: View?) {
                dialog?.dismiss()
                // Every button dismisses the dialog; only the right one opens settings.
                if (view?.id == R.id.dialog_btn_right) {
                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }
        })
        dialog.setTitle("开启使用记录权限")
        dialog.setContent("试玩任务需要统计应用的使用时长，请在设置中找到本应用并允许访问使用记录。")
        dialog.setLeft("取消")
        dialog.setRight("去开启")
        dialog.show()
    }
}
