package com.seltalia.gnews.ad

/**
 * A Coral app that was installed through a download task, kept so the same ad is not offered
 * again.
 */
data class AdPackageInfo(
    var title: String? = null,
    var packageName: String? = null,
    var description: String? = null,
)
