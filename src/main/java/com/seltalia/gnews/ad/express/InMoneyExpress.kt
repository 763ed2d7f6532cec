/*
 * Keeps one ad slot per carrier name in a map, so each carrier holds at most one loader and its
 * loaded ad. loadExpressAd checks the stored switch and waits for the mediation SDK's config if
 * needed. loadAd then replaces the carrier's slot and starts loading, and its callbacks check that
 * the slot is still current before using the ad. releaseExpressAd and release destroy what the
 * slots hold, and the class is a single shared instance created lazily.
 */
package com.seltalia.gnews.ad.express

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.core.base.manager.AppManager
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.manager.TrayStore
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.ViewUtils

/**
 * GroMore express (feed) ads, one per carrier. A load hands the caller a FrameLayout at once
 * (loadSuccess) and again once the ad has been rendered into it (renderSuccess); the caller puts
 * that container into its page. Loading a carrier again replaces its earlier ad.
 */
class InMoneyExpress private constructor() {

    private val TAG = InMoneyExpressTag.getTag()

    private class Slot(val loader: GMUnifiedNativeAd) {
        var ad: GMNativeAd? = null
    }

    private val slots = HashMap<String, Slot>()

    fun loadExpressAd(callback: ExpressAdCallback, carrier: String, title: String?) {
        // Server switch, on unless it was turned off.
        if (!TrayStore.getInstance().getBoolean("GROMORE_LOAD_EXPRESS", true)) {
            LogUtil.debug(TAG, "信息流  不加载广告 load carrier=$carrier")
            // A stored false answers loadFail at once without touching the SDK.
            callback.loadFail()
            return
        }
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd(callback, carrier, title)
        } else {
            // Before the SDK's config has loaded, the load waits until the config callback fires.
            GMMediationAdSdk.registerConfigCallback(GMSettingConfigCallback { loadAd(callback, carrier, title) })
        }
    }

    private fun loadAd(callback: ExpressAdCallback, carrier: String, title: String?) {
        // Releasing first destroys any earlier ad for the carrier and takes its slot out of the
        // map, so that slot's pending load result is dropped by the check below.
        releaseExpressAd(carrier)
        // Uses the foreground activity when there is one, otherwise the application context.
        val context: Context = AppManager.getAppManager().currentActivity ?: WenshuApplication.getContext()
        val adId = AdConfigManager.getExpressAdId()
        LogUtil.debug(TAG, "信息流 load carrier=$carrier title=$title adId=$adId")
        val slot = Slot(GMUnifiedNativeAd(context, adId))
        slots[carrier] = slot
        // The ad is asked for at the full screen width in pixels, for example 1080 on a screen
        // 1080 pixels wide.
        val width = context.resources.displayMetrics.widthPixels
        val adSlot = GMAdSlotNative.Builder()
            .setImageAdSize(width, 0)
            .setAdCount(1)
            .build()
        slot.loader.loadAd(adSlot, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: List<GMNativeAd>) {
                // Released (or replaced) while loading: the result is dropped.
                if (slots[carrier] !== slot) {
                    ads.forEach { it.destroy() }
                    return
                }
                val ad = ads.firstOrNull()
                if (ad == null) {
                    callback.loadFail()
                    return
                }
                // Stored in the slot so that releaseExpressAd can destroy it later.
                slot.ad = ad
                val container = FrameLayout(context)
                // The listener is set before render() so that the render callbacks below are
                // received.
                ad.setNativeAdListener(object : GMNativeExpressAdListener {
                    override fun onAdClick() {
                        LogUtil.debug(TAG, "信息流 onAdClick carrier=$carrier")
                    }

                    override fun onAdShow() {
                        LogUtil.debug(TAG, "信息流 onAdShow carrier=$carrier")
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        LogUtil.error(TAG, "信息流 onRenderFail carrier=$carrier $code $msg")
                        // loadSuccess has already handed out the container by then, so a caller
                        // can get loadSuccess followed by loadFail.
                        callback.loadFail()
                    }

                    override fun onRenderSuccess(width: Float, height: Float) {
                        val view = ad.expressView ?: return callback.loadFail()
                        // The express view is detached from any earlier parent and the container
                        // is emptied, so a second render ends with just one child.
                        ViewUtils.removeFromParent(view)
                        container.removeAllViews()
                        container.addView(view)
                        val attached = callback.renderSuccess(container)
                        LogUtil.debug(TAG, "信息流 onRenderSuccess carrier=$carrier attached=$attached")
                    }
                })
                // The caller gets the still empty container before rendering starts and receives
                // it again through renderSuccess.
                callback.loadSuccess(container)
                ad.render()
            }

            override fun onAdLoadedFail(adError: AdError) {
                LogUtil.error(TAG, "信息流 onAdLoadedFail carrier=$carrier ${adError.code} ${adError.message}")
                callback.loadFail()
            }
        })
    }

    fun releaseExpressAd(carrier: String) {
        // The slot is removed from the map before anything is destroyed, so a load still under way
        // for it no longer matches and is dropped.
        slots.remove(carrier)?.let {
            it.ad?.destroy()
            it.loader.destroy()
        }
    }

    fun release() {
        // Iterates over a copy of the keys because releaseExpressAd removes entries from the map.
        slots.keys.toList().forEach { releaseExpressAd(it) }
    }

    companion object {
        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InMoneyExpress() }

        @JvmStatic
        fun getInstance(): InMoneyExpress = shared
    }
}
