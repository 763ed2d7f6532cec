/*
 * Gates the cash-out interstitial on a configured rate and shows it only after it was requested.
 * showHalfScreen checks AdConfigManager.cashOutInsertScreenRate. On a hit it sets the shared
 * halfScreenShown flag, asks GroMoreInterstitialManager to load for CARRIER_WITH_CASH and returns
 * true. showWithdrawHalfScreen acts only while the flag is 1. closeHalfScreen destroys the ad and
 * resets the flag, so the expected order is showHalfScreen, then showWithdrawHalfScreen, then
 * closeHalfScreen.
 */
package com.seltalia.gnews.ad

import android.app.Activity
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.common.utils.Rewards

class HalfAdManager {
    private val TAG = HalfAdManager::class.java.simpleName
    companion object {
        private var halfScreenShown = 0
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HalfAdManager()
        }

        fun getInstance(): HalfAdManager {
            return instance.value
        }
    }
    /**
     * On a miss this returns false without touching the flag, so an earlier hit's flag stays in
     * place.
     */
    fun showHalfScreen(activity: Activity): Boolean {
        if (Rewards.isHit(AdConfigManager.cashOutInsertScreenRate)) {
            halfScreenShown = 1
            GroMoreInterstitialManager.getInstance()
                    .requestLoad(activity, "CARRIER_WITH_CASH")
            LogUtil.log(TAG, "展示插屏的概率为：" + AdConfigManager.cashOutInsertScreenRate)
            return true
        }
        return false
    }
    fun closeHalfScreen() {
        GroMoreInterstitialManager.getInstance().destroy()
        halfScreenShown = 0
    }
    fun showWithdrawHalfScreen(carrierType: String, callback: AdCallback?) {
        // When the flag is 0, nothing is shown and the callback is never invoked.
        if (halfScreenShown == 1) {
            GroMoreInterstitialManager.getInstance().showAd(callback, carrierType)
            LogUtil.log(TAG, "提现页展示新插屏半屏")
        }
    }
}
