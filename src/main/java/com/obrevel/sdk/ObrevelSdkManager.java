/*
 * Keeps the identifiers the host app supplies in static volatile fields that params() reads for
 * every request. init stores the app id and initialises AppGlobals with the application. launch
 * stores the user and oaid and then starts the home activity. Until init and launch have run, the
 * getters return null, and params() sends each null as an empty string.
 */
package com.obrevel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obrevel.sdk.everyday_188.Everyday188Activity;

import core.sdk.lib.app.AppGlobals;

/**
 * The SDK's facade for the host app: {@link #init} registers the app id, {@link #launch} opens the
 * SDK home for a user.
 */
public final class ObrevelSdkManager {

    private static volatile String appId;
    private static volatile String userId;
    private static volatile String oaid;

    private ObrevelSdkManager() {
    }

    public static void init(Application application, String appId) {
        ObrevelSdkManager.appId = appId;
        AppGlobals.init(application);
    }

    /** Accepted for the host's init; the SDK home here has no optional sections, so nothing reads it. */
    public static void disableSection(int section) {
    }

    /** Opens the SDK home (the daily cash page) for userId; every request then carries userId and oaid. */
    public static void launch(Activity activity, String userId, String oaid) {
        // The ids are stored before the activity starts, so its first request already carries the
        // new user.
        ObrevelSdkManager.userId = userId;
        ObrevelSdkManager.oaid = oaid;
        activity.startActivity(new Intent(activity, Everyday188Activity.class));
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getOaid() {
        return oaid;
    }
}
