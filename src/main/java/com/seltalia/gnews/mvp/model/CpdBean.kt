/*
 * Serializable immutable record whose fields default to zero or an empty string.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class CpdBean(
    val needSeconds: Int = 0,
    val coin: Int = 0,
    val CPD: Int = 0,
    val CPD_SYD: Int = 0,
    val cpdOrder: String = "",
    val coinSh: Int = 0,
    val coinSyd: Int = 0
) : Serializable
