/*
 * Loads and shows one rewarded video ad through the GM mediation SDK, keeping all request and ad
 * state in fields of a single shared instance. preload creates a GMRewardAd and moves loadState
 * from 0 to 1; the load callback then sets it to 2 and stamps loadTime, or sets it back to 0 on
 * failure. showRewardAd depends on that earlier preload: it displays the cached ad only in state 2
 * while the ad is fresh, and otherwise reports onFail. The show listener reports each ad event and
 * asks AdManager to preload the next ad once this one is shown. On close it sends reward
 * parameters to TaskManager.claimReward.
 */
package com.seltalia.gnews.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.seltalia.gnews.ad.AdManager;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.HighTaskManager;
import com.seltalia.gnews.manager.TaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.utils.LogUtil;
import com.seltalia.gnews.utils.TimeUtils;
import com.seltalia.tanzhi.AdCallback;
import com.seltalia.tanzhi.AdReportManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One instance serves every caller, so a second showRewardAd call replaces the callback,
 * carrierType and task keys of the first.
 */
public class GromoreRewardAdManager {
    private static final String TAG = "c";
    private static GromoreRewardAdManager instance;
    /**
     * Weak so the manager does not keep an activity alive; preload and showRewardAd replace it,
     * and its readers get null once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private String carrierType = "";
    /**
     * 激励视频广告对象
     */
    private GMRewardAd rewardAd;

    /**
     * Added to the claim parameters only when non-null and non-empty, and then it overwrites any
     * turntableKey that buildAdParams filled from challengeKey.
     */
    private String turntableKey = null;
    /**
     * 广告id，上报使用
     */
    private String adCode = "";
    /**
     * ecpm,上报使用
     */
    private String ecpm = "";
    /**
     * 广告来源,上报使用
     */
    private String adSource = "";

    /**
     * 保存展示的广告id
     */
    private String preAdCode = "";
    /**
     * 保存展示的广告的ecpm
     */
    private String preEcpm = "";
    /**
     * 保存展示的广告的adsource
     */
    private String preAdSource = "";

    /**
     * 判断当前广告加载状态  0 未加载     1 加载中     2加载成功
     */
    private int loadState = 0; //0 未加载     1 加载中     2加载成功

    /**
     * 保存上一次成功广告的加载时间
     */
    private long loadTime = 0L;

    /**
     * 保存上一次预加载广告的时间
     */
    private long preloadTime = 0L;

    /**
     * 是否是预加载调用:true代表是预加载
     */
    private boolean isPreLoad = false;

    /**
     * 点击只上报一次的标记
     */
    private boolean rewardClickPending = true;

    /**
     * Set by showRewardAd and cleared on close; the load callbacks also use it, and they call
     * onShow when an ad finishes caching, not when it is displayed.
     */
    private AdCallback callback;

    /**
     * Passed to buildAdParams, which sends it as turntableKey for the CHALLENGE_TURN and
     * CHALLENGE_CARD carriers.
     */
    private String challengeKey;   // 挑战任务


    /**
     * Sent in the claim only when carrierType is HOMEWATER.
     */
    private int waterCoin;     // 喝水金额

    private GromoreRewardAdManager() {
    }


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static GromoreRewardAdManager getInstance() {
        if (instance == null) {
            instance = new GromoreRewardAdManager();
        }
        return instance;
    }

    /**
     * @param activity
     * @param callback
     * @param carrierType
     * @param waterCoin   喝水金额
     * @param challengeKey  挑战卡牌任务
     * @param turntableKey  转盘任务
     */
    public void showRewardAd(Activity activity, AdCallback callback, String carrierType, int waterCoin, String challengeKey, String turntableKey) {
        // Stored before any check, so the close handler and later reports use this request's
        // values even when the show fails early.
        this.carrierType = carrierType;
        this.turntableKey = turntableKey;
        this.callback = callback;
        activityRef = new WeakReference<>(activity);
        this.waterCoin = waterCoin;             // 喝水金额
        this.challengeKey = challengeKey;

        // State 0 means nothing is cached or loading, so the call fails at once and does not start
        // a load.
        if (loadState == 0) {
            LogUtil.error(TAG, "gromore应用内激励视频广告-->" + " showRewardAd" + "  isLoadSuccess=" + loadState);
            if (this.callback != null) {
                this.callback.onFail();
            }
            return;
        }

        // Measures the time since the last load started against a threshold of 1, so a load stuck
        // in state 1 can count as abandoned.
        boolean preloadExpired = TimeUtils.isExpired(preloadTime,1);
        // A recent load is still running: fail without resetting loadState, so that load can still
        // finish and reach state 2.
        if (loadState == 1 && !preloadExpired) {
            LogUtil.error(TAG, "gromore应用内激励视频广告-->"
                    + "请求未超过1分钟且上一个广告还在异步加载中" + "  isLoadSuccess=" + loadState + "   isPreingOversped=" + preloadExpired);
            if (this.callback != null) {
                this.callback.onFail();
            }
            return;
        }
        // A cached ad is shown only if less than the threshold of 50 has passed since
        // onRewardVideoCached, the SDK reports it ready, and the activity still exists.
        boolean loadExpired = TimeUtils.isExpired(loadTime,50);
        if (loadState == 2 && !loadExpired && rewardAd != null && rewardAd.isReady() && activityRef.get() != null) {
            // Re-armed so that only the first click of this showing sends the one-time click
            // report.
            rewardClickPending = true;

            // The listener is attached just before showing, so the events of this showing reach
            // rewardAdListener.
            rewardAd.setRewardAdListener(rewardAdListener);
            rewardAd.showRewardAd(activityRef.get());
        } else {
            if (this.callback != null) {
                this.callback.onFail();
            }
            LogUtil.error(TAG, "gromore应用内激励视频广告-->" + " 5、展示广告时失败了，广告可能超时45分钟" + " onError ");
        }
        // Reset in both branches, so an ad is never shown twice and the next show needs a new
        // load. For example, state 1 with an expired preload gives onFail, and the state drops to
        // 0.
        loadState = 0;



    }


