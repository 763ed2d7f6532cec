// Stand-in for the closed GroMore SDK (com.bytedance.msdk): request settings of a native
// (express) feed ad; the stand-in loader reads only the ad count.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {

    private final int adCount;

    private GMAdSlotNative(Builder b) {
        adCount = b.adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int adCount = 1;

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(this);
        }
    }
}
