/*
 * Holds two parallel groups of values, need, status, cash and coin with suffix 1 and with suffix
 * 2, plus a single sur counter, as plain fields with no logic or checks between them.
 */
package com.seltalia.gnews.mvp.model;

/**
 * Does not implement Serializable, so passing an instance to Java object serialization throws
 * NotSerializableException.
 */
public class SonChallengePageMsgBean {

    private int need1;
    private boolean status1;
    private int sur;
    private int need2;
    private double cash1;

    private int coin1;
    private double cash2;


    /**
     * coin1 and coin2 have getters but no setters, so outside this class they read 0 unless a
     * reflective mapper writes them.
     */
    private int coin2;

    public boolean isStatus2() {
        return status2;
    }

    public void setStatus2(boolean status2) {
        this.status2 = status2;
    }

    private boolean status2;

    public int getNeed1() {
        return need1;
    }

    public void setNeed1(int need1) {
        this.need1 = need1;
    }

    public boolean isStatus1() {
        return status1;
    }

    public void setStatus1(boolean status1) {
        this.status1 = status1;
    }

    public int getSur() {
        return sur;
    }

    public void setSur(int sur) {
        this.sur = sur;
    }

    public int getNeed2() {
        return need2;
    }

    public void setNeed2(int need2) {
        this.need2 = need2;
    }

    public double getCash1() {
        return cash1;
    }

    public int getCoin1() {
        return coin1;
    }

    public int getCoin2() {
        return coin2;
    }

    public void setCash1(double cash1) {
        this.cash1 = cash1;
    }

    public double getCash2() {
        return cash2;
    }

    public void setCash2(double cash2) {
        this.cash2 = cash2;
    }
}
