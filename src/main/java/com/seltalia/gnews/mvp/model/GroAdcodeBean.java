package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * GroMore ad-unit ids sent by the server. Any group or id may be missing.
 */
public class GroAdcodeBean implements Serializable {

    private MainBean gromoreAdcodes_main;
    private OrdinaryBean gromoreAdcodes_ordinary;

    public MainBean getGromoreAdcodes_main() {
        return gromoreAdcodes_main;
    }

    public void setGromoreAdcodes_main(MainBean gromoreAdcodes_main) {
        this.gromoreAdcodes_main = gromoreAdcodes_main;
    }

    public OrdinaryBean getGromoreAdcodes_ordinary() {
        return gromoreAdcodes_ordinary;
    }

    public void setGromoreAdcodes_ordinary(OrdinaryBean gromoreAdcodes_ordinary) {
        this.gromoreAdcodes_ordinary = gromoreAdcodes_ordinary;
    }

    /** Splash, rewarded video and express (feed) ids. */
    public static class MainBean implements Serializable {
        private String groSplash;
        private String groVideo;
        private String groExpress;

        public String getGroSplash() {
            return groSplash;
        }

        public void setGroSplash(String groSplash) {
            this.groSplash = groSplash;
        }

        public String getGroVideo() {
            return groVideo;
        }

        public void setGroVideo(String groVideo) {
            this.groVideo = groVideo;
        }

        public String getGroExpress() {
            return groExpress;
        }

        public void setGroExpress(String groExpress) {
            this.groExpress = groExpress;
        }
    }

    /** Full-screen and half-screen interstitial ids. */
    public static class OrdinaryBean implements Serializable {
        private String groNewInterstitial;
        private String interstitial_new_key_halfhalf;

        public String getGroNewInterstitial() {
            return groNewInterstitial;
        }

        public void setGroNewInterstitial(String groNewInterstitial) {
            this.groNewInterstitial = groNewInterstitial;
        }

        public String getInterstitial_new_key_halfhalf() {
            return interstitial_new_key_halfhalf;
        }

        public void setInterstitial_new_key_halfhalf(String interstitial_new_key_halfhalf) {
            this.interstitial_new_key_halfhalf = interstitial_new_key_halfhalf;
        }
    }
}
