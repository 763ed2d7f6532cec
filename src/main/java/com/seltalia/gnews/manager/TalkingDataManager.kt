/*
 * Sets up TCAgent with logging off and the app id. The channel comes from the CHANNEL_NAME
 * meta-data read through MetaDataUtils. Uncaught-exception reporting is then turned on, and any
 * setup exception is printed and swallowed.
 */
package com.seltalia.gnews.manager

import android.app.Application
import com.seltalia.base.utils.MetaDataUtils
import com.tendcloud.tenddata.TCAgent

object TalkingDataManager {

    /**
     * TalkingData
     */
    fun initTalkingData(application: Application) {
        try {
            TCAgent.LOG_ON = false
            //TD初始化
            TCAgent.init(application, "YOUR_TALKINGDATA_APP_ID", MetaDataUtils.getMetaData(application, "CHANNEL_NAME"))
            TCAgent.setReportUncaughtExceptions(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
