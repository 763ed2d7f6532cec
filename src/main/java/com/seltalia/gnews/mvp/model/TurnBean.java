/*
 * Extends ClickTurnBean, so one object carries both the state and the key of the next spin. The
 * state nests two types: Bottom for each grid cell and ProgressBarBean for the seven-day streak.
 * All fields are read through getters and filled only by deserialization. Primitive fields
 * therefore read 0 or false when absent, and object fields read null.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Turntable state from api/turnWithGrome/getTurnMsg: spins left, the hint, seconds until the next
 * round, the bottom task grid and the seven-day progress, with the key of the next spin.
 */
public class TurnBean extends ClickTurnBean implements Serializable {

    /**
     * Spins left in the current round; it is 0 both when they are used up and when it is omitted.
     */
    private int surplus;
    private String titleMsg;
    /**
     * Seconds until the next round, e.g. 3600 for one hour.
     */
    private int nextTime;
    private List<Bottom> bottoms;
    private ProgressBarBean progressBar;

    public int getSurplus() {
        return surplus;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public int getNextTime() {
        return nextTime;
    }

    public List<Bottom> getBottoms() {
        return bottoms;
    }

    public ProgressBarBean getProgressBar() {
        return progressBar;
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

        public String getIcon() {
            return icon;
        }

        public String getToOtherKey() {
            return toOtherKey;
        }

        public String getRewardTitle() {
            return rewardTitle;
        }
    }

    /**
     * completeDay counts the days done. Today's progress is todayCompleteVedio of todayNeedVedio
     * videos, e.g. 2 of 5, and todayIsComplete is set once today is done.
     */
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

        public boolean isShowBar() {
            return showBar;
        }

        public boolean isTodayIsComplete() {
            return todayIsComplete;
        }

        public int getTodayNeedVedio() {
            return todayNeedVedio;
        }

        public int getTodayCompleteVedio() {
            return todayCompleteVedio;
        }

        public int getCompleteDay() {
            return completeDay;
        }
    }
}
