/*
 * Answers questions about installed apps through PackageManager, AppOpsManager and
 * UsageStatsManager. Every query turns a failure into a neutral result (false, null or -1) instead
 * of throwing, so callers only check the return value. getAppName and hasUsageAccess use the
 * application context, while the other two use the context they are given. Foreground time comes
 * from stats aggregated over a fixed seven-day window that ends at the moment of the call.
 */
package com.seltalia.gnews.utils;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.seltalia.gnews.WenshuApplication;

import java.util.Map;

/** Installed-app queries: install check, app name, usage access and usage time. */
public class PackageUtils {

    /** How far back the usage record is looked up. */
    private static final long USAGE_WINDOW_MS = 7L * 24 * 60 * 60 * 1000;

    private PackageUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null context or an empty name gives false without asking the PackageManager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks only for the basic package info. A missing package throws
            // NameNotFoundException, and that is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's label, or null when it is not installed. */
    public static String getAppName(String packageName) {
        try {
            PackageManager pm = WenshuApplication.getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            // Any exception, not only NameNotFoundException, yields null.
            return null;
        }
    }

    /** Whether the user granted this app usage access (needed to measure app trials). */
    public static boolean hasUsageAccess() {
        Context context = WenshuApplication.getContext();
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as access; every other mode, and any exception, reads as no
            // access.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Seconds the app was in the foreground over the last week, or -1 when it has no usage
     * record (never opened, or no usage access).
     */
    public static int getUsageRecord(Context context, String packageName) {
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Stats are summed per package over the window. For example, 95,500 ms in the
            // foreground becomes 95 s after the truncating division below. A null map or a package
            // missing from it gives -1, so -1 means no record rather than zero use.
            Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - USAGE_WINDOW_MS, now);
            UsageStats usage = stats == null ? null : stats.get(packageName);
            if (usage == null) {
                return -1;
            }
            return (int) (usage.getTotalTimeInForeground() / 1000);
        } catch (Exception e) {
            return -1;
        }
    }
}
