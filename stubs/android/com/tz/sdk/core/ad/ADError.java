// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): a load error.
package com.tz.sdk.core.ad;

public class ADError {

    public String description;
}
