/*
 * A single lazily made instance holds the two server settings and gates a dialog on them.
 * configureTint stores them; showHighTint checks the switch, draws against the rate through
 * Rewards.isHit, and shows the dialog on AppManager's current activity.
 */
package com.seltalia.gnews.manager

import android.app.Dialog
import android.view.View
import app.core.base.manager.AppManager
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.ui.widgets.DialogUtils
import com.seltalia.tanzhi.common.utils.Rewards

/**
 * The "high task" hint: when a coin video starts, a 5-second HighTintDialog may pop up over it.
 * Whether it may, and how often, comes from the server (isShowHigh, highTipRate) through
 * [configureTint]; until then it never shows.
 */
class HighTaskManager private constructor() {

    private var showHigh = false
    private var highTipRate = 0

    fun configureTint(isShowHigh: Boolean, highTipRate: Int) {
        showHigh = isShowHigh
        this.highTipRate = highTipRate
    }

    /**
     * Shows the hint on the activity in front, when it is switched on and the rate hits.
     */
    fun showHighTint() {
        // The switch is tested first, so isHit is not consulted while the hint is off.
        if (!showHigh || !Rewards.isHit(highTipRate)) {
            return
        }
        // Without a current activity, or while it is finishing, the hint is skipped instead of
        // shown on a closing window.
        val activity = AppManager.getAppManager().currentActivity ?: return
        if (activity.isFinishing) {
            return
        }
        DialogUtils.showHighTint(activity, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                // The dialog's only action closes it.
                dialog?.dismiss()
            }
        })
    }

    companion object {
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HighTaskManager() }

        @JvmStatic
        fun getInstanceLazy(): HighTaskManager = instance
    }
}
