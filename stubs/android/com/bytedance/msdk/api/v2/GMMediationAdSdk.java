// Stand-in for the closed GroMore SDK (com.bytedance.msdk): init and the mediation config. The
// config counts as loaded once initialize has run; a registered config callback is answered
// "loaded" on the main thread. failLoads and failShows, set only by a test's own call, make every
// rewarded and full-screen ad load, or show, fail until they are cleared.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GMMediationAdSdk {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile GMAdConfig config;
    public static volatile boolean failLoads;
    public static volatile boolean failShows;

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        Log.i("GMMediationAdSdk", "initialize appId=" + adConfig.getAppId());
    }

    public static boolean configLoadSuccess() {
        return config != null;
    }

    public static void registerConfigCallback(final GMSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(callback::configLoad);
    }
}
