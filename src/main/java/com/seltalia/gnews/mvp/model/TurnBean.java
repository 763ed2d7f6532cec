package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Turntable state from api/turnWithGrome/getTurnMsg: spins left, the hint, seconds until the next
 * round, the bottom task grid and the seven-day progress.
 */
public class TurnBean implements Serializable {

    private int surplus;
    private String titleMsg;
    private int nextTime;
    private List<Bottom> bottoms;
    private ProgressBarBean progressBar;

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public int getNextTime() {
        return nextTime;
    }

    public void setNextTime(int nextTime) {
        this.nextTime = nextTime;
    }

    public List<Bottom> getBottoms() {
        return bottoms;
    }

    public void setBottoms(List<Bottom> bottoms) {
        this.bottoms = bottoms;
    }

    public ProgressBarBean getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBarBean progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * One item of the bottom grid: title and icon are shown, toOtherKey is sent when it is
     * tapped, and a non-empty rewardTitle means a reward can be claimed for it.
     */
    public static class Bottom implements Serializable {

        private String title;
        private String icon;
        private String toOtherKey;
        private String rewardTitle;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getToOtherKey() {
            return toOtherKey;
        }

        public void setToOtherKey(String toOtherKey) {
            this.toOtherKey = toOtherKey;
        }

        public String getRewardTitle() {
            return rewardTitle;
        }

        public void setRewardTitle(String rewardTitle) {
            this.rewardTitle = rewardTitle;
        }
    }

    public static class ProgressBarBean implements Serializable {

        private boolean canToCard;
        private boolean showBar;
        private boolean todayIsComplete;
        private int todayNeedVedio;
        private int todayCompleteVedio;
        private int completeDay;

        public boolean isCanToCard() {
            return canToCard;
        }

        public void setCanToCard(boolean canToCard) {
            this.canToCard = canToCard;
        }

        public boolean isShowBar() {
            return showBar;
        }

        public void setShowBar(boolean showBar) {
            this.showBar = showBar;
        }

        public boolean isTodayIsComplete() {
            return todayIsComplete;
        }

        public void setTodayIsComplete(boolean todayIsComplete) {
            this.todayIsComplete = todayIsComplete;
        }

        public int getTodayNeedVedio() {
            return todayNeedVedio;
        }

        public void setTodayNeedVedio(int todayNeedVedio) {
            this.todayNeedVedio = todayNeedVedio;
        }

        public int getTodayCompleteVedio() {
            return todayCompleteVedio;
        }

        public void setTodayCompleteVedio(int todayCompleteVedio) {
            this.todayCompleteVedio = todayCompleteVedio;
        }

        public int getCompleteDay() {
            return completeDay;
        }

        public void setCompleteDay(int completeDay) {
            this.completeDay = completeDay;
        }
    }
}
