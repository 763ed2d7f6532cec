// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): where ads come from.
package com.tz.sdk.core.ad;

public enum ADSource {
    CORAL
}
