/*
 * Requests app-download ads from the Coral SDK through ADLoader, picks one ad at random from each
 * loaded list, and passes the SDK's ad, download, install and activation callbacks to a single
 * DownloadCallback. Each step is also sent as an analytics event: reportEvent turns a step key
 * plus pageType into a UmengReporter event, and several callbacks also report to AdReportManager.
 * loadAds resets requestCount and starts the chain. onAdLoaded calls request again for one ad when
 * the list is empty or null, or when retry is set and the picked ad's package is already recorded
 * in CoralPackageManager; it gives up with onFailed after the third request. onAppInstalled
 * records installed apps, and later loads check those records. Set the listener with setListener
 * before loading, because callbacks with no listener only report.
 */
package com.seltalia.gnews.ad.download;

import androidx.annotation.Nullable;

import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.ad.AdPackageInfo;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.utils.LogUtil;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.umeng.UmengReporter;
import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralADListener;
import com.tz.sdk.coral.callback.h5.DownloadProcess;
import com.tz.sdk.coral.task.RewardTask;
import com.tz.sdk.core.ad.ADError;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;
import com.tz.sdk.core.loader.ADLoader;
import core.util.params.ParamEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * All SDK callbacks of all requests from one instance read the same pageType, requestCount,
 * listener and adInfo, so one instance drives one load sequence at a time. A second loadAds call
 * before the first settles resets the counter the first sequence still uses.
 */
public final class CoralDownload {

    /**
     * Selects which of three per-page variants reportEvent sends, and is added as text to several
     * AdReportManager messages. Any value other than 0, 1 or 2 makes reportEvent send nothing.
     */
    private int pageType = 0;//0默认页 1我的页；2提现页

    /**
     * Counts the requests of the current loadAds call (it and its retries), so the retry cap in
     * onAdLoaded applies per loadAds call.
     */
    private int requestCount = 0;

    /**
     * Receives the ad lifecycle from the SDK listener built in request. Each method is called only
     * while a listener is set, and onAdClicked can arrive twice for one ad: once on the click and
     * once when the download starts.
     */
    public interface DownloadCallback {
        void onInstalled();

        /**
         * Receives the DownloadProcess that the SDK handed to its download callback, unchanged.
         */
        void onDownloadRequested(DownloadProcess process);

        /**
         * Called with a one-element list: the randomly picked ad or, after an exception, the first
         * ad of the loaded list.
         */
        void onAdsLoaded(List<CoralAD> adList);

        /**
         * Sent when the SDK reports a load failure, after three requests that all returned empty
         * or null lists, or after three requests whose picked ad was already recorded while retry
         * was set.
         */
        void onFailed();

        void onAdClicked();

        void onDownloading();

        void onActivated();

        /**
         * The channelID from onAppDownloaded is passed here as path.
         */
        void onDownloaded(String path);
    }

    /**
     * Null after clearListener. Every callback checks it, so SDK events that arrive then are still
     * reported but not passed on.
     */
    private DownloadCallback listener;

    /**
     * Holds the ad last picked in onAdLoaded; onAppInstalled records the ad the SDK reports as
     * installed, and this one only when the SDK names none.
     */
    private final AdPackageInfo adInfo = new AdPackageInfo();

    public CoralDownload() {
    }

