/*
 * Serializable record of three nullable strings, each null unless supplied.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class CsjBannerBean(
    val ylh: String? = null,
    val ks: String? = null,
    val csj: String? = null
): Serializable