    /**
     * 传入activity,准备加载广告  param:isPre:boolean这里传true代表预加载。
     */
    public void preload(Activity activity,boolean isPre) {
        // Read by the load failure callback to decide whether to notify the caller; it is set even
        // when loading is switched off or skipped.
        this.isPreLoad=isPre;
        // A stored flag, true by default, can switch loading off; the state is then forced to 0,
        // so showRewardAd fails fast.
        boolean loadEnabled = TrayStore.getInstance().getBoolean("GROMORE_LOAD_VEDIO", true);
        if (!loadEnabled) {
            loadState = 0;
            LogUtil.debug(TAG, "激励视频  不加载广告 load");
            return;
        }
        boolean loadExpired = TimeUtils.isExpired(loadTime,50);
        boolean preloadExpired = TimeUtils.isExpired(preloadTime,1);

        rewardClickPending = true;

        activityRef = new WeakReference<>(activity);
        LogUtil.debug(TAG, "gromore应用内激励视频广告-> 1、进入预加载  isPreLoad[为true是预加载调用]="+isPre);
        // Starts a load when the state is 0, when a cached ad has passed the age limit, or when a
        // state 1 load has passed its threshold. The >0 guards keep a timestamp that was never set
        // from counting as expired. A fresh cached ad in state 2 leads to no new load.
        if (loadState == 0 || (loadTime >0 && loadExpired) ||(preloadTime >0&&preloadExpired&&loadState==1)) {
            if (activityRef.get() != null) {
                // Stamped before the load begins, so the stuck-load check in showRewardAd measures
                // from this request.
                preloadTime = System.currentTimeMillis();
                loadState = 1;
                LogUtil.debug(TAG, "gromore应用内激励视频广告-> 2、执行预加载去了="+loadState);
                // If the SDK config is not ready yet, configCallback runs the same load once it
                // arrives; loadState is already 1 in the meantime.
                if (GMMediationAdSdk.configLoadSuccess()){
                    loadAd(AdConfigManager.INSTANCE.getVideoAdId(), 1);
                }else {
                    GMMediationAdSdk.registerConfigCallback(configCallback);
                }
            }
        }
    }

    /**
     * Reads the video ad id when the config arrives, not when it is registered.
     */
    private final GMSettingConfigCallback configCallback = () -> loadAd(AdConfigManager.INSTANCE.getVideoAdId(), 1);

