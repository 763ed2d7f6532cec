/*
 * Looks up a single application meta-data entry through the package manager, from a companion
 * function so callers need no instance.
 */
package com.seltalia.base.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the application's `<meta-data>` values from the manifest (e.g. CHANNEL_NAME).
 */
class MetaDataUtils {
    companion object {
        /**
         * The value of the application meta-data [key] as text, or "" when the context is missing
         * or the manifest has no such entry.
         */
        fun getMetaData(context: Context?, key: String): String {
            if (context == null) return ""
            return try {
                val info = context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                // The entry may hold a number or a boolean, so any value is turned into text. A
                // manifest without meta-data gives a null bundle, and the result is then empty
                // text.
                info.metaData?.get(key)?.toString() ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }
}
