/*
 * Maps the personalized-ads switch to 1 or 0, and returns 0 when the switch is off or reading it
 * throws.
 */
package com.seltalia.gnews.manager

import com.seltalia.gnews.config.AppSwitchConfig

object FlagManager {

    /**
     * 获取广告个性化标识
     */
    fun getPersonalizedFlag(): Int {
        try {
            return if (AppSwitchConfig.getInstance().isPersonalized()) 1 else 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

}
