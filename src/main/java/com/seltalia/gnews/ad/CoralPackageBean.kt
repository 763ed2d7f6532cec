/*
 * Holds an optional list of AdPackageInfo entries, null by default.
 */
package com.seltalia.gnews.ad

data class CoralPackageBean(
    var listBean: List<AdPackageInfo>? = null,
)
