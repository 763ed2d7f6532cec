/*
 * Describes one element of the list held by MyInfo.AutoListBean.OtherConfigBean: title, context,
 * button and coin texts, a coin amount and status, plus carrierType, key, pkg, downloadUrl and
 * seconds. Every field has a getter and setter, and nothing is computed or checked, so strings
 * read null and ints read 0 until set.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

public class StationDrainageBean implements Serializable {

    private int coin;
    /**
     * An int of its own, separate from the status in OtherConfigBean; setting one does not change
     * the other.
     */
    private int status;
    private String title;
    private String context;
    private String buttonText;
    private String coinText;

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    private String carrierType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String key;

    public String getPkg() {
        return pkg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    private String pkg;
    /**
     * Stored as a plain string with no format check; code that parses it as a URL must handle
     * malformed or null values.
     */
    private String downloadUrl;

    /**
     * Reads 0 when unset.
     */
    private int seconds;
    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getCoinText() {
        return coinText;
    }

    public void setCoinText(String coinText) {
        this.coinText = coinText;
    }
}