    /**
     * Maps a step key to the matching UmengReporter event for the current pageType. For example,
     * "SH_CMT_IMP_CLICK" with pageType 1 sends the name of EVENT_TYPE_SH_CMT_IMP_MY_PAGE_CLICK.
     * Unknown keys and pageType values outside 0–2 send nothing.
     */
    private void reportEvent(String when){
        switch (when){
            case "SH_CMT_IMP_REQUEST":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_REQUEST.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST.name());
                        break;
                }
                break;
            case "SH_CMT_IMP_SHOW":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_SHOW.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_SHOW.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_SHOW.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_CLICK":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_CLICK.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_CLICK.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_CLICK.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_DOWNLOAD_START":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_START.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_START.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_START.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_DOWNLOAD_SUCCESS":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_SUCCESS.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_SUCCESS.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_SUCCESS.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_INSTALL_FINISH":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_INSTALL_FINISH.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_INSTALL_FINISH.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_INSTALL_FINISH.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_ACTIVATION":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_ACTIVATION.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_ACTIVATION.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_ACTIVATION.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_FAIL":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_FAIL.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_FAIL.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_FAIL.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_LISTFAIL":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_LISTFAIL.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_LISTFAIL.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_LISTFAIL.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_H5":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_H5.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_H5.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_H5.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_REQUEST_SUC":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_REQUEST_SUC.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_SUC.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_SUC.name());
                        break;
                }

                break;
            // This key does not match its enum names: it sends the REQUEST_LIST_NULL events.
            case "SH_CMT_IMP_LIST_NULL":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_REQUEST_LIST_NULL.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_LIST_NULL.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_LIST_NULL.name());
                        break;
                }
                break;

            // This key does not match its enum names either: it sends the REQUEST_REPEAT events.
            case "SH_CMT_IMP_REPEAT":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_REQUEST_REPEAT.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_REPEAT.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_REPEAT.name());
                        break;
                }

                break;

            case "SH_CMT_IMP_TASK_AVAILABLE":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_TASK_AVAILABLE.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_AVAILABLE.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_AVAILABLE.name());
                        break;
                }

                break;
            case "SH_CMT_IMP_TASK_NOT_AVAILABLE":
                switch (pageType){
                    case 0:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_TASK_NOT_AVAILABLE.name());
                        break;
                    case 1:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_NOT_AVAILABLE.name());
                        break;
                    case 2:
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_NOT_AVAILABLE.name());
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the fixed carrierType payload, which request encodes with ParamEncoder into the
     * login_key load parameter. A new map is made on each call.
     */
    private HashMap<String, Object> buildParams() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("carrierType", "CPD");
        return result;
    }

    /**
     * Detaches the callback without cancelling loads already in flight. Those loads keep reporting
     * analytics and still re-request in onAdLoaded when their lists come back empty.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * size is only honoured on the first request; every retry goes through request and asks for
     * one ad. retry decides whether an already-installed ad triggers a new request.
     */
    public void loadAds(int size, final boolean retry) {
        // Starting at zero makes the first request count as 1, so the cap in onAdLoaded allows
        // this request plus two more.
        requestCount = 0;
        request(size, retry);
    }

    /**
     * Issues one Coral load and wires up its callbacks. onAdLoaded re-enters it for retries,
     * passing the same retry flag and a count of one.
     */
    private void request(int size, final boolean retry) {
        // Incremented before the load, so onAdLoaded sees how many requests this loadAds sequence
        // has made so far, the current one included.
        requestCount++;
        reportEvent("SH_CMT_IMP_REQUEST");
        // Every request, retries included, reports a request event to both UmengReporter (through
        // reportEvent) and AdReportManager.
        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAdRequest", AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_REQUEST.getValue());
        // Builds a loader for rewarded app-download ads from the Coral source, asking for size
        // ads. The parameter map supplies the task type, the current user's id and the encoded
        // carrier payload.
        new ADLoader(WenshuApplication.getContext())
                .get(ADType.APP_DOWNLOAD).from(ADSource.CORAL).count(size).reward(true)
                .with(new HashMap<String, Object>() {
                    {
                        put("task_type", 103);
                        put("account_id", UserManager.getInstance().getUserId());
                        put("login_key", ParamEncoder.encode(buildParams()));
                    }
                })
                .load(new CoralADListener() {

                    // The task-available, task-not-available and H5 callbacks only add an
                    // analytics event and return the superclass result. The ad callbacks below
                    // instead return false.
                    @Override
                    public boolean onTaskAvailable(RewardTask task) {
                        LogUtil.d("CoralDownload", "任务拉取成功----------onTaskAvailable");
                        reportEvent("SH_CMT_IMP_TASK_AVAILABLE");
                        return super.onTaskAvailable(task);
                    }

                    @Override
                    public boolean onTaskNotAvailable(int systemCode, ADError error) {
                        LogUtil.d("CoralDownload", "任务拉取失败----------onTaskNotAvailable");
                        reportEvent("SH_CMT_IMP_TASK_NOT_AVAILABLE");
                        return super.onTaskNotAvailable(systemCode, error);
                    }

                    @Override
                    public boolean openH5(CoralAD ad, String url) {
                        LogUtil.d("CoralDownload", "跳转h5----------openH5");
                        reportEvent("SH_CMT_IMP_H5");
                        return super.openH5(ad, url);
                    }

                    // Reports the impression to both reporters but does not notify the listener.
                    @Override
                    public boolean onAdShow(@Nullable CoralAD coralAD) {
                        LogUtil.d("CoralDownload", "广告已显示----------onAdShow");
                        reportEvent("SH_CMT_IMP_SHOW");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAdShow  是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_SHOW.getValue());
                        LogUtil.print("onAdShow");
                        return false;
                    }

                    @Override
                    public boolean onAdClicked(@Nullable CoralAD coralAD) {
                        LogUtil.d("CoralDownload", "广告被点击----------onAdClicked");
                        reportEvent("SH_CMT_IMP_CLICK");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAdClicked 是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_CLICK.getValue());
                        LogUtil.print("onAdClicked");
                        if (listener != null) listener.onAdClicked();
                        return false;
                    }

                    // Reports the download start and hands the SDK's DownloadProcess to the
                    // listener. The start event is counted here; onAppDownloading only notifies
                    // the listener.
                    @Override
                    public boolean download(DownloadProcess process) {
                        LogUtil.d("CoralDownload", "非广点通的App下载被点击触发----------download");
                        reportEvent("SH_CMT_IMP_DOWNLOAD_START");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "download 是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_START.getValue());
                        LogUtil.print("download");
                        if (listener != null) listener.onDownloadRequested(process);
                        return false;
                    }

                    @Override
                    public boolean onAppDownloading(@Nullable CoralAD coralAD, @Nullable String manager) {
                        LogUtil.d("CoralDownload", "App开始下载----------onAppDownloading");
                        LogUtil.print("onAppDownloading");
                        if (listener != null) {
                            // onAdClicked is sent again here, so a listener that counts clicks sees
                            // both the click and the download start.
                            listener.onAdClicked();
                            listener.onDownloading();
                        }
                        return false;
                    }

                    @Override
                    public boolean onAppDownloaded(@Nullable CoralAD coralAD, @Nullable String manager, @Nullable String channelID) {
                        LogUtil.d("CoralDownload", "App下载完成----------onAppDownloaded");
                        reportEvent("SH_CMT_IMP_DOWNLOAD_SUCCESS");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAppDownloaded 是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_SUCCESS.getValue());
                        LogUtil.print("onAppDownloaded");
                        // channelID reaches the listener as its path argument and can be null,
                        // since the SDK marks it @Nullable.
                        if (listener != null) listener.onDownloaded(channelID);
                        return false;
                    }

                    @Override
                    public boolean onAppInstalled(@Nullable CoralAD coralAD, @Nullable String manager, @Nullable String channelID) {
                        LogUtil.d("CoralDownload", "App已安装----------onAppInstalled");
                        LogUtil.d("CoralDownload"," getPackageId ="+adInfo.getPackageName()+"\n getName="+adInfo.getTitle()+"\n getDescription="+adInfo.getDescription());
                        LogUtil.print("onAppInstalled");
                        // The entry recorded here feeds the hasPackage check that onAdLoaded makes
                        // on later loads with retry set. When the SDK names an ad, the entry is
                        // built from that ad's title, package name and description.
                        CoralPackageManager.getInstance().addPackage(coralAD == null ? adInfo
                                : new AdPackageInfo(coralAD.getTitle(), coralAD.getPackageName(), coralAD.getDescription()));
                        reportEvent("SH_CMT_IMP_INSTALL_FINISH");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAppInstalled 是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_INSTALL_FINISH.getValue());

                        if (listener != null) listener.onInstalled();
                        return false;
                    }

                    @Override
                    public boolean onAppActivated(CoralAD coralAD, String activationLogUrl, String manager) {
                        LogUtil.d("CoralDownload", "App已打开激活----------onAppActivated");
                        reportEvent("SH_CMT_IMP_ACTIVATION");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAppActivated 是否是我的页面 "+pageType, AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_ACTIVATION.getValue());
                        LogUtil.print("onAppActivated");
                        if (listener != null) listener.onActivated();
                        return false;
                    }

                    // An SDK failure ends the sequence at once. Unlike an empty list, it never
                    // re-requests, whatever requestCount is.
                    @Override
                    public void onAdFailed(ADError error) {
                        super.onAdFailed(error);
                        LogUtil.d("CoralDownload", "广告拉取失败----------onAdFailed");
                        LogUtil.print("onAdFailed -> " + error.description);
                        reportEvent("SH_CMT_IMP_FAIL");
                        AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAdFailed", AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_FAIL.getValue());

                        if (listener != null) listener.onFailed();
                    }

                    // There are three outcomes. A non-empty list delivers one random ad, or
                    // re-requests if retry is set and the ad is already recorded. An empty or null
                    // list re-requests. Reaching the cap in either re-request case sends onFailed.
                    @Override
                    public void onAdLoaded(List<CoralAD> adList) {

                        LogUtil.d("CoralDownload", "广告拉取成功----------onAdLoaded -- adList.siz="+(adList == null ? 0 : adList.size()));
                        // A null list is treated like an empty one and takes the retry branch
                        // below.
                        if (adList != null && adList.size() > 0) {
                            // With no listener, no ad is picked or checked against recorded
                            // packages, and only the success event is reported.
                            if (listener != null) {
                                try {
                                    // Picks one index uniformly from 0 to size-1. A list of 4 ads,
                                    // for example, yields index 0, 1, 2 or 3, wrapped in an
                                    // immutable one-element list.
                                    List<CoralAD> picked = Collections.singletonList(adList.get(new Random().nextInt(adList.size())));
                                    if (picked != null && picked.size() != 0) {
                                        //判断有没有安装过
                                        if (CoralPackageManager.getInstance().hasPackage(picked.get(0).getPackageName(), picked.get(0).getTitle(), picked.get(0).getDescription())
                                                && retry) {
                                            // The repeat is reported before the cap is checked.
                                            // Repeats are checked only when retry is true, so with
                                            // retry false a recorded app is delivered like any
                                            // other.
                                            reportEvent("SH_CMT_IMP_REPEAT");
                                            // 最多重新请求到第三次
                                            if (requestCount <= 2) {
                                                // Trace: the first pick is recorded at requestCount
                                                // 1, so it re-requests and the count becomes 2. If
                                                // that pick is recorded too, it re-requests again
                                                // and the count becomes 3. A third recorded pick
                                                // finds 3 > 2 and fails. Returning here skips the
                                                // success event for this list.
                                                request(1, retry);
                                                return;
                                            }
                                            // Hitting the cap here sends onFailed without a
                                            // REQUEST_SUC or LISTFAIL event; only the repeat
                                            // events mark these requests.
                                            if (listener != null) listener.onFailed();
                                            return;
                                        }
                                        // adInfo is updated only for a pick that passed the
                                        // recorded check, or any pick when retry is false, so
                                        // onAppInstalled's fallback names the ad last delivered.
                                        adInfo.setTitle(picked.get(0).getTitle());
                                        adInfo.setPackageName(picked.get(0).getPackageName());
                                        adInfo.setDescription(picked.get(0).getDescription());

                                        LogUtil.d("CoralDownload", "广告拉取成功----------保存数据到当前内存中 --getPackageId =" + adInfo.getPackageName() + "\n getName=" + adInfo.getTitle() + "\n getDescription=" + adInfo.getDescription());
                                    }
                                    listener.onAdsLoaded(picked);
                                } catch (Exception e) {
                                    // Any exception during the pick, the recorded check or
                                    // delivery falls back to the first ad of the list, and adInfo
                                    // keeps whatever it held at that point. An exception thrown by
                                    // the listener's own onAdsLoaded also lands here, so that
                                    // method can be called a second time.
                                    listener.onAdsLoaded(Collections.singletonList(adList.get(0)));
                                }

                            }
                            // Reported for every non-empty list that neither re-requested nor hit
                            // the repeat cap, with or without a listener.
                            reportEvent("SH_CMT_IMP_REQUEST_SUC");

                        } else {
                            // Empty and null lists retry whatever the retry flag is and whether or
                            // not a listener is set.
                            reportEvent("SH_CMT_IMP_LIST_NULL");

                            // Same cap as the repeat branch: requests 1 and 2 re-request, and
                            // request 3 gives up. For example, loadAds(5, false) with three empty
                            // answers makes requests for 5, 1 and 1 ads, then fails.
                            if (requestCount <= 2) {
                                request(1, retry);
                                return;
                            }
                            if (listener != null) listener.onFailed();
                            // Only this final empty-list failure reports LISTFAIL to
                            // AdReportManager. The empty answers before it reported only LIST_NULL
                            // through reportEvent.
                            AdReportManager.INSTANCE.report("1", System.currentTimeMillis(), "CPD_SH", "onAdLoaded list", AdReportManager.EventType.EVENT_TYPE_SH_CMT_IMP_LISTFAIL.getValue());

                        }
                    }

                });
    }

    /**
     * Single-ad request.
     */
    public void loadAd(boolean retry) {
        // Runs a full loadAds sequence, so it also resets requestCount.
        loadAds(1, retry);
    }

    /**
     * Returns this so the call can be chained before loadAds. Replacing the listener during a load
     * sends the remaining callbacks of loads in flight to the new listener.
     */
    public CoralDownload setListener(DownloadCallback listener) {
        this.listener = listener;
        return this;
    }
}
