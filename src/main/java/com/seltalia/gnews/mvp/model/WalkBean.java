package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Step page state from api/getWalkMsg. walk is today's steps of maxWalk; isWalk tells whether
 * the button can be tapped now, and walkText is its label.
 */
public class WalkBean implements Serializable {

    private int bubbleCoin;
    private int bubbleCount;
    private int maxWalk;
    private int walk;
    private boolean isWalk;
    private String walkText;

    public int getBubbleCoin() {
        return bubbleCoin;
    }

    public void setBubbleCoin(int bubbleCoin) {
        this.bubbleCoin = bubbleCoin;
    }

    public int getBubbleCount() {
        return bubbleCount;
    }

    public void setBubbleCount(int bubbleCount) {
        this.bubbleCount = bubbleCount;
    }

    public int getMaxWalk() {
        return maxWalk;
    }

    public void setMaxWalk(int maxWalk) {
        this.maxWalk = maxWalk;
    }

    public int getWalk() {
        return walk;
    }

    public void setWalk(int walk) {
        this.walk = walk;
    }

    public boolean isWalk() {
        return isWalk;
    }

    public void setIsWalk(boolean isWalk) {
        this.isWalk = isWalk;
    }

    public String getWalkText() {
        return walkText;
    }

    public void setWalkText(String walkText) {
        this.walkText = walkText;
    }
}
