/*
 * Ends the app, and measures or empties its two cache directories; either directory may be absent,
 * which counts as empty.
 */
package com.seltalia.gnews.utils

import android.content.Context
import android.os.Process
import app.core.base.manager.AppManager
import java.io.File
import java.util.Locale

/**
 * Leaving the app, and the size and clearing of the app's caches (internal and external cache
 * directories).
 */
object AppExitHelper {

    /**
     * Finishes every open activity, then ends the process.
     */
    @JvmStatic
    fun exitApp(context: Context) {
        // Iterates over a copy, so the loop is unaffected if finishing an activity changes the
        // stack.
        for (activity in ArrayList(AppManager.getActivityStack())) {
            activity.finish()
        }
        AppManager.getActivityStack().clear()
        // Kills the process straight away, without waiting for the finishing activities.
        Process.killProcess(Process.myPid())
    }

    /**
     * Size of both cache directories, e.g. "0KB", "12.5KB", "3.2MB".
     */
    @JvmStatic
    fun getCacheSize(context: Context): String {
        var size = sizeOf(context.cacheDir)
        size += sizeOf(context.externalCacheDir)
        return formatSize(size)
    }

    /**
     * Empties both cache directories (the directories themselves stay).
     */
    @JvmStatic
    fun clearCache(context: Context) {
        clearDir(context.cacheDir)
        clearDir(context.externalCacheDir)
    }

    private fun sizeOf(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        // Recursive. A directory that cannot be listed counts as 0.
        return file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    }

    private fun clearDir(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        // Example: 12800 bytes give 12.5, shown as "12.5KB"; 2048 bytes give "2.0KB", trimmed to
        // "2KB"; anything under 1024 bytes shows "0KB".
        if (kb < 1) return "0KB"
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb).replace(".0KB", "KB")
        val mb = kb / 1024.0
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb).replace(".0MB", "MB")
        return String.format(Locale.US, "%.1fGB", mb / 1024.0).replace(".0GB", "GB")
    }
}
