/*
 * Immutable serializable record; unlike the other beans, defaults are 12, true and true.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class SplashAppBean(
    val closeNeedInitAppsCount: Int = 12,
    val openMoney: Boolean = true,
    val openAll: Boolean = true
) : Serializable
