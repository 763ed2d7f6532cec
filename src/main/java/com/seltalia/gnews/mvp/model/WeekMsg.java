/*
 * One entry per day, read through getters; e.g. type 0 with count 100 means 100 coins.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * One day of the weekly sign-in: its reward type (0 coins, otherwise coupons) and amount.
 */
public class WeekMsg implements Serializable {

    private int type;
    private int count;

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
