/*
 * Holds a flat set of reward amounts and on/off flags, plus one nested BlessingBigMsgBean with its
 * own amounts and remaining-count values. Every member is a plain field behind a getter and
 * setter; the classes compute nothing and enforce no ranges, so any check on these values, such as
 * non-negative amounts, has to happen in the caller. Unset booleans read false, ints read 0 and
 * the nested bean reads null.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

public class MainVideoMsgBean implements Serializable {

    private int createRewardNeedTime;
    private int rewardDoubleCoin;
    private boolean toCreateReward;
    private boolean showHigh;
    private boolean canCircle;
    private boolean canRead;
    private boolean canAddBigReward;
    private int rewardDi;

    private int rewardCoin;
    private int rewardMiniCoin;

    /**
     * The field is named blessingBigMsg while its accessors say BlessingBigMsgBean; anything that
     * maps by field name, such as a field-based JSON mapper, matches the key blessingBigMsg, and
     * anything that maps by property name sees blessingBigMsgBean. Null until set.
     */
    private BlessingBigMsgBean blessingBigMsg;

    /**
     * The explicit 0 equals the default an int field gets anyway, so an unset bean reports 0
     * either way.
     */
    private int redHighFlag=0;


    public BlessingBigMsgBean getBlessingBigMsgBean() {
        return blessingBigMsg;
    }

    public void setBlessingBigMsgBean(BlessingBigMsgBean blessingBigMsg) {
        this.blessingBigMsg = blessingBigMsg;
    }

    /**
     * Boolean accessors mix get and is prefixes; JavaBeans introspection accepts both forms for a
     * primitive boolean, so the property names stay canCircle, canRead, showHigh and so on.
     */
    public boolean getCanCircle() {
        return canCircle;
    }

    public void setCanCircle(boolean canCircle) {
        this.canCircle = canCircle;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public int getCreateRewardNeedTime() {
        return createRewardNeedTime;
    }

    public void setCreateRewardNeedTime(int createRewardNeedTime) {
        this.createRewardNeedTime = createRewardNeedTime;
    }

    public int getRedHighFlag() {
        return redHighFlag;
    }

    public void setRedHighFlag(int redHighFlag) {
        this.redHighFlag = redHighFlag;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public int getRewardDi() {
        return rewardDi;
    }

    public void setRewardDi(int rewardDi) {
        this.rewardDi = rewardDi;
    }

    public int getRewardDoubleCoin() {
        return rewardDoubleCoin;
    }

    public void setRewardDoubleCoin(int rewardDoubleCoin) {
        this.rewardDoubleCoin = rewardDoubleCoin;
    }

    public int getRewardMiniCoin() {
        return rewardMiniCoin;
    }

    public void setRewardMiniCoin(int rewardMiniCoin) {
        this.rewardMiniCoin = rewardMiniCoin;
    }

    public boolean isCanAddBigReward() {
        return canAddBigReward;
    }

    public void setCanAddBigReward(boolean canAddBigReward) {
        this.canAddBigReward = canAddBigReward;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public void setShowHigh(boolean showHigh) {
        this.showHigh = showHigh;
    }

    public boolean isToCreateReward() {
        return toCreateReward;
    }

    public void setToCreateReward(boolean toCreateReward) {
        this.toCreateReward = toCreateReward;
    }

    /**
     * Not static, so each instance holds a hidden reference to a MainVideoMsgBean and must be
     * created through one, as outer.new BlessingBigMsgBean(); Java serialization of it also writes
     * that enclosing object.
     */
    public class BlessingBigMsgBean implements Serializable {

        private int coin;
        private int doubleCoin;
        private int surplusCount;
        private int surplusSeconds;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getDoubleCoin() {
            return doubleCoin;
        }

        public void setDoubleCoin(int doubleCoin) {
            this.doubleCoin = doubleCoin;
        }

        public int getSurplusCount() {
            return surplusCount;
        }

        public void setSurplusCount(int surplusCount) {
            this.surplusCount = surplusCount;
        }

        public int getSurplusSeconds() {
            return surplusSeconds;
        }

        public void setSurplusSeconds(int surplusSeconds) {
            this.surplusSeconds = surplusSeconds;
        }
    }
}
