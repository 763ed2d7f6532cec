// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): request settings.
package com.xlx.speech.voicereadsdk.bean;

public class AdSlot {

    private final String userId;
    private final String resourceId;
    private final String mediaExtra;

    private AdSlot(Builder b) {
        userId = b.userId;
        resourceId = b.resourceId;
        mediaExtra = b.mediaExtra;
    }

    public String getUserId() {
        return userId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public static class Builder {
        private String userId;
        private String resourceId;
        private String mediaExtra;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
