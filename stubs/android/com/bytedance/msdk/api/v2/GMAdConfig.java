// Stand-in for the closed GroMore SDK (com.bytedance.msdk): the init settings. Only the app id is kept
// (initialize logs it); the other settings have no effect here.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {

    private final String appId;

    private GMAdConfig(Builder b) {
        appId = b.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
