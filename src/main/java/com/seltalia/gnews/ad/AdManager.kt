/*
 * Chooses between a reward video and a full-screen interstitial at preload time, then later shows
 * whichever was chosen. preload asks Rewards.isHit with AdConfigManager.videoRateInVideoAndFull
 * and records the choice in the companion's adType: 0 means reward video and 1 means full-screen.
 * It then hands the activity to the matching Gromore singleton. show reads adType back and
 * forwards to that same singleton. Because adType lives in the companion, it is shared
 * process-wide and is also read by NoPreAdManager through getAdType. preload must therefore run
 * before show for the two calls to agree.
 */
package com.seltalia.gnews.ad

import android.app.Activity
import com.seltalia.gnews.ad.interstitial.GromoreInterstitialAd
import com.seltalia.gnews.ad.reward.GromoreRewardAdManager
import com.seltalia.gnews.manager.AdConfigManager
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.common.utils.Rewards

class AdManager {
    private val TAG = AdManager::class.java.simpleName
    companion object {
        /**
         * Starts at 0, so calling show or getAdType before any preload takes the reward-video
         * path.
         */
        private var adType = 0
        /**
         * Created on the first getInstance call; SYNCHRONIZED lazy makes concurrent first callers
         * receive the same instance.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdManager()
        }

        fun getInstance(): AdManager {
            return instance.value
        }
    }
    fun getAdType(): Int {
        return adType
    }
    /**
     * 预加载全屏视频
     */
    private fun preloadFullScreenVideo(activity : Activity, isPreload :Boolean){
        GromoreInterstitialAd.getInstance().preload(activity, isPreload)
    }
    /**
     * 预加载激励视频
     */
    private fun preloadRewardVideo(activity: Activity,isPreload :Boolean =false){
        GromoreRewardAdManager.getInstance().preload(activity,isPreload)
    }
    /**
     * 展示全屏视频
     */
    private fun showFullScreenVideo(
        activity: Activity,
        callback: AdCallback?,
        from: String,
        entity :Int =-1,
        code :String="",
        style : String? =null,
    ){
        GromoreInterstitialAd.getInstance().show(activity,callback,from,entity,code,style)
    }
    /**
     * 展示激励视频
     */
    private fun showRewardVideo(
        activity: Activity,
        callback: AdCallback?,
        from: String,
        entity :Int =-1,
        code :String="",
        style : String? =null,
    ){
        GromoreRewardAdManager.getInstance().showRewardAd(activity,callback,from,entity,code,style)
    }
    /**
     * 按配置的概率预加载激励视频或全屏视频
     */
    fun preload(activity: Activity,isPreload :Boolean){
        // A hit picks reward video (adType 0) and a miss picks full-screen (adType 1). The flag is
        // written before the preload call, so the choice stays recorded even if that preload does
        // not succeed.
        if (Rewards.isHit(AdConfigManager.videoRateInVideoAndFull)) {
            adType = 0
            preloadRewardVideo(activity,isPreload)
            LogUtil.log(TAG, "预加载激励视频的概率为：" + AdConfigManager.videoRateInVideoAndFull + "  当前为：激励视频")
        } else {
            adType = 1
            preloadFullScreenVideo(activity,isPreload)
            LogUtil.log(TAG, "预加载激励视频的概率为：" + AdConfigManager.videoRateInVideoAndFull + "  当前为：全屏")
        }
    }
    /**
     * 展示预加载时选中的广告类型
     */
    fun show(
        activity: Activity,
        carrierType: String,
        callback: AdCallback?,
        doubleRate: Int,
        extraId: String
    ){
        // Any value other than 0 falls to full-screen. carrierType is passed as from, doubleRate
        // as entity and extraId as code, while style is left null.
        if (adType == 0) {
            showRewardVideo(activity,callback,carrierType,doubleRate,extraId)
            LogUtil.log(TAG, "展示广告类型[0-激励视频 1-全屏]： 结果：" + adType+ "  当前为：激励视频")
        } else {
            showFullScreenVideo(activity,callback,carrierType,doubleRate,extraId)
            LogUtil.log(TAG, "展示广告类型[0-激励视频 1-全屏]： 结果：" + adType+ "  当前为：全屏")
        }
    }
    fun showFullScreen(
        activity: Activity
    ){
        preloadRewardVideo(activity)
    }
}
