/*
 * Serializable immutable record; flags default to false and counts to zero.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class LuckBean(
    val show: Boolean = false,
    val toGetPage: Boolean = false,
    val complete: Int = 0,
    val maxCoin: Int = 0,
    val coin: Int = 0
) : Serializable
