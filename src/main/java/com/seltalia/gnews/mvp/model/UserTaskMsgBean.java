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
    private UserMsgBean userMsg;

    public VedioRulesBean getVedioRules() {
        return vedioRules;
    }

    public void setVedioRules(VedioRulesBean vedioRules) {
        this.vedioRules = vedioRules;
    }

    public int getVedioRateInVedioAndFull() {
        return vedioRateInVedioAndFull;
    }

    public void setVedioRateInVedioAndFull(int vedioRateInVedioAndFull) {
        this.vedioRateInVedioAndFull = vedioRateInVedioAndFull;
    }

    public int getCashOutInsertScreenRate() {
        return cashOutInsertScreenRate;
    }

    public void setCashOutInsertScreenRate(int cashOutInsertScreenRate) {
        this.cashOutInsertScreenRate = cashOutInsertScreenRate;
    }

    public String getGromoreAppid() {
        return gromoreAppid;
    }

    public void setGromoreAppid(String gromoreAppid) {
        this.gromoreAppid = gromoreAppid;
    }

    public GroAdcodeBean getGromoreAdcodes() {
        return gromoreAdcodes;
    }

    public void setGromoreAdcodes(GroAdcodeBean gromoreAdcodes) {
        this.gromoreAdcodes = gromoreAdcodes;
    }

    public GromoreFlagBean getGromoreFlagBean() {
        return gromoreFlagBean;
    }

    public void setGromoreFlagBean(GromoreFlagBean gromoreFlagBean) {
        this.gromoreFlagBean = gromoreFlagBean;
    }

    public boolean isSceneFlag() {
        return sceneFlag;
    }

    public void setSceneFlag(boolean sceneFlag) {
        this.sceneFlag = sceneFlag;
    }

    public boolean isAllSceneFlag() {
        return allSceneFlag;
    }

    public void setAllSceneFlag(boolean allSceneFlag) {
        this.allSceneFlag = allSceneFlag;
    }

    public int getShowClickSeconds() {
        return showClickSeconds;
    }

    public void setShowClickSeconds(int showClickSeconds) {
        this.showClickSeconds = showClickSeconds;
    }

    public boolean isShowClick() {
        return showClick;
    }

    public void setShowClick(boolean showClick) {
        this.showClick = showClick;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public int getWeekComplete() {
        return weekComplete;
    }

    public void setWeekComplete(int weekComplete) {
        this.weekComplete = weekComplete;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public void setShowHigh(boolean showHigh) {
        this.showHigh = showHigh;
    }

    public int getHighTipRate() {
        return highTipRate;
    }

    public void setHighTipRate(int highTipRate) {
        this.highTipRate = highTipRate;
    }

    public HomeBubbleMsgBean getHomeBubbleMsg() {
        return homeBubbleMsg;
    }

    public void setHomeBubbleMsg(HomeBubbleMsgBean homeBubbleMsg) {
        this.homeBubbleMsg = homeBubbleMsg;
    }

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsgBean userMsg) {
        this.userMsg = userMsg;
    }

    /**
     * Video rules per ad source; GROMORE_VEDIO holds the rewarded videos left today.
     */
    public static class VedioRulesBean implements Serializable {

        private GromoreVedioBean GROMORE_VEDIO;

        public GromoreVedioBean getGROMORE_VEDIO() {
            return GROMORE_VEDIO;
        }

        public void setGROMORE_VEDIO(GromoreVedioBean GROMORE_VEDIO) {
            this.GROMORE_VEDIO = GROMORE_VEDIO;
        }
    }

    public static class GromoreVedioBean implements Serializable {

        private int surplus;

        public int getSurplus() {
            return surplus;
        }

        public void setSurplus(int surplus) {
            this.surplus = surplus;
        }
    }

    /**
     * Countdowns of the two home bubbles in seconds; null when that bubble is not offered.
     */
    public static class HomeBubbleMsgBean implements Serializable {

        private Integer surplusSeconds1;
        private Integer surplusSeconds2;

        public Integer getSurplusSeconds1() {
            return surplusSeconds1;
        }

        public void setSurplusSeconds1(Integer surplusSeconds1) {
            this.surplusSeconds1 = surplusSeconds1;
        }

        public Integer getSurplusSeconds2() {
            return surplusSeconds2;
        }

        public void setSurplusSeconds2(Integer surplusSeconds2) {
            this.surplusSeconds2 = surplusSeconds2;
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

        public void setShowCoinObj(ShowCoinObjBean showCoinObj) {
            this.showCoinObj = showCoinObj;
        }
    }

    public static class ShowCoinObjBean implements Serializable {

        private Integer coin;
        private Integer di;

        public Integer getCoin() {
            return coin;
        }

        public void setCoin(Integer coin) {
            this.coin = coin;
        }

        public Integer getDi() {
            return di;
        }

        public void setDi(Integer di) {
            this.di = di;
        }
    }
}
