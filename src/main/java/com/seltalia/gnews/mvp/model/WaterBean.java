/*
 * A read-only holder whose fields are all primitives, so an omitted value reads 0 or false.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Water page state from api/getWaterMsg: complete of canGetCoinMax cups, whether a cup can be
 * claimed now (status), and seconds until the next one (nextClickTime, 0 when none).
 */
public class WaterBean implements Serializable {

    private int canGetCoinMax;
    /**
     * E.g. 3 cups of canGetCoinMax 8.
     */
    private int complete;
    private boolean status;
    /**
     * E.g. 120 means two minutes until the next cup.
     */
    private int nextClickTime;

    public int getCanGetCoinMax() {
        return canGetCoinMax;
    }

    public int getComplete() {
        return complete;
    }

    public boolean isStatus() {
        return status;
    }

    public int getNextClickTime() {
        return nextClickTime;
    }
}
