// Stand-in for the closed GroMore SDK (com.bytedance.msdk): request settings of a native
// (express) feed ad.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {

    private final int width;
    private final int height;
    private final int adCount;

    private GMAdSlotNative(Builder b) {
        width = b.width;
        height = b.height;
        adCount = b.adCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int width;
        private int height;
        private int adCount = 1;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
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
