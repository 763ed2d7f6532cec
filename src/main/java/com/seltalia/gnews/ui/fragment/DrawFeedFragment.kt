/*
 * Hosts a draw-style video feed widget from the com.bytedance.sdk.dp SDK inside this fragment's
 * frame container. loadContent builds the widget through DrawManager with its search-bar margin,
 * hidden close button and ad and draw listeners, then showWidgetFragment puts the widget's own
 * fragment into R.id.frame_container. Hidden-state and visibility changes are forwarded to that
 * inner fragment, and the widget is destroyed in onDestroy.
 */
package com.seltalia.gnews.ui.fragment

import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import com.seltalia.gnews.R
import com.seltalia.gnews.manager.DrawManager
import com.seltalia.gnews.ui.fragment.base.BaseFragment

class DrawFeedFragment : BaseFragment() {

    /**
     * Created by loadDrawWidget, released and nulled in onDestroy.
     */
    private var drawWidget: IDPWidget? = null
    /**
     * Cached inner fragment; its presence decides whether showWidgetFragment replaces the
     * container or only shows it.
     */
    private var widgetFragment: Fragment? = null

    override fun loadContent() {
        loadDrawWidget()
        showWidgetFragment()
    }

    private fun loadDrawWidget() {
        drawWidget = DrawManager.getInstance().createDraw(
            DPWidgetDrawParams.obtain()
                .searchLayoutTopMargin(20)
                .hideClose(true, null)
                .adListener(VideoAdListener())
                .listener(VideoDrawListener())
        )
    }

    private fun showWidgetFragment() {
        val supportFragmentManager = obtainFragmentManager()
        if (supportFragmentManager != null) {
            val ft = supportFragmentManager.beginTransaction()
            // The first call replaces the container with the widget's fragment. Later calls reuse
            // the cached fragment and only show it.
            if (widgetFragment == null) {
                widgetFragment = drawWidget?.fragment
                ft.replace(R.id.frame_container, widgetFragment!!)
            } else {
                ft.show(widgetFragment!!)
            }
            // Commits even after the host state is saved, so the transaction can be lost if the
            // state is later restored.
            ft.commitAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_video
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawWidget?.destroy()
        drawWidget = null
    }

    /**
     * Forwards hidden first, then maps hidden to onPause and shown to onResume, before the base
     * class handles the change.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        widgetFragment?.onHiddenChanged(hidden)
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        widgetFragment?.setUserVisibleHint(isVisibleToUser)
    }
}
