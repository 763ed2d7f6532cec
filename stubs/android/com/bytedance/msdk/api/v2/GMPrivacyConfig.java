// Stand-in for the closed GroMore SDK (com.bytedance.msdk): privacy answers the app gives the SDK.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {

    public boolean isLimitPersonalAds() {
        return false;
    }
}
