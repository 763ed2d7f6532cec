/*
 * A read-only holder filled from the answer. Its fields are primitives, so any value the server
 * omits reads as 0 or false.
 */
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
    /**
     * The wait in seconds before the high reward is offered; it goes with showHigh, highCoin and
     * highDi, e.g. 15 with showHigh true.
     */
    private int seconds;
    private boolean showHigh;
    private int highCoin;
    private int highDi;

    public int getCoin() {
        return coin;
    }

    public int getGromoreCoin() {
        return gromoreCoin;
    }

    public int getGromoreDi() {
        return gromoreDi;
    }

    public boolean isRiskinfoRate() {
        return riskinfoRate;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public int getHighCoin() {
        return highCoin;
    }

    public int getHighDi() {
        return highDi;
    }
}
