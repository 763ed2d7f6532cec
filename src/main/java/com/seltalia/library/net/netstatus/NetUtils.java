/*
 * Reports whether a network is connected, through ConnectivityManager's active network info.
 */
package com.seltalia.library.net.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state checks. */
public class NetUtils {

    private NetUtils() {
    }

    /** True when the device has a connected network (no context: false). */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no default network is up. A network that is still
        // connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
