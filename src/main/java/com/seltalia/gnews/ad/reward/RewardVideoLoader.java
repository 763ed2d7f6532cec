/*
 * Loads and shows one rewarded video at a time through the mediation SDK, passes the ad's
 * lifecycle on to the caller's AdCallback and reports each stage. requestRewardVideo stores the
 * request's parameters on the shared instance. It then loads at once if the SDK config is ready,
 * or registers configCallback to load once it is. After the video is cached it is shown with
 * adListener. The listener copies the winning network's details on show, reports clicks, and on
 * close builds the map for TaskManager.claimReward and clears the callback. All state sits on one
 * instance, so each new request overwrites the fields of the one before.
 */
package com.seltalia.gnews.ad.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.ad.AdManager;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.HighTaskManager;
import com.seltalia.gnews.manager.TaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.utils.LogUtil;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RewardVideoLoader {

    /**
     * Builds the claim payload sent on close, with keys that depend on the carrier type. For
     * example, "HOMEWATER" with waterCoin 50 gives carrierType, adtype, adsource and waterCoin=50.
     * "CHALLENGE_TURN" or "CHALLENGE_CARD" adds turntableKey instead, and any other type gets only
     * the three base keys.
     */
    private HashMap<String, Object> buildReportMap(String actionArea , String adSource , String turntableKey , int waterCoin){
        HashMap<String, Object> map = new HashMap<>();
        map.put("carrierType" , actionArea);
        map.put("adtype" , "VEDIO");
        map.put("adsource" , adSource);
        // A null key becomes an empty string, so challenge types never put a null turntableKey
        // into the map.
        if(turntableKey == null){
            turntableKey = "";
        }
        switch (actionArea){
            case "HOMEWATER" :
                map.put("waterCoin" , waterCoin);
                break;
            case "CHALLENGE_TURN" :
            case "CHALLENGE_CARD" :
                map.put("turntableKey" , turntableKey);
            default:
                break;
        }
        return map;
    }

    private static final String TAG = "d";

    /**
     * Created on the first getInstance call and kept in the static field from then on.
     */
    private static RewardVideoLoader instance;
    /**
     * Held weakly so the loader does not keep the activity alive; get() can return null once the
     * activity is gone, which the cached and show callbacks check before using it.
     */
    private WeakReference<Activity> activityRef;
    private AdCallback callback;
    private String carrierType = "";
    /**
     * adCode, ecpm and adSource are filled in onRewardedAdShow and reused by later click, close
     * and error reports; until the next show replaces them they keep the values of the last shown
     * ad, even across requests.
     */
    private String adCode = "";
    private String ecpm = "";
    private String adSource = "";
    private String taskId;
    private int waterCoin;
    private String turntableKey ="";

    /**
     * Replaced on every loadRewardAd; the listeners always read whichever ad was created last.
     */
    private GMRewardAd rewardAd;

    private RewardVideoLoader() {
    }

    public static RewardVideoLoader getInstance() {
        if (instance == null) {
            instance = new RewardVideoLoader();
        }
        return instance;
    }

    /**
     * Each call replaces the callback and fields of any earlier request that is still loading or
     * showing, so events from that earlier ad then go to the new caller.
     */
    public void requestRewardVideo(final Activity activity, AdCallback callback,  String carrierType, int waterCoin, String taskId, String turntableKey) {
        // true：加载广告  false：不加载广告
        boolean loadGromoreVedio = TrayStore.getInstance().getBoolean("GROMORE_LOAD_VEDIO",true);
        // Loading is on when the flag was never stored. When it is off, the caller gets onFail
        // at once and the fields from the earlier request stay untouched.
        if (!loadGromoreVedio){
            LogUtil.debug(TAG, "激励视频  不加载广告 load");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        this.carrierType = carrierType;
        this.callback = callback;
        activityRef = new WeakReference<>(activity);
        this.waterCoin =waterCoin;
        this.taskId =taskId;
        this.turntableKey =turntableKey;
        //每次请求重置首次点击标记
        awaitingRewardClick = true;
        // When the config is not ready, nothing loads now; the SDK later calls configCallback,
        // which does the load.
        if (GMMediationAdSdk.configLoadSuccess()) { //config配置已经加载成功
            loadRewardAd(AdConfigManager.INSTANCE.getVideoAdId(), 1);
        } else { //config配置没有加载成功，监听config加载
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Loads with the current video slot id and orientation 1, using the fields of whichever
     * request was stored last.
     */
    private final  GMSettingConfigCallback configCallback = () -> loadRewardAd(AdConfigManager.INSTANCE.getVideoAdId(), 1);


    /**
     * Creates a fresh GMRewardAd for the slot, reports the request and starts loading; the ad is
     * shown from onRewardVideoCached, not onRewardVideoAdLoad, so it plays only after it is cached
     * locally.
     */
    private void loadRewardAd(final String adSlotId, int orientation) {
        rewardAd = new GMRewardAd(activityRef.get(), adSlotId);
        // Reported before loadAd with empty ad fields, because no network has won yet.
        AdReportManager.INSTANCE.reportEvent("6","GROMORE", "2","", adSlotId, "", "", "","", System.currentTimeMillis(),carrierType, "");

        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true) //广告视频播放是否静音
                .setVolume(0)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) // 优量汇 配置
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) // 百度 配置
                .setRewardName("金币") //激励奖励名称
                .setRewardAmount(0) //激励奖励数量
                .setUserID(UserManager.getInstance().getUserId())//用户id
                .setUseSurfaceView(true)
                .setOrientation(orientation)//期望视频的播放方向
                .build();

        rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
            }

            /**
             * 激励视频缓存到本地的回调，缓存后展示广告
             */
            @Override
            public void onRewardVideoCached() {

                LogUtil.debug(TAG,"InMoneyVideoNoPre应用内激励视频广告--> 4、onRewardVideoCached");
                // The ad and the activity must both still exist to show; if the activity was
                // collected the caller gets onFail instead.
                if (rewardAd != null && activityRef.get() != null) {
                    AdReportManager.INSTANCE.reportEvent("0","GROMORE", "2","", adSlotId, "", "", "", "",System.currentTimeMillis(),carrierType, "");
                    // The listener is set before showing so that onRewardedAdShow and all later
                    // events reach adListener.
                    rewardAd.setRewardAdListener(adListener);
                    rewardAd.showRewardAd(activityRef.get());
                } else {
                    LogUtil.error(TAG," onRewardVideoCached  onError  ");
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            /**
             * 广告数据请求失败回调
             */
            @Override
            public void onRewardVideoLoadFail(AdError errorInfo) {
                if (rewardAd != null) {
                    // The report carries the SDK's error code and message.
                    AdReportManager.INSTANCE.reportEvent("1","GROMORE", "2","", adSlotId, "", "", String.valueOf(errorInfo.code),errorInfo.message ,System.currentTimeMillis(), carrierType,  "");
                }
                LogUtil.error(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onError  " + errorInfo.code + errorInfo.message);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    // 只在本次请求的第一次点击时额外上报一次
    private boolean awaitingRewardClick = true;

    /**
     * One listener instance serves every ad this loader shows and reads the loader's current
     * fields, so events are matched to the latest request.
     */
    private final GMRewardedAdListener adListener = new GMRewardedAdListener() {
        // Only forwards onReward; the coin claim itself happens in onRewardedAdClosed.
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            if (callback != null) {
                callback.onReward();
            }
        }

        // Every click is reported once. The first click since the last requestRewardVideo also
        // sends one extra report before the flag turns off, so three clicks give four reports.
        @Override
        public void onRewardClick() {
            LogUtil.debug(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onRewardClick");
            if (rewardAd != null) {
                AdReportManager.INSTANCE.reportEvent("2","GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm,String.valueOf(adSource),"","",System.currentTimeMillis(),carrierType,  "");
            }
            if (awaitingRewardClick) {
                if (rewardAd != null) {
                    AdReportManager.INSTANCE.reportEvent("4", "GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm, String.valueOf(adSource), "", "", System.currentTimeMillis(), carrierType, "");
                }
                awaitingRewardClick = false;
            }
        }

        @Override
        public void onSkippedVideo() {

        }

        // Reports the close and builds the claim map, passing taskId as the key argument. For
        // challenge types that map's turntableKey starts as taskId or "", and is then replaced by
        // the stored turntableKey when that is non-empty.
        @Override
        public void onRewardedAdClosed() {
            LogUtil.debug(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdClosed   nowAdcode=" + adCode);
            if (rewardAd != null) {
                AdReportManager.INSTANCE.reportEvent("5", "GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm, String.valueOf(adSource), "", "", System.currentTimeMillis(), carrierType, "");
            }

            HashMap<String, Object> reportMap=buildReportMap(carrierType,"GROMORE",taskId,waterCoin);
            if(rewardAd!=null){
                // getShowEcpm can be null, in which case no network name is added.
                if(rewardAd.getShowEcpm()!=null){
                    reportMap.put("gromoreAdsource",rewardAd.getShowEcpm().getAdNetworkPlatformName());
                }
                reportMap.put("ecpmId",AppConfig.ecpmId);
                if(!TextUtils.isEmpty(turntableKey)){
                    reportMap.put("turntableKey",turntableKey);
                }
            }
            // activityRef.get() may be null here if the activity was collected.
            TaskManager.getInstance().claimReward(activityRef.get(),reportMap);
            if (callback != null) {
                callback.onClose();
            }
            // The callback is cleared after onClose, so later events from the same ad do not
            // reach this caller again.
            callback = null;
        }

        @Override
        public void onVideoComplete() {
            LogUtil.debug(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            LogUtil.error(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onVideoError");
            if (rewardAd != null) {
                // This event carries no AdError, so a fixed code and message are sent in its
                // place.
                AdReportManager.INSTANCE.reportEvent("7","GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm, String.valueOf(adSource), "999998", "onVideoError", System.currentTimeMillis(), carrierType, "");
            }
            // The callback stays set here, so a later close can still deliver onClose after this
            // onFail.
            if (callback != null) {
                callback.onFail();
            }

        }

        // Tells the caller first, then copies the winning network's id, pre-ecpm and platform name
        // into the fields. The same map goes to both TaskManager reports, and the next ad is
        // preloaded.
        @Override
        public void onRewardedAdShow() {
            if (callback != null) {
                callback.onShow();
            }
            if (rewardAd != null) {
                HighTaskManager.getInstanceLazy().showHighTint();

                // With no show info, the three fields keep their earlier values and the reports
                // below reuse them.
                if (rewardAd.getShowEcpm() != null) {
                    adCode = rewardAd.getShowEcpm().getAdNetworkRitId();
                    ecpm = rewardAd.getShowEcpm().getPreEcpm();
                    adSource = rewardAd.getShowEcpm().getAdNetworkPlatformName();
                }

                HashMap<String,Object> objectHashMap = new HashMap<>();
                objectHashMap.put("adcode",adCode);
                objectHashMap.put("ecpm",ecpm);
                objectHashMap.put("adSource",adSource);
                objectHashMap.put("carrierType",carrierType);
                objectHashMap.put("adType","2");
                objectHashMap.put("adid",AdConfigManager.INSTANCE.getVideoAdId());
                objectHashMap.put("isAddCoin",true);

                TaskManager.getInstance().reportAdShow(objectHashMap);
                TaskManager.getInstance().reportNewUserTaskAd(objectHashMap);
                AdReportManager.INSTANCE.reportEvent("3", "GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm, adSource + "", "", "", System.currentTimeMillis(), carrierType, "");
            }


            LogUtil.debug(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdShow");
            //预加载下次激励广告
            if(activityRef.get()!=null) {
                LogUtil.debug(TAG, "InMoneyVideoNoPre应用内激励视频广告->onFullVideoAdShow  触发预加载下次广告");
                AdManager.Companion.getInstance().preload(activityRef.get(), true );
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError errorInfo) {
            LogUtil.error(TAG,"InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdShowFail  msg=" + errorInfo.message);
            // A show failure is reported, and the caller is told through onFail.
            if (rewardAd != null) {
                // Unlike onVideoError, this report carries the SDK's code and message plus a
                // trailing tag naming the event.
                AdReportManager.INSTANCE.reportEvent("7", "GROMORE", "2", adCode, AdConfigManager.INSTANCE.getVideoAdId(), ecpm, String.valueOf(adSource), String.valueOf(errorInfo.code), errorInfo.message, System.currentTimeMillis(), carrierType, "onRewardedAdShowFail");
            }
            if (callback != null) {
                callback.onFail();
            }
        }
    };
}
