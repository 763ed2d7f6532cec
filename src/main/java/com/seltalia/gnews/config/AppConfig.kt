/*
 * Plain mutable fields in one object, held only in memory, so every value returns to its initial
 * one when the process restarts; @JvmField lets Java code read and write them as static fields
 * without getters. Nothing here synchronises access between threads.
 */
package com.seltalia.gnews.config

/**
 * Runtime state shared across screens for the life of the process (not persisted).
 */
object AppConfig {

    /** The main tab in front: 0 news, 1 video, 2 tasks, 3 mine. Written by MainActivity. */
    @JvmField
    var currentTab: Int = 0

    /** Reward videos left today (the GROMORE_VEDIO surplus from the user task info). */
    @JvmField
    var videoSurplus: Int = 0

    /** Set when a turntable challenge award was claimed; the turntable then shows its ad. */
    @JvmField
    var needShowAd: Boolean = false

    /** When set, an empty CPD list tells the hosting TaskCpdActivity to show its empty page. */
    @JvmField
    var notifyEmptyCpd: Boolean = false

    /** Carrier, coins and coupons of a pending award that replaces the one on the award screen. */
    @JvmField
    var awardCarrier: String = ""

    @JvmField
    var awardCoin: Int = 0

    @JvmField
    var awardCoupon: Int = 0

    /** Forces the award screen to refresh its risk info once. */
    @JvmField
    var riskRefresh: Boolean = false

    /** The reward-ad style in use; 0 when the server turned full-screen and reward videos off. */
    @JvmField
    var adStyle: Int = 0

    /** The eCPM id of the ad shown last, sent with the ad reports. */
    @JvmField
    var ecpmId: String = ""
}
