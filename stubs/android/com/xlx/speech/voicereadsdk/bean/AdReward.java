// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): how the reward is labelled.
package com.xlx.speech.voicereadsdk.bean;

public class AdReward {

    private String rewardName;
    private int rewardCount;

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
