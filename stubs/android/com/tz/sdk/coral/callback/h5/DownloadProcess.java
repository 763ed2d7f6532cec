// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): one app download that the
// host app carries out and reports back; reports are logged.
package com.tz.sdk.coral.callback.h5;

import android.util.Log;

public class DownloadProcess {

    private static final String TAG = "DownloadProcess";

    private final String downloadUrl;
    private final String packageName;

    public DownloadProcess(String downloadUrl, String packageName) {
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void reportDownloadStart(boolean fromSdk) {
        Log.i(TAG, "download start " + packageName);
    }

    public void reportDownloadSuccess(String path, boolean fromSdk) {
        Log.i(TAG, "download success " + packageName + " " + path);
    }

    public void reportInstallSuccess(boolean fromSdk) {
        Log.i(TAG, "install success " + packageName);
    }

    public void reportAppActivated() {
        Log.i(TAG, "activated " + packageName);
    }
}
