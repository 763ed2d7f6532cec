// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): request settings, which the
// stand-in ad ignores.
package com.xlx.speech.voicereadsdk.bean;

public class AdSlot {

    public static class Builder {

        public Builder setUserId(String userId) {
            return this;
        }

        public Builder resourceId(String resourceId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
