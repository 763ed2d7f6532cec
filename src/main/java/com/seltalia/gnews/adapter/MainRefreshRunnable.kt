/*
 * When run, shows the main activity's video tab, then refreshes its video fragment.
 */
package com.seltalia.gnews.adapter

import com.seltalia.gnews.ui.activitys.MainActivity

internal class MainRefreshRunnable(
    private val mainActivity: MainActivity?
) : Runnable {
    override fun run() {
        // A null activity makes both calls do nothing.
        mainActivity?.showVideoTab()
        mainActivity?.refreshVideoFragment()
    }
}
