/*
 * Eager singleton whose switch getters read the stored flags afresh on every call, so a value
 * written to TrayStore takes effect at the next check with no cache to refresh; a missing key
 * reads as true.
 */
package com.seltalia.gnews.config;

import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.utils.PackageUtils;

/**
 * Switches that decide what the app may do: the server's master switch, personalised ads, and
 * whether a task's app is already on the device. The stored switches default to on.
 */
public class AppSwitchConfig {

    private static final String KEY_SWITCH_ON = "APP_SWITCH_ON";
    private static final String KEY_PERSONALIZED = "PERSONALIZED_AD";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AppSwitchConfig instance = new AppSwitchConfig();

    private AppSwitchConfig() {
    }

    public static AppSwitchConfig getInstance() {
        return instance;
    }

    /** The server's master switch; off means the app may not be used. */
    public boolean isSwitchOn() {
        return TrayStore.getInstance().getBoolean(KEY_SWITCH_ON, true);
    }

    /** Whether ads may be personalised. */
    public boolean isPersonalized() {
        return TrayStore.getInstance().getBoolean(KEY_PERSONALIZED, true);
    }

    /** Whether the app with this package is installed (task lists hide or keep such apps). */
    public boolean isInstalled(String pkg) {
        // Null or empty package names give false without asking the package manager.
        return pkg != null && !pkg.isEmpty()
                && PackageUtils.isInstalled(WenshuApplication.getContext(), pkg);
    }
}
