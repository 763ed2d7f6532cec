/*
 * Thin singleton over the DP SDK factory: the caller builds the draw params and hosts the widget
 * it gets back.
 */
package com.seltalia.gnews.manager

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget

/**
 * Makes the ByteDance DP "draw" (full-screen vertical video) widget for the video tab.
 */
class DrawManager private constructor() {

    /** The widget for [params], or null when the SDK gives none. */
    fun createDraw(params: DPWidgetDrawParams): IDPWidget? {
        // When the SDK returns no factory, the safe call yields null instead of a widget.
        return DPSdk.factory()?.createDraw(params)
    }

    companion object {
        private val shared by lazy { DrawManager() }

        @JvmStatic
        fun getInstance(): DrawManager = shared
    }
}
