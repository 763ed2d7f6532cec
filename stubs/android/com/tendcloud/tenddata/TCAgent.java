// Stand-in for the closed TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent). Sends nothing: it
// only logs the calls (when LOG_ON is set).
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channel) {
        if (LOG_ON) {
            Log.i(TAG, "init appId=" + appId + " channel=" + channel);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        if (LOG_ON) {
            Log.i(TAG, "setReportUncaughtExceptions " + report);
        }
    }
}
