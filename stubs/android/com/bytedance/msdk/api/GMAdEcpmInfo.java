// Stand-in for the closed GroMore SDK (com.bytedance.msdk): what getShowEcpm() tells about the
// ad on screen.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {

    private final String adNetworkRitId;
    private final String preEcpm;
    private final String adNetworkPlatformName;

    public GMAdEcpmInfo(String adNetworkRitId, String preEcpm, String adNetworkPlatformName) {
        this.adNetworkRitId = adNetworkRitId;
        this.preEcpm = preEcpm;
        this.adNetworkPlatformName = adNetworkPlatformName;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }
}
