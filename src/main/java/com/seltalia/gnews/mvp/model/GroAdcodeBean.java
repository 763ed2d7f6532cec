/*
 * Groups the ad-unit ids into two nested beans, one for the main formats and one for the
 * interstitials. UserTaskMsgBean carries it as gromoreAdcodes, so a caller reaches an id through
 * two getters, and either may return null.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * GroMore ad-unit ids sent by the server. Any group or id may be missing.
 */
public class GroAdcodeBean implements Serializable {

    /**
     * Null when the server sends no main group, so check it before calling its getters.
     */
    private MainBean gromoreAdcodes_main;
    private OrdinaryBean gromoreAdcodes_ordinary;

    public MainBean getGromoreAdcodes_main() {
        return gromoreAdcodes_main;
    }

    public OrdinaryBean getGromoreAdcodes_ordinary() {
        return gromoreAdcodes_ordinary;
    }

    /** Splash, rewarded video and express (feed) ids. */
    public static class MainBean implements Serializable {
        private String groSplash;
        private String groVideo;
        private String groExpress;

        public String getGroSplash() {
            return groSplash;
        }

        public String getGroVideo() {
            return groVideo;
        }

        public String getGroExpress() {
            return groExpress;
        }
    }

    /** Full-screen and half-screen interstitial ids. */
    public static class OrdinaryBean implements Serializable {
        private String groNewInterstitial;
        /**
         * The field keeps the server's spelling, so Gson, which maps by field name, fills it
         * without an annotation.
         */
        private String interstitial_new_key_halfhalf;

        public String getGroNewInterstitial() {
            return groNewInterstitial;
        }

        public String getInterstitial_new_key_halfhalf() {
            return interstitial_new_key_halfhalf;
        }
    }
}
