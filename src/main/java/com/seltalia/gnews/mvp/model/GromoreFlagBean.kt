package com.seltalia.gnews.mvp.model

import java.io.Serializable

/**
 * Server switches for each GroMore ad type; a missing switch counts as on.
 */
data class GromoreFlagBean(
    var isSplash: Boolean = true,
    var isFull: Boolean = true,
    var isHalf: Boolean = true,
    var isVedio: Boolean = true,
    var isExpress: Boolean = true,
) : Serializable
