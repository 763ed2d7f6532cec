/*
 * Keeps ad SDK settings in TrayStore: two rate values, a server-given ad app id and per-format ad
 * codes. Each code sits in one of two key sets, NEW_-prefixed or plain, and isUseNewId chooses
 * which set the getters read, falling back to built-in codes when a key is unset. Server config
 * comes in through saveAdConfig, which stores the app id and then the codes and may switch the key
 * set. It also comes in through saveGromoreFlags, which stores per-format load flags and can set
 * AppConfig.adStyle to 0.
 */
package com.seltalia.gnews.manager

import android.app.Application
import android.text.TextUtils
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.mvp.model.GroAdcodeBean
import com.seltalia.gnews.mvp.model.GromoreFlagBean

object AdConfigManager {

    fun initAdSdk(application: Application) {
        AdSdkInitializer.init(application)
    }

    /**
     * Reads 90 when the key was never written; the setter writes the same key.
     */
    var cashOutInsertScreenRate: Int
        get() = TrayStore.getInstance().getInt("CASH_OUT_INSERTSCREEN_RATE", 90)
        set(rate) {
            TrayStore.getInstance().putInt("CASH_OUT_INSERTSCREEN_RATE", rate)
        }

    /**
     * Reads the key set chosen by isUseNewId. Both sets share one built-in default, so before any
     * save the result is the same either way.
     */
    fun getFullScreenAdId(): String {
        val useNewId = isUseNewId()
        val id = if (useNewId) {
            TrayStore.getInstance().getString("NEW_IN_COMMON_FULL_ID", "102056803")
        } else {
            TrayStore.getInstance().getString("IN_COMMON_FULL_ID", "102056803")
        }
        // The elvis catches a null from the store and returns the same default; the three getters
        // below follow this pattern with their own keys.
        return id ?: "102056803"
    }

    fun getNewInterstitialAdId(): String {
        val useNewId = isUseNewId()
        val id = if (useNewId) {
            TrayStore.getInstance().getString("NEW_IN_COMMON_NEW_INTERSTITIALID", "102056614")
        } else {
            TrayStore.getInstance().getString("IN_COMMON_NEW_INTERSTITIALID", "102056614")
        }
        return id ?: "102056614"
    }

    fun getExpressAdId(): String {
        val useNewId = isUseNewId()
        val id = if (useNewId) {
            TrayStore.getInstance().getString("NEW_IN_MONEY_EXPRESS_ID", "102056662")
        } else {
            TrayStore.getInstance().getString("IN_MONEY_EXPRESS_ID", "102056662")
        }
        return id ?: "102056662"
    }

    fun getVideoAdId(): String {
        val useNewId = isUseNewId()
        val id = if (useNewId) {
            TrayStore.getInstance().getString("NEW_IN_MONEY_VIDEO_ID", "102056648")
        } else {
            TrayStore.getInstance().getString("IN_MONEY_VIDEO_ID", "102056648")
        }
        return id ?: "102056648"
    }

    /**
     * IS_USE_NEW_ID is stored inverted: unset or false gives true (NEW_ keys), and true gives
     * false (plain keys).
     */
    fun isUseNewId(): Boolean {
        // 默认true  使用新的广告id 手动反转一下
        return !TrayStore.getInstance().getBoolean("IS_USE_NEW_ID", false)
    }

    /**
     * Falls back to the built-in TT_AD_APPID when no server id is stored; saveAdCodes compares the
     * two to pick the key set.
     */
    fun getTtAdAppId(): String {
        return TrayStore.getInstance().getString("SERVER_TT_AD_ID", AdSdkInitializer.TT_AD_APPID) ?: AdSdkInitializer.TT_AD_APPID
    }

    /**
     * Reads 99 when the key was never written.
     */
    var videoRateInVideoAndFull: Int
        get() = TrayStore.getInstance().getInt("VIDEO_RATE_IN_VIDEO_AND_FULL", 99)
        set(rate) {
            TrayStore.getInstance().putInt("VIDEO_RATE_IN_VIDEO_AND_FULL", rate)
        }

    /**
     * Nothing is written unless both a non-empty app id and a body are given. The app id is saved
     * first because saveAdCodes reads it back through getTtAdAppId.
     */
    fun saveAdConfig(ttAppId: String?, body: GroAdcodeBean?) {
        if (!ttAppId.isNullOrEmpty() && body != null) {
            saveTtAdId(ttAppId)
            saveAdCodes(body)
        }
    }

