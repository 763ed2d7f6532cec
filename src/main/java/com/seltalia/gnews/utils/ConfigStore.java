/*
 * A singleton over one private preferences file. Strings are stored as they are, and objects pass
 * through JsonUtils to and from strings. Writes use apply: reads see a change at once, and the
 * disk write happens later.
 */
package com.seltalia.gnews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltalia.gnews.WenshuApplication;

import lib.common.base.tools.json.JsonUtils;

/**
 * A persistent key-value store for local app data (strings, and objects kept as JSON), in the
 * app's SharedPreferences.
 */
public class ConfigStore {

    private static final String FILE_NAME = "config_store";
    private static final ConfigStore instance = new ConfigStore();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    /** The running application's preferences (the platform caches them). */
    private SharedPreferences prefs() {
        // Looked up on every call, so the application context must already exist.
        return WenshuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or null when the key is absent. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The stored object, or null when the key is absent or its JSON does not parse. */
    public <T> T getObject(String key, Class<T> cls) {
        try {
            // An absent key hands null to fromJson; any exception thrown there comes back as null.
            return JsonUtils.fromJson(prefs().getString(key, null), cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void putObject(String key, Object value) {
        prefs().edit().putString(key, JsonUtils.toJson(value)).apply();
    }
}
