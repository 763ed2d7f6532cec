package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * The boxed fields start non-null (false, 0, ""), so a getter returns null only after its setter
 * got null. Unboxing that value into a primitive then throws NullPointerException.
 */
public class PiggyBankBean implements Serializable{
    private Boolean show = false;
    private long loadingSeconds = 0;
    private Integer clickCount = 0;
    private String type = "";
    private Integer coin = 0;

    public PiggyBankBean() {
    }

    public Integer getClickCount() {
        return clickCount;
    }

    public Integer getCoin() {
        return coin;
    }

    public long getLoadingSeconds() {
        return loadingSeconds;
    }

    public Boolean getShow() {
        return show;
    }

    public String getType() {
        return type;
    }

    public void setClickCount(Integer clickCount) {
        this.clickCount = clickCount;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public void setLoadingSeconds(long loadingSeconds) {
        this.loadingSeconds = loadingSeconds;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public void setType(String type) {
        this.type = type;
    }
}
