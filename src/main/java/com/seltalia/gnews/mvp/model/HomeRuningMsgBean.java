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
    private int max;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getDi() {
        return di;
    }

    public void setDi(int di) {
        this.di = di;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
