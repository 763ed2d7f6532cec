// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): one app download that the
// host app carries out and reports back. The SDK hands it to CoralADListener.download; the stand-in
// loader has no ads, so it hands out none.
package com.tz.sdk.coral.callback.h5;

public abstract class DownloadProcess {

    public abstract String getDownloadUrl();

    public abstract String getPackageName();

    public abstract void reportDownloadStart(boolean fromSdk);

    public abstract void reportDownloadSuccess(String path, boolean fromSdk);

    public abstract void reportInstallSuccess(boolean fromSdk);

    public abstract void reportAppActivated();
}
