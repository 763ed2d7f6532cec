/*
 * Thin entry point to the InMoneyExpress singleton for express ads. loadAd wraps the caller's
 * callback and forwards it together with carrier and title. release passes a carrier string on to
 * releaseExpressAd.
 */
package com.seltalia.gnews.ad.express

import android.widget.FrameLayout

object ExpressAdLoader {
    /**
     * Passes every call straight to the wrapped callback, including the Boolean returned by
     * renderSuccess.
     */
    class ExpressCallbackWrapper(private val callback: ExpressAdCallback
    ) : ExpressAdCallback {
        override fun loadSuccess(adContainer: FrameLayout?) {
            callback.loadSuccess(adContainer)
        }
        override fun renderSuccess(adContainer: FrameLayout?): Boolean {
            return callback.renderSuccess(adContainer)
        }
        override fun loadFail() {
            callback.loadFail()
        }
    }
    /**
     * 加载广告
     */
    fun loadAd(
        callback: ExpressAdCallback,
        carrier: String = "",
        title: String? = "",
    ) {
        // carrier and title both default to an empty string, and title may also be passed as null.
        InMoneyExpress.getInstance()
                .loadExpressAd(ExpressCallbackWrapper(callback), carrier, title)
    }
    /**
     * 释放
     */
    fun release(carrier: String) {
        InMoneyExpress.getInstance().releaseExpressAd(carrier)
    }
}
