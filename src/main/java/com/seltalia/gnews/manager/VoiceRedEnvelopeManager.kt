/*
 * Loads and shows a voice red-envelope ad and claims the task reward when a verified ad is closed.
 * initVoiceSdk configures the SDK with the app credentials. loadRedBagAd takes the current
 * activity, shows a loading indicator on a BaseActivity, and loads an ad whose media extra is the
 * JSON of a RedbagBean holding coin and di. On success it hides the indicator and
 * showVoiceAdInternal shows the ad, claiming the reward with carrierType YWHZ_VOICE through
 * TaskManager after verification.
 */
package com.seltalia.gnews.manager

import android.app.Activity
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.mvp.model.RedbagBean
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.ToastUtils
import com.xlx.speech.voicereadsdk.bean.AdReward
import com.xlx.speech.voicereadsdk.bean.AdSlot
import com.xlx.speech.voicereadsdk.bean.VoiceConfig
import com.xlx.speech.voicereadsdk.entrance.VoiceAdListener
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk
import app.core.base.manager.AppManager
import lib.common.base.tools.json.JsonUtils

object VoiceRedEnvelopeManager {

    private val TAG = VoiceRedEnvelopeManager::class.java.simpleName

    // Shows the loaded voice ad and reports the task once the reward was verified
    private fun showVoiceAdInternal(coin: Int, di: Int, activity: Activity) {
        SpeechVoiceSdk.getAdManger().showVoiceAd(activity, object : VoiceAdListener {
            // Kept per show: onRewardVerify sets it and onAdClose reads it, so a close without
            // verification claims nothing.
            var rewarded: Boolean = false

            override fun onRewardVerify(rewardId: String?, rewardAmount: Float, rewardType: Int) {
                rewarded = true
                //红包奖励验证
            }

            override fun onAdShow() {
                //语音红包广告展示
            }

            // For reward type 1, the displayed reward is named with di and its count set to coin.
            // Other types return the SDK's reward unchanged.
            override fun getRewardInfo(rewardAmount: Float, adReward: AdReward, rewardType: Int): AdReward {
                if (rewardType == 1) {
                    adReward.setRewardName("金币  " + di + "提现卷")
                    adReward.setRewardCount(coin)
                }

                return adReward
            }

            // A show error only toasts and logs; no reward is claimed and nothing is retried.
            override fun onAdError(errorCode: Int) {
                ToastUtils.show("任务异常，请稍后重试")
                LogUtil.d(TAG, "SHOW onAdError  errorCode=$errorCode")
            }

            override fun onAdClose() {
                // The claim runs with the activity captured at show time.
                if (this.rewarded) {
                    val arg = HashMap<String, Any>()
                    arg["carrierType"] = "YWHZ_VOICE"
                    TaskManager.getInstance().claimReward(activity, arg)
                }
            }
        })
    }

    fun initVoiceSdk() {
        SpeechVoiceSdk.init(WenshuApplication.getContext(), VoiceConfig.Builder().appId("YOUR_VOICE_APP_ID").appSecret("YOUR_VOICE_APP_SECRET").debug(false).build())
    }

    // Loads a voice red envelope ad on the current activity and shows it once loaded
    fun loadRedBagAd(coin: Int, di: Int) {
        // With no current activity the load is dropped and only a toast is shown.
        val activity = AppManager.getAppManager().currentActivity ?: run {
            ToastUtils.show("任务出现错误，请稍后重试")
            return
        }
        // Loading is shown only on a BaseActivity and hidden in both load callbacks.
        if (activity is BaseActivity) {
            activity.showLoading("")
        }

        val bean = RedbagBean()
        bean.coin = coin
        bean.di = di
        // The user id comes from UserManager, and coin and di travel as the RedbagBean JSON in the
        // media extra.
        SpeechVoiceSdk.getAdManger().loadVoiceAd(activity, AdSlot.Builder().setUserId(UserManager.getInstance().getUserId()).resourceId("1913514274").setMediaExtra(JsonUtils.toJson(bean)).build(), object : VoiceAdLoadListener {
            override fun onAdLoadSuccess(rewardAmount: Float, mediaExtra: Int, rewardType: Int) {
                LogUtil.d(TAG, "onAdLoadSuccess")
                if (activity is BaseActivity) {
                    activity.hideLoading()
                }

                showVoiceAdInternal(coin, di, activity)
            }

            // On load failure the indicator is hidden and the SDK's message is toasted; the ad is
            // not shown.
            override fun onAdLoadError(errorCode: Int, message: String?) {
                LogUtil.d(TAG, "onAdLoadError  errorCode=$errorCode")
                if (activity is BaseActivity) {
                    activity.hideLoading()
                }

                ToastUtils.show(message)
            }
        })
    }
}
