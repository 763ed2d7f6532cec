package com.obrevel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obrevel.sdk.everyday_188.Everyday188Activity;

import java.util.HashSet;
import java.util.Set;

import core.sdk.lib.app.AppGlobals;

/**
 * The SDK's facade for the host app: {@link #init} registers the app id, {@link #disableSection}
 * hides a section, {@link #launch} opens the SDK home for a user.
 */
public final class ObrevelSdkManager {

    private static volatile String appId;
    private static volatile String userId;
    private static volatile String oaid;
    private static final Set<Integer> disabledSections = new HashSet<>();

    private ObrevelSdkManager() {
    }

    public static void init(Application application, String appId) {
        ObrevelSdkManager.appId = appId;
        AppGlobals.init(application);
    }

    /** Hides section index from the SDK home. */
    public static synchronized void disableSection(int section) {
        disabledSections.add(section);
    }

    public static synchronized boolean isSectionDisabled(int section) {
        return disabledSections.contains(section);
    }

    /** Opens the SDK home (the daily cash page) for userId; every request then carries userId and oaid. */
    public static void launch(Activity activity, String userId, String oaid) {
        ObrevelSdkManager.userId = userId;
        ObrevelSdkManager.oaid = oaid;
        AppGlobals.init(activity);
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
