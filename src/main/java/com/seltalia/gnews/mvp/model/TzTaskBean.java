/*
 * A row is built by one of two constructors. The first takes description, isShCpd and the download
 * package; the second takes the installed package and aid. Fields a constructor does not take stay
 * null, false or 0, and setters fill coralAd, app_url and trackerBean afterwards. state and
 * currentPkgName have setters, so a row can move through its states as the download, install and
 * trial go on.
 */
package com.seltalia.gnews.mvp.model;

import com.tz.sdk.coral.ad.CoralAD;

import java.io.Serializable;

/**
 * One row of the CPD task list: a coral ad task (isShCpd, with coralAd) or an SYD CPD download
 * (app_url, downLoadPkgName, trackerBean). state: -1 downloaded, 0 download, 1 try, 2 claim,
 * 3 done, 4 continue trying, 5 downloading, 6 ready to install. currentPkgName is the package
 * installed for it.
 */
public class TzTaskBean implements Serializable {

    private String icon;
    private String title;
    private String description;
    private boolean isShCpd;
    private int coin;
    private int state;
    private String downLoadPkgName;
    private String currentPkgName;
    private String aid;
    private String app_url;
    /**
     * Marked transient, so Java serialization skips the ad object, and a row read back from
     * serialized form has a null coralAd.
     */
    private transient CoralAD coralAd;
    /**
     * Holds the tracker addresses of the SYD material; it is null until setTrackerBean is called.
     */
    private SydCpdListBean.DataBean.MaterialsBean.TrackerBean trackerBean;

    public TzTaskBean(String icon, String title, String description, boolean isShCpd, int coin,
                      int state, String downLoadPkgName) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.isShCpd = isShCpd;
        this.coin = coin;
        this.state = state;
        this.downLoadPkgName = downLoadPkgName;
    }

    /**
     * Second form: it takes no description or download package, and isShCpd stays false.
     */
    public TzTaskBean(String icon, String title, int coin, int state, String currentPkgName,
                      String aid) {
        this.icon = icon;
        this.title = title;
        this.coin = coin;
        this.state = state;
        this.currentPkgName = currentPkgName;
        this.aid = aid;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShCpd() {
        return isShCpd;
    }

    public int getCoin() {
        return coin;
    }

    public int getState() {
        return state;
    }

    /**
     * Lets a row change its state after construction, e.g. from 0 (download) to 5 (downloading)
     * and then 6 (ready to install).
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getDownLoadPkgName() {
        return downLoadPkgName;
    }

    public String getCurrentPkgName() {
        return currentPkgName;
    }

    public void setCurrentPkgName(String currentPkgName) {
        this.currentPkgName = currentPkgName;
    }

    public String getAid() {
        return aid;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public CoralAD getCoralAd() {
        return coralAd;
    }

    public void setCoralAd(CoralAD coralAd) {
        this.coralAd = coralAd;
    }

    public SydCpdListBean.DataBean.MaterialsBean.TrackerBean getTrackerBean() {
        return trackerBean;
    }

    public void setTrackerBean(SydCpdListBean.DataBean.MaterialsBean.TrackerBean trackerBean) {
        this.trackerBean = trackerBean;
    }

    @Override
    public String toString() {
        // Lists the fields useful in a log line; icon, description, aid, app_url and the ad
        // objects are left out.
        return "TzTaskBean{title=" + title + ", state=" + state + ", isShCpd=" + isShCpd
                + ", coin=" + coin + ", downLoadPkgName=" + downLoadPkgName
                + ", currentPkgName=" + currentPkgName + "}";
    }
}
