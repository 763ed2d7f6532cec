/*
 * A read-only task state. show decides whether the packet appears, and complete over max gives the
 * progress, e.g. 3 of 10 reads.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Daily reading task shown in the bottom packet (api/getHomeRuningMsg): complete of max reads,
 * with the coin and di reward.
 */
public class HomeRuningMsgBean implements Serializable {

    private boolean show;
    private String title;
    private int coin;
    private int di;
    private int complete;
    /**
     * Reads 0 when omitted, so any ratio of complete to max needs a zero check.
     */
    private int max;

    public boolean isShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }

    public int getCoin() {
        return coin;
    }

    public int getDi() {
        return di;
    }

    public int getComplete() {
        return complete;
    }

    public int getMax() {
        return max;
    }
}
