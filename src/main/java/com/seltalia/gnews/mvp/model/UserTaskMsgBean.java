/*
 * Holds the hall settings as one tree. Top-level fields are switches, rates and counters, and
 * nested beans hold the video rules, ad ids, ad switches, home bubbles and user message. Every
 * value is read through getters and set only by deserialization. Nested beans are null when
 * absent, so a caller walking getVedioRules().getGROMORE_VEDIO().getSurplus() needs a null check
 * at each step.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Task and ad settings from api/getHallBaseMsg.
 */
public class UserTaskMsgBean implements Serializable {

    private VedioRulesBean vedioRules;
    private int vedioRateInVedioAndFull;
    private int cashOutInsertScreenRate;
    private String gromoreAppid;
    private GroAdcodeBean gromoreAdcodes;
    /**
     * Null when the answer has no switches at all; the per-type default of on applies only to a
     * bean that exists.
     */
    private GromoreFlagBean gromoreFlagBean;
    private boolean sceneFlag;
    private boolean allSceneFlag;
    private int showClickSeconds;
    private boolean showClick;
    private boolean needSign;
    private int weekComplete;
    private boolean showHigh;
    private int highTipRate;
    private HomeBubbleMsgBean homeBubbleMsg;
    /**
     * Null when the answer has no user message, in which case getShowCoinObj cannot be reached.
     */
    private UserMsgBean userMsg;

    public VedioRulesBean getVedioRules() {
        return vedioRules;
    }

    public int getVedioRateInVedioAndFull() {
        return vedioRateInVedioAndFull;
    }

    public int getCashOutInsertScreenRate() {
        return cashOutInsertScreenRate;
    }

    public String getGromoreAppid() {
        return gromoreAppid;
    }

    public GroAdcodeBean getGromoreAdcodes() {
        return gromoreAdcodes;
    }

    public GromoreFlagBean getGromoreFlagBean() {
        return gromoreFlagBean;
    }

    public boolean isSceneFlag() {
        return sceneFlag;
    }

    public boolean isAllSceneFlag() {
        return allSceneFlag;
    }

    public int getShowClickSeconds() {
        return showClickSeconds;
    }

    public boolean isShowClick() {
        return showClick;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public int getWeekComplete() {
        return weekComplete;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public int getHighTipRate() {
        return highTipRate;
    }

    public HomeBubbleMsgBean getHomeBubbleMsg() {
        return homeBubbleMsg;
    }

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    /**
     * Video rules per ad source; GROMORE_VEDIO holds the rewarded videos left today.
     */
    public static class VedioRulesBean implements Serializable {

        /**
         * The upper-case field name matches the server key, since Gson maps by field name.
         */
        private GromoreVedioBean GROMORE_VEDIO;

        public GromoreVedioBean getGROMORE_VEDIO() {
            return GROMORE_VEDIO;
        }
    }

    public static class GromoreVedioBean implements Serializable {

        /**
         * Reads 0 both when no video is left and when the value is omitted.
         */
        private int surplus;

        public int getSurplus() {
            return surplus;
        }
    }

    /**
     * Countdowns of the two home bubbles in seconds; null when that bubble is not offered.
     */
    public static class HomeBubbleMsgBean implements Serializable {

        /**
         * Integer rather than int, so a missing bubble stays null instead of reading as 0 seconds.
         */
        private Integer surplusSeconds1;
        private Integer surplusSeconds2;

        public Integer getSurplusSeconds1() {
            return surplusSeconds1;
        }

        public Integer getSurplusSeconds2() {
            return surplusSeconds2;
        }
    }

    public static class UserMsgBean implements Serializable {

        /**
         * The newcomer reward; null when there is none to offer.
         */
        private ShowCoinObjBean showCoinObj;

        public ShowCoinObjBean getShowCoinObj() {
            return showCoinObj;
        }
    }

    public static class ShowCoinObjBean implements Serializable {

        /**
         * Boxed, so either amount may be null even when showCoinObj is present.
         */
        private Integer coin;
        private Integer di;

        public Integer getCoin() {
            return coin;
        }

        public Integer getDi() {
            return di;
        }
    }
}
