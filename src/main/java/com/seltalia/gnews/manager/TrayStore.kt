/*
 * A lazily created singleton whose typed getters and setters forward to tray's AppPreferences,
 * opened on the application context on every call. A missing key returns the default the caller
 * passes.
 */
package com.seltalia.gnews.manager

import com.seltalia.gnews.WenshuApplication
import net.grandcentrix.tray.AppPreferences

/**
 * The app's one persistent key-value store (flags, ad ids, user fields), over tray's
 * [AppPreferences]. One instance for the process, created on first use.
 */
class TrayStore private constructor() {

    // The running application's store: the platform caches the preferences behind it.
    private val prefs: AppPreferences
        get() = AppPreferences(WenshuApplication.getContext())

    /**
     * prefs builds a new AppPreferences on every access, so no instance is held between calls.
     */
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) {
        prefs.put(key, value)
    }

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putInt(key: String, value: Int) {
        prefs.put(key, value)
    }

    /**
     * def comes back for a missing key and may be null.
     */
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    fun putString(key: String, value: String?) {
        prefs.put(key, value)
    }

    companion object {
        private val store: TrayStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TrayStore() }

        @JvmStatic
        fun getInstance(): TrayStore = store
    }
}
