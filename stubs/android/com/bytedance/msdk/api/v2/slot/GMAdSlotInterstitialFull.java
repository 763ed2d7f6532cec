// Stand-in for the closed GroMore SDK (com.bytedance.msdk): request settings of a full-screen
// interstitial.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitialFull {

    private final String userId;
    private final int orientation;

    private GMAdSlotInterstitialFull(Builder b) {
        userId = b.userId;
        orientation = b.orientation;
    }

    public String getUserID() {
        return userId;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String userId;
        private int orientation;

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return new GMAdSlotInterstitialFull(this);
        }
    }
}
