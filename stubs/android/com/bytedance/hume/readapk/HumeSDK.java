// Stand-in for the closed Hume SDK (com.bytedance.hume.readapk), which reads a sub-channel written into
// the APK's signing block. This build writes none, so getChannel answers "" and callers keep the
// CHANNEL_NAME meta-data channel alone.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return "";
    }
}
