/*
 * Serializable immutable record; defaults are empty message, false flags, zero jump.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class RiskBean(
    val msg: String = "",
    val isRiskUser: Boolean = false,
    val isRiskUserCrash: Boolean = false,
    val jump: Int = 0
) : Serializable
