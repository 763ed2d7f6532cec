package com.seltalia.gnews.manager

import com.mob.MobSDK

/**
 * 隐私合规检测工具类
 */
object PrivacyPolicyManager {
    /**
     * Reports to MobSDK that the privacy policy was granted
     */
    fun submitPolicyGrant() {
        // Always reports a grant of true and passes no callback for the outcome.
        MobSDK.submitPolicyGrantResult(true, null)
    }
}
