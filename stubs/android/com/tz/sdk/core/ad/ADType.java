// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): kinds of ad.
package com.tz.sdk.core.ad;

public enum ADType {
    APP_DOWNLOAD
}
