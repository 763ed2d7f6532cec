/*
 * Carries the state of two actions, a button and a video, each with a can-click flag and a coin
 * amount, plus a button message and a video count. Fields are plain with getters and setters and
 * no logic; unset booleans read false, ints read 0 and the message reads null.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

public class MealBean implements Serializable {

    private boolean canClickVedio;
    private boolean canClickButton;
    private int buttonCoin;
    private int vedioCoin;
    /**
     * Null until set, so code that dereferences it must check first.
     */
    private String buttonMsg;
    /**
     * Independent of canClickVedio; nothing here updates the flag when the count changes.
     */
    private int vedioCount;

    public boolean isCanClickVedio() {
        return canClickVedio;
    }

    public void setCanClickVedio(boolean canClickVedio) {
        this.canClickVedio = canClickVedio;
    }

    public boolean isCanClickButton() {
        return canClickButton;
    }

    public void setCanClickButton(boolean canClickButton) {
        this.canClickButton = canClickButton;
    }

    public int getButtonCoin() {
        return buttonCoin;
    }

    public void setButtonCoin(int buttonCoin) {
        this.buttonCoin = buttonCoin;
    }

    public int getVedioCoin() {
        return vedioCoin;
    }

    public void setVedioCoin(int vedioCoin) {
        this.vedioCoin = vedioCoin;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public void setButtonMsg(String buttonMsg) {
        this.buttonMsg = buttonMsg;
    }

    public int getVedioCount() {
        return vedioCount;
    }

    public void setVedioCount(int vedioCount) {
        this.vedioCount = vedioCount;
    }
}
