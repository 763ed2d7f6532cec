package com.seltalia.gnews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.seltalia.gnews.WenshuApplication;

/**
 * A persistent key-value store for local app data (strings, and objects kept as JSON), in the
 * app's SharedPreferences.
 */
public class ConfigStore {

    private static final String FILE_NAME = "config_store";
    private static volatile ConfigStore instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private ConfigStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore(WenshuApplication.getContext());
                }
            }
        }
        return instance;
    }

    /** The stored string, or null when the key is absent. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** The stored object, or null when the key is absent or its JSON does not parse. */
    public <T> T getObject(String key, Class<T> cls) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void putObject(String key, Object value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }
}
