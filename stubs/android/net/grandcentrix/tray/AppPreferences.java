// Replacement for the open-source tray library (net.grandcentrix.tray:tray), whose AppPreferences is a
// persistent key-value store for the app. Not served by any registry here; this one keeps the values in
// the app's SharedPreferences, with only the members the project calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /** One file for the whole app, like tray's single "app" module. */
    private static final String FILE_NAME = "tray_app_preferences";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Tray keeps its values behind a ContentProvider that all the app's processes share; these
        // SharedPreferences do not stay in step across processes.
        this.prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean put(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
