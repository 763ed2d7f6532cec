/*
 * Every read and write goes through a synchronized member, so screens and the reporting code may
 * call from any thread. Time comes from elapsedRealtime, which keeps counting in deep sleep and
 * ignores changes to the wall clock.
 */
package com.seltalia.gnews.manager

import android.os.SystemClock

/**
 * Reading-time stopwatch. The news tab and the article/video pages start it while the user reads
 * and stop it when they leave; [elapsedSeconds] is the reading time gathered since the last
 * report (TaskManager.reportReadTime resets it). start() while running and stop() while stopped
 * do nothing.
 */
class NewsTimeManager private constructor() {

    /** Milliseconds gathered by finished start/stop runs since the last reset. */
    private var gatheredMs = 0L

    /** SystemClock.elapsedRealtime() of the running start, or -1 while stopped. */
    private var startedAt = -1L

    /**
     * Includes the running stretch without stopping it; e.g. 4,500 ms gathered plus 2,700 ms
     * running gives 7,200 ms, reported as 7 since seconds are truncated.
     */
    val elapsedSeconds: Int
        @Synchronized get() {
            var ms = gatheredMs
            if (startedAt >= 0) {
                ms += SystemClock.elapsedRealtime() - startedAt
            }
            return (ms / 1000).toInt()
        }

    @Synchronized
    fun start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime()
        }
    }

    @Synchronized
    fun stop() {
        if (startedAt >= 0) {
            gatheredMs += SystemClock.elapsedRealtime() - startedAt
            startedAt = -1L
        }
    }

    /** Drops the reported seconds; a running stopwatch keeps running from now. */
    @Synchronized
    fun reset() {
        gatheredMs = 0L
        if (startedAt >= 0) {
            // Restarting from now keeps the time before the reset from being counted a second
            // time.
            startedAt = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NewsTimeManager() }

        @JvmStatic
        fun getInstanceLazy(): NewsTimeManager = instance
    }
}
