package com.seltalia.gnews.ad.splash

import android.widget.FrameLayout
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.TimeUtils
import com.seltalia.tanzhi.AdCallback

object SplashAdManager {
    private val TAG = SplashAdManager::class.java.simpleName
    private var mTTSplashAd: GMSplashAd? = null
    private var loadState = 0
    private var lastLoadTime : Long = 0
    private var adShown = false

    // 记录是否需要重新加载
    private var needsReload = true
    // 广告回调
    private var mCallback: AdCallback? = null

    fun show(splashContainer: FrameLayout, adCallback: AdCallback?) {
        // A loaded ad is shown only when loadState is 2 and TimeUtils does not report lastLoadTime
        // as over the limit of 50; in every other case the caller gets onFail.
        var loadExpired = TimeUtils.isExpired(lastLoadTime, 50)
        mCallback = adCallback
        if (loadState == 2 && !loadExpired) {
            //加载成功
            needsReload = true
            LogUtil.d(TAG, "gromore应用内开屏广告-->" + " 4、展示广告LoadSuccess=" + loadState +
                "   isOversped=" + loadExpired
            )
            if (mTTSplashAd == null) {
                LogUtil.d(TAG, "gromore应用内开屏广告-->" + " 5、mTTSplashAd 为null ")
                adCallback?.onFail()
                return
            }
            adShown = false
            mTTSplashAd!!.showAd(splashContainer)
        }else{
            LogUtil.d(
                TAG,
                "gromore应用内开屏广告-->" +
                    " 5、展示广告时失败了，广告可能超时45分钟 onError "
            )
            adCallback?.onFail()
        }
        // A show attempt that gets this far drops the loaded state, so a loaded ad is shown at
        // most once and the next show needs a fresh load.
        loadState = 0
    }

    fun isAdShown(): Boolean {
        return adShown
    }

    /**
     * After this, show fails with onFail until a new load sets loadState back to 2.
     */
    fun release() {
        mTTSplashAd?.destroy()
        loadState = 0
    }

}
