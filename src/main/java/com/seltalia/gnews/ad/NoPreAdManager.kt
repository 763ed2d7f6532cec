/*
 * Loads and shows an ad on demand without preloading, choosing the format from the adType recorded
 * by AdManager. show wraps the caller's callback. For type 0 it requests a reward video from
 * RewardVideoLoader, and for type 1 it loads an interstitial through GromoreInterstitialLoader.
 * carrierType, entity and extraId are passed through unchanged, with null as the last argument.
 */
package com.seltalia.gnews.ad

import android.app.Activity
import com.seltalia.gnews.ad.interstitial.GromoreInterstitialLoader
import com.seltalia.gnews.ad.reward.RewardVideoLoader
import com.seltalia.tanzhi.AdCallback

/**
 * 无预加载形式广告展示
 */
object NoPreAdManager{
    private val TAG = NoPreAdManager::class.java.simpleName
    /**
     * Forwards each event to the wrapped callback; when that callback is null, every event is
     * dropped.
     */
    class NoPreAdCallbackWrapper (private val callback: AdCallback?
    ) : AdCallback {
        override fun onShow() {
            callback?.onShow()
        }
        override fun onClose() {
            callback?.onClose()
        }
        override fun onFail() {
            callback?.onFail()
        }
        override fun onReward() {
            callback?.onReward()
        }
    }
    fun show(activity: Activity,carrierType :String,entity :Int, extraId : String,adCallback: AdCallback?){
        var adCallbackWrapper  = NoPreAdCallbackWrapper(adCallback)
        // AdManager only ever sets 0 or 1, and before any preload the value is 0, so this call
        // then takes the reward-video branch.
        when(AdManager.getInstance().getAdType()){
            0 -> {//激励视频
                RewardVideoLoader.getInstance().requestRewardVideo(activity,adCallbackWrapper,carrierType,entity,extraId,null)
            }
            1 ->{//全屏视频
                GromoreInterstitialLoader.getInstance().loadInterstitial(activity,adCallbackWrapper,carrierType,entity,extraId,null)
            }
        }
    }
}
