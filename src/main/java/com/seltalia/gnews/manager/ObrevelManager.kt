/*
 * Initializes the Obrevel SDK with the app id and disables section 0 right after init. It launches
 * the SDK on an activity with a user id and OAID.
 */
package com.seltalia.gnews.manager

import android.app.Activity
import android.app.Application
import com.obrevel.sdk.ObrevelSdkManager

/**
 * 刀锋赚钱
 */
object ObrevelManager {

    fun init(application: Application) {
        ObrevelSdkManager.init(application, "YOUR_OBREVEL_APP_ID");
        ObrevelSdkManager.disableSection(0);
    }

    fun launch(activity: Activity, userId: String, oaid: String) {
        ObrevelSdkManager.launch(activity, userId, oaid);
    }
}
