/*
 * Works out a device UUID once per process in the constructor and keeps it in a static field, so
 * getDeviceUuid returns the same value on every instance. The first construction reads the stored
 * id, or derives one and stores it; later constructions return at the first null check.
 */
package com.seltalia.gnews.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.seltalia.gnews.WenshuApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this device that stays the same across app starts: made once from ANDROID_ID (or at
 * random where that is missing or the known shared value) and kept in the app's preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many devices of one broken release share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    /**
     * volatile, so the unsynchronized first check sees a UUID that another thread has fully
     * published.
     */
    private static volatile UUID uuid;

    @SuppressLint("HardwareIds")
    public DeviceUuidFactory() {
        if (uuid != null) {
            return;
        }
        // Checked again under the lock, so only one thread does the preference read and write.
        synchronized (DeviceUuidFactory.class) {
            if (uuid != null) {
                return;
            }
            Context context = WenshuApplication.getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String stored = prefs.getString(PREFS_DEVICE_ID, null);
            if (stored != null) {
                // A stored value takes precedence over ANDROID_ID.
                uuid = UUID.fromString(stored);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always yields the same UUID, even
                // after the preferences are cleared.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                // In the random fallback, losing the stored value means a new id next time.
                uuid = UUID.randomUUID();
            }
            // apply writes in the background; this process already holds the value in the static
            // field.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    /**
     * Filled in by the first constructor call; the field is static and shared.
     */
    public UUID getDeviceUuid() {
        return uuid;
    }
}