    /**
     * Each call replaces rewardAd with a new object, so the listener and showRewardAd always work
     * on the most recent load; it uses the activity that preload stored.
     */
    private void loadAd(String adUnitId,int adOrientation){
        rewardAd = new GMRewardAd(activityRef.get(), adUnitId);
        AdReportManager.INSTANCE.reportEvent("6",
                "GROMORE",
                "2",
                "",
                adUnitId,
                "",
                "",
                "",
                "",
                System.currentTimeMillis(),
                carrierType,
                "");
        // Muted, with a reward amount of 0 on the slot; the payout request is sent by claimReward
        // when the ad closes.
        GMAdSlotRewardVideo rewardVideoAdSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("金币")
                .setRewardAmount(0)
                .setUserID(UserManager.getInstance().getUserId())
                .setUseSurfaceView(true)
                .setOrientation(adOrientation)
                .build();
        rewardAd.loadAd(rewardVideoAdSlot, new GMRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoCached() {
                AdReportManager.INSTANCE.reportLoadResult("2",1,"","");
                LogUtil.debug(TAG, "gromore应用内激励视频广告--> 4、onRewardVideoCached  adUnitId="+adUnitId);
                // These two values are exactly what showRewardAd checks before displaying.
                loadState = 2;
                loadTime = System.currentTimeMillis();
                AdReportManager.INSTANCE.reportEvent("0",
                        "GROMORE",
                        "2",
                        "",
                        adUnitId,
                        "",
                        "",
                        "",
                        "",
                        System.currentTimeMillis(),
                        carrierType,
                        "");
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onRewardVideoAdLoad() {

            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                AdReportManager.INSTANCE.reportLoadResult("2",0,String.valueOf(adError.code),adError.message);
                // Going back to 0 lets the next preload try again at once.
                loadState = 0;
                if(rewardAd!=null){
                    AdReportManager.INSTANCE.reportEvent("1",
                            "GROMORE",
                            "2",
                            "",
                            adUnitId,
                            "",
                            "",
                            String.valueOf(adError.code),
                            adError.message,
                            System.currentTimeMillis(),
                            carrierType,
                            "");
                }

                LogUtil.error(TAG, "onError  " + adError.code + adError.message + "isPreLoad[为true是预加载调用]=" + isPreLoad);
                //不是预加载广告的情况下才有回调
                if (!isPreLoad) {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
                // Cleared after each failure; preload sets it again on its next call.
                isPreLoad = false;
            }
        });
    }


    /**
     * 激励视频展示监听器
     */
    private final GMRewardedAdListener rewardAdListener = new GMRewardedAdListener() {
        // Shown-ad listener shared by all showings; it reads the current rewardAd field at the
        // moment each event fires.
        @Override
        public void onRewardedAdShow() {
            if(rewardAd!=null){
                HighTaskManager.getInstanceLazy().showHighTint();
                // If the SDK gives no show data, adCode, ecpm and adSource keep the values of the
                // previous showing, and the reports carry those.
                if (rewardAd.getShowEcpm() != null) {
                    adCode = rewardAd.getShowEcpm().getAdNetworkRitId();
                    ecpm = rewardAd.getShowEcpm().getPreEcpm();
                    adSource = rewardAd.getShowEcpm().getAdNetworkPlatformName();
                }
                HashMap<String, Object> reportMap = new HashMap<>();
                reportMap.put("adcode", adCode);
                reportMap.put("ecpm", ecpm);
                reportMap.put("adSource", adSource);
                reportMap.put("carrierType", carrierType);
                reportMap.put("adType", "2");
                reportMap.put("adid", AdConfigManager.INSTANCE.getVideoAdId());
                reportMap.put("isAddCoin", true);
                TaskManager.getInstance().reportAdShow(reportMap);
                TaskManager.getInstance().reportNewUserTaskAd(reportMap);

                AdReportManager.INSTANCE.reportEvent("3",
                        "GROMORE",
                        "2",
                        adCode,
                        AdConfigManager.INSTANCE.getVideoAdId(),
                        ecpm,
                        adSource+"",
                        "",
                        "",
                        System.currentTimeMillis(),
                        carrierType,
                        "");
            }
            LogUtil.debug(TAG, "gromore应用内激励视频广告-->onRewardedAdShow");
            // The pre* copies, used by the click, error and close reports, are updated only while
            // the activity still exists; otherwise they keep the previous showing's values.
            if (activityRef.get() != null) {

                preAdCode = adCode;
                preEcpm = ecpm;
                preAdSource = adSource;
                LogUtil.debug(TAG, "gromore应用内激励视频广告->onFullVideoAdShow  触发预加载下次广告");
                // The next ad is requested as soon as this one is shown; if it caches before this
                // ad closes, the current caller still receives onShow.
                AdManager.Companion.getInstance().preload(activityRef.get(),true);
            }
        }

        @Override
        public void onRewardClick() {
            LogUtil.debug(TAG, "gromore应用内激励视频广告-->onRewardClick");

            // Event 2 is sent on every click; event 4 is sent only on the first click of each
            // showing.
            if(rewardAd!=null) {

                AdReportManager.INSTANCE.reportEvent("2",
                        "GROMORE",
                        "2",
                        preAdCode,
                        AdConfigManager.INSTANCE.getVideoAdId(),
                        preEcpm,
                        preAdSource+"",
                        "",
                        "",
                        System.currentTimeMillis(),
                        carrierType,
                        "");
            }
            //每次展示只上报一次
            if (rewardClickPending) {
                if (rewardAd != null) {
                    AdReportManager.INSTANCE.reportEvent("4",
                            "GROMORE",
                            "2",
                            preAdCode,
                            AdConfigManager.INSTANCE.getVideoAdId(),
                            preEcpm,
                            preAdSource+"",
                            "",
                            "",
                            System.currentTimeMillis(),
                            carrierType,
                            "");
                }
                // Stays false until showRewardAd or preload re-arms it.
                rewardClickPending = false;
            }
        }


        //视频播放完毕回调
        @Override
        public void onVideoComplete() {
            LogUtil.debug(TAG, "onVideoComplete");
        }

        // Only notifies the caller; the reward request itself is sent on close.
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            if (callback != null) {
                callback.onReward();
            }
        }



        //视频播放出错回调
        @Override
        public void onVideoError() {
            // A playback error drops the state to 0, so a later show fails until a new load
            // completes.
            loadState = 0;
            LogUtil.error(TAG, "gromore应用内激励视频广告-->onVideoError");
            if(rewardAd!=null){
                AdReportManager.INSTANCE.reportEvent("7",
                        "GROMORE",
                        "2",
                        preAdCode,
                        AdConfigManager.INSTANCE.getVideoAdId(),
                        preEcpm,
                        preAdSource+"",
                        "999998",
                        "onVideoError",
                        System.currentTimeMillis(),
                        carrierType,
                        "");
            }
            if (callback != null) {
                callback.onFail();
            }
        }

        @Override
        public void onSkippedVideo() {
        }

        //广告关闭回调
        @Override
        public void onRewardedAdClosed() {
            LogUtil.debug(TAG, "gromore应用内激励视频广告-->onRewardedAdClosed" + "   preAdcode=" + preAdCode);
            if (rewardAd != null) {
                AdReportManager.INSTANCE.reportEvent("5",
                        "GROMORE",
                        "2",
                        preAdCode,
                        AdConfigManager.INSTANCE.getVideoAdId(),
                        preEcpm,
                        preAdSource+"",
                        "",
                        "",
                        System.currentTimeMillis(),
                        carrierType,
                        "");
            }
            // For example, carrierType CHALLENGE_CARD with challengeKey "k" and turntableKey "t"
            // gives turntableKey "t" in the final parameters.
            HashMap<String, Object> params = buildAdParams(carrierType, "GROMORE", challengeKey, waterCoin);
            if(rewardAd !=null){
                if(rewardAd.getShowEcpm()!=null){
                    params.put("gromoreAdsource", rewardAd.getShowEcpm().getAdNetworkPlatformName());
                }
                params.put("ecpmId", AppConfig.ecpmId);
                if(turntableKey!=null&&!"".equals(turntableKey)){
                    params.put("turntableKey", turntableKey);
                }
            }
            // Called on every close, whether or not onRewardVerify fired, and the activity passed
            // may already be null.
            TaskManager.getInstance().claimReward(activityRef.get(),params);

            if (callback != null) {
                callback.onClose();
            }
            // Cleared after onClose, so a load that finishes later does not notify this caller.
            callback = null;
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            // Unlike the other reports, this one uses the adCode, ecpm and source fields of the
            // current showing rather than the pre* copies.
            loadState = 0;
            LogUtil.error(TAG, "gromore应用内激励视频广告-->onRewardedAdShowFail");
            if(rewardAd !=null){
                AdReportManager.INSTANCE.reportEvent("7",
                        "GROMORE",
                        "2",
                        adCode,
                        AdConfigManager.INSTANCE.getVideoAdId(),
                        ecpm,
                        adSource+"",
                        String.valueOf(adError.code),
                        adError.message,
                        System.currentTimeMillis(),
                        carrierType,
                        "onRewardedAdShowFail");
            }
            if (callback != null) {
                callback.onFail();
            }
        }

    };

    /**
     * Builds the base claim parameters. A null carrierType makes the string switch throw
     * NullPointerException, and any unmatched value adds no extra key.
     */
    private HashMap<String, Object> buildAdParams(String carrierType, String adSource, String challengeKey, int waterCoin) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("carrierType", carrierType); // 哪个广告进来的
        params.put("adtype", "VEDIO"); // 广告样式
        params.put("adsource", adSource); // 广告来源
        // A null key becomes "", so challenge carriers send an empty turntableKey instead of none
        // at all.
        if (challengeKey == null) {
            challengeKey = "";
        }
        // HOMEWATER adds waterCoin, both challenge carriers put challengeKey under turntableKey,
        // and every other carrier sends only the three base keys.
        switch (carrierType) {
            case "HOMEWATER": {
                params.put("waterCoin", waterCoin);
                break;
            }
            case "CHALLENGE_TURN": {
                params.put("turntableKey", challengeKey);
                break;
            }
            case "CHALLENGE_CARD": {
                params.put("turntableKey", challengeKey);
                break;
            }
        }

        return params;
    }
}
