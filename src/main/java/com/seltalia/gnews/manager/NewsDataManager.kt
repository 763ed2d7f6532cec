/*
 * Holds no state: loadTabs lists channel ids with their titles, and buildBaiduUrl turns one id
 * into its feed page by formatting it together with the appsid.
 */
package com.seltalia.gnews.manager

import com.seltalia.gnews.adapter.NewsChannel

/**
 * The news channels and their feed pages. Each channel is a Baidu content-union H5 feed, addressed
 * by its channel id and the app's content-union id. The feed's own article links start with the
 * channel's feed URL, which NewsFragment relies on to keep them in its WebView.
 */
object NewsDataManager {

    /** The app's Baidu content-union id (appsid). */
    private const val BAIDU_CPU_APPSID = "YOUR_BAIDU_CPU_APPSID"

    /** Feed page of one channel: channel id, then appsid. */
    private const val BAIDU_FEED_URL = "https://cpu.baidu.com/%s/%s"

    @JvmStatic
    fun buildBaiduUrl(channelId: String): String {
        // Example: "1022" fills the first %s and the appsid the second, giving the path /1022/
        // followed by the appsid.
        return String.format(BAIDU_FEED_URL, channelId, BAIDU_CPU_APPSID)
    }

    /**
     * The channels of the news tab strip and popup grid, always in the same order, as new objects
     * (callers mark the one on show).
     */
    @JvmStatic
    fun loadTabs(): List<NewsChannel> {
        // A fresh mutable list on every call, so a caller may mark or reorder its entries without
        // affecting other callers.
        return mutableListOf(
            NewsChannel("1022", "推荐"),
            NewsChannel("1021", "热点"),
            NewsChannel("1095", "视频"),
            NewsChannel("1001", "娱乐"),
            NewsChannel("1002", "体育"),
            NewsChannel("1006", "财经"),
            NewsChannel("1007", "汽车"),
            NewsChannel("1043", "健康"),
            NewsChannel("1090", "热榜"),
            NewsChannel("1005", "手机"),
            NewsChannel("1008", "房产"),
            NewsChannel("1042", "母婴")
        )
    }
}
