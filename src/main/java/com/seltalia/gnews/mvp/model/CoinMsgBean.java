package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Reward-screen info from api/getCoinMsgWithGroMore: the balance (coin), the amount just granted
 * (gromoreCoin, gromoreDi), and the optional high reward offered after seconds.
 */
public class CoinMsgBean implements Serializable {

    private int coin;
    private int gromoreCoin;
    private int gromoreDi;
    private boolean riskinfoRate;
    private int seconds;
    private boolean showHigh;
    private int highCoin;
    private int highDi;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getGromoreCoin() {
        return gromoreCoin;
    }

    public void setGromoreCoin(int gromoreCoin) {
        this.gromoreCoin = gromoreCoin;
    }

    public int getGromoreDi() {
        return gromoreDi;
    }

    public void setGromoreDi(int gromoreDi) {
        this.gromoreDi = gromoreDi;
    }

    public boolean isRiskinfoRate() {
        return riskinfoRate;
    }

    public void setRiskinfoRate(boolean riskinfoRate) {
        this.riskinfoRate = riskinfoRate;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public void setShowHigh(boolean showHigh) {
        this.showHigh = showHigh;
    }

    public int getHighCoin() {
        return highCoin;
    }

    public void setHighCoin(int highCoin) {
        this.highCoin = highCoin;
    }

    public int getHighDi() {
        return highDi;
    }

    public void setHighDi(int highDi) {
        this.highDi = highDi;
    }
}
