/*
 * Turns a server percentage into a random yes or no.
 */
package com.seltalia.tanzhi.common.utils

import kotlin.random.Random

/**
 * Chance gates for server-configured percentages.
 */
object Rewards {

    /**
     * True with a chance of [percent] out of 100: 0 or less never hits, 100 or more always does.
     */
    @JvmStatic
    fun isHit(percent: Int): Boolean {
        // nextInt(100) draws 0 to 99, so percent 30 hits on the 30 draws 0 to 29.
        return Random.nextInt(100) < percent
    }
}
