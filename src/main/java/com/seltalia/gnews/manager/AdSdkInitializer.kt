/*
 * Builds the mediation SDK config from the app id, the app's launcher label and a privacy
 * callback, then passes it to the SDK on each call of init.
 */
package com.seltalia.gnews.manager

import android.app.Application
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMPrivacyConfig

/**
 * Starts the GroMore mediation SDK with the app id from AdConfigManager (the server's, else the
 * built-in one) and the user's personalised-ads choice.
 */
object AdSdkInitializer {

    const val TT_AD_APPID = "YOUR_GROMORE_APP_ID"

    fun init(application: Application) {
        val config = GMAdConfig.Builder()
            .setAppId(AdConfigManager.getTtAdAppId())
            .setAppName(application.packageManager.getApplicationLabel(application.applicationInfo).toString())
            .setDebug(false)
            .setPrivacyConfig(object : GMPrivacyConfig() {
                override fun isLimitPersonalAds(): Boolean {
                    // The flag is read whenever this method is called, not captured at init, so a
                    // later change of the choice is seen; 0 means personalised ads are limited.
                    return FlagManager.getPersonalizedFlag() == 0
                }
            })
            .build()
        GMMediationAdSdk.initialize(application, config)
    }
}
