/*
 * Eager singleton of device getters that read platform values on each call and turn every failure,
 * missing value or absent service into "" or false, so callers can put the results into a report
 * without null checks. Most getters go through the application context; getAndroidId alone accepts
 * one.
 */
package com.seltalia.gnews.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seltalia.gnews.WenshuApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the device for the terminal report. Every getter answers "" (never null) when the
 * fact cannot be read, e.g. without the phone-state permission.
 */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff". */
    public String getMacAddress() {
        try {
            // A null enumeration or a SocketException ends in the catch below and yields "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the wlan0 interface counts, matched case-insensitively; if there is none
                // the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Formatter renders a negative byte as unsigned, so each byte gives two
                    // digits: -1 becomes "ff" and 10 becomes "0a".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Settings.Secure.ANDROID_ID; a null context uses the application's. */
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        Context ctx = context != null ? context : WenshuApplication.getContext();
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI; "" where it may not be read (no permission, Android 10 and later). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) WenshuApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives "" just as a missing id does.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** True on Huawei's HarmonyOS, which reports itself through com.huawei.system.BuildEx. */
    public boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return brand != null && "harmony".equalsIgnoreCase(brand.toString());
        } catch (Throwable t) {
            return false;
        }
    }

    public String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** This app's versionName. */
    public String getAppVersion() {
        try {
            Context ctx = WenshuApplication.getContext();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // A null or empty versionName gives "", and so does a failed package lookup.
            return TextUtils.isEmpty(info.versionName) ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