    fun saveGromoreFlags(flagBean: GromoreFlagBean?) {
        flagBean?.let {
            TrayStore.getInstance().putBoolean("GROMORE_LOAD_SPLASH", it.isSplash)
            TrayStore.getInstance().putBoolean("GROMORE_LOAD_FULL", it.isFull)
            TrayStore.getInstance().putBoolean("GROMORE_LOAD_HALF", it.isHalf)
            TrayStore.getInstance().putBoolean("GROMORE_LOAD_VEDIO", it.isVedio)
            TrayStore.getInstance().putBoolean("GROMORE_LOAD_EXPRESS", it.isExpress)
        }

        // Flags read true when never stored, so a null bean on first run leaves adStyle alone.
        // With isFull and isVedio both false, adStyle becomes 0; with only one false nothing
        // changes. adStyle is never set back here.
        val getFullFlag = TrayStore.getInstance().getBoolean("GROMORE_LOAD_FULL", true)
        val getVedioFlag = TrayStore.getInstance().getBoolean("GROMORE_LOAD_VEDIO", true)
        if (!getFullFlag && !getVedioFlag) {
            // 服务端关掉了全屏视频和激励视频
            AppConfig.adStyle = 0
        }
    }

    /**
     * Each private saver writes one code under the NEW_ or plain key of the given set, the same
     * keys the getters read.
     */
    private fun saveFullScreenId(id: String, useNewId: Boolean) {
        if (useNewId) {
            TrayStore.getInstance().putString("NEW_IN_COMMON_FULL_ID", id)
        } else {
            TrayStore.getInstance().putString("IN_COMMON_FULL_ID", id)
        }
    }

    private fun saveCommonInterstitialId(id: String, useNewId: Boolean) {
        if (useNewId) {
            TrayStore.getInstance().putString("NEW_IN_COMMON_NEW_INTERSTITIALID", id)
        } else {
            TrayStore.getInstance().putString("IN_COMMON_NEW_INTERSTITIALID", id)
        }
    }

    private fun saveExpressId(id: String, useNewId: Boolean) {
        if (useNewId) {
            TrayStore.getInstance().putString("NEW_IN_MONEY_EXPRESS_ID", id)
        } else {
            TrayStore.getInstance().putString("IN_MONEY_EXPRESS_ID", id)
        }
    }

    private fun saveSplashId(id: String, useNewId: Boolean) {
        if (useNewId) {
            TrayStore.getInstance().putString("NEW_IN_MONEY_SPLASH_ID", id)
        } else {
            TrayStore.getInstance().putString("IN_MONEY_SPLASH_ID", id)
        }
    }

    private fun saveVideoId(id: String, useNewId: Boolean) {
        if (useNewId) {
            TrayStore.getInstance().putString("NEW_IN_MONEY_VIDEO_ID", id)
        } else {
            TrayStore.getInstance().putString("IN_MONEY_VIDEO_ID", id)
        }
    }

    private fun saveTtAdId(ttAppId: String) {
        TrayStore.getInstance().putString("SERVER_TT_AD_ID", ttAppId)
    }

    private fun saveAdCodes(body: GroAdcodeBean) {
        val useNewId = isUseNewId()
        // useNewKeys picks the key set the codes below are written to.
        var useNewKeys = useNewId

        // When the stored server app id differs from the built-in one, codes go to the key set
        // opposite to the one isUseNewId() reports here. That choice is stored under
        // IS_USE_NEW_ID, inverted as isUseNewId() reads it, so the getters read that set.
        if (!TextUtils.equals(AdSdkInitializer.TT_AD_APPID, getTtAdAppId())) {
            // Example: with IS_USE_NEW_ID unset, useNewId is true, so codes go to plain keys and
            // true is stored. On the next save with a differing id, useNewId is false, codes go to
            // NEW_ keys and false is stored. The set alternates on each such save.
            useNewKeys = !useNewId
            TrayStore.getInstance().putBoolean("IS_USE_NEW_ID", !useNewKeys)
        }

        // A missing group or an empty code is skipped, leaving the value already stored under that
        // key.
        body.gromoreAdcodes_main?.let {
            if (!TextUtils.isEmpty(it.groSplash)) {
                saveSplashId(it.groSplash, useNewKeys)
            }
            if (!TextUtils.isEmpty(it.groVideo)) {
                saveVideoId(it.groVideo, useNewKeys)
            }
            if (!TextUtils.isEmpty(it.groExpress)) {
                saveExpressId(it.groExpress, useNewKeys)
            }
        }

        // groNewInterstitial is stored as the full-screen code, and interstitial_new_key_halfhalf
        // as the interstitial code.
        body.gromoreAdcodes_ordinary?.let {
            if (!TextUtils.isEmpty(it.groNewInterstitial)) {
                saveFullScreenId(it.groNewInterstitial, useNewKeys)
            }
            if (!TextUtils.isEmpty(it.interstitial_new_key_halfhalf)) {
                saveCommonInterstitialId(it.interstitial_new_key_halfhalf, useNewKeys)
            }
        }

    }
}
