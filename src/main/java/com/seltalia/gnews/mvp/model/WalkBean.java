/*
 * A read-only page state. The step and bubble fields are ints, so they read 0 when omitted.
 */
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
    /**
     * E.g. 4000 steps of maxWalk 6000.
     */
    private int walk;
    /**
     * Gson maps by field name, so the JSON key is isWalk itself, not walk.
     */
    private boolean isWalk;
    private String walkText;

    public int getBubbleCoin() {
        return bubbleCoin;
    }

    public int getBubbleCount() {
        return bubbleCount;
    }

    public int getMaxWalk() {
        return maxWalk;
    }

    public int getWalk() {
        return walk;
    }

    public boolean isWalk() {
        return isWalk;
    }

    public String getWalkText() {
        return walkText;
    }
}
