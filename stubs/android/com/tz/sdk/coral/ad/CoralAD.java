// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): one app-download ad, handed
// out by the SDK. The stand-in loader has no ad service and hands out none.
package com.tz.sdk.coral.ad;

public abstract class CoralAD {

    public abstract String getTitle();

    public abstract String getIcon();

    public abstract String getDescription();

    public abstract String getPackageName();
}
