/*
 * Hands the application's OAID to callers and starts the Moku SDK for the logged-in user.
 * deliverOaid passes WenshuApplication.oaid synchronously to the consumer and does not use the
 * context. startMokuSdk fills MokuOptions with the user id, app credentials, the given oaid, the
 * device IMEI and fixed title and tab colors, then starts the SDK.
 */
package com.seltalia.gnews.manager

import android.content.Context
import android.text.TextUtils
import com.fendasz.moku.planet.entity.MokuOptions
import com.fendasz.moku.planet.exception.MokuException
import com.fendasz.moku.planet.helper.MokuHelper
import com.fendasz.moku.planet.utils.PhoneInfoUtils
import com.seltalia.gnews.WenshuApplication
import io.reactivex.functions.Consumer

object MokuManager {

    /**
     * Hands the OAID kept by the application to the consumer
     */
    fun deliverOaid(context: Context, consumer: Consumer<String>) {
        // An exception thrown inside the consumer is caught and printed, so it does not reach the
        // caller.
        try {
            consumer.accept(WenshuApplication.oaid)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun startMokuSdk(context: Context, oaid: String) {
        val userId = UserManager.getInstance().getUserId()
        // Without a user id no options are built and the SDK is not started.
        if (TextUtils.isEmpty(userId)) {
            return
        }

        val options = MokuOptions()
        options.putString("userId", userId)
        options.putString("appId", "YOUR_MOKU_APP_ID")
        options.putString("appSecret", "YOUR_MOKU_APP_SECRET")
        options.putString("oaid", oaid)
        options.putString("imei", PhoneInfoUtils.getInstance().getPhoneImeiNum(context))
        options.putInteger("cutInType", 0)
        options.putString("titleText", "蘑菇星球")
        options.putString("titleColor", "#AEC7B1")
        options.putString("statusBarColor", "#AEC7B1")
        options.putString("tabIndicatorColor", "#AEC7B1")

        options.putString("titleBackColor", "#ffffff")
        options.putString("titleTextColor", "#ffffff")
        options.putString("tabTextColor", "#D2E5CF")
        options.putString("tabSelectedTextColor", "#AEC7B1")
        options.putString("tabBackgroundColor", "#ffffff")
        // Only MokuException is caught here; other exceptions from startSdk propagate to the
        // caller.
        try {
            MokuHelper.startSdk(context, options)
        } catch (e: MokuException) {
            e.printStackTrace()
        }
    }
}
