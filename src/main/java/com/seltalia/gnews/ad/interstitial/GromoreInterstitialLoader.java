/*
 * Loads one full-screen interstitial ad through the mediation SDK, shows it as soon as it is
 * cached, and passes its lifecycle to the caller's AdCallback, to event reports and to
 * TaskManager. loadInterstitial stores the per-request context in fields, then either calls
 * requestAd at once or waits for configCallback until the SDK config has loaded. requestAd builds
 * the slot and loads the ad, the cached callback attaches adListener and shows the ad, and
 * adListener reads the same fields to fill its reports. The single shared instance holds this
 * state, so a new loadInterstitial call replaces the context of any request still running.
 */
package com.seltalia.gnews.ad.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.ad.AdManager;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.HighTaskManager;
import com.seltalia.gnews.manager.TaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.utils.LogUtil;
import com.seltalia.tanzhi.AdCallback;
import com.seltalia.tanzhi.AdReportManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GromoreInterstitialLoader {

    private static final String TAG = "d";
    private String turntableKey = "";//挑战赛转盘的key
    /**
     * Allows one event "4" report per request. loadInterstitial and requestAd set it to true, and
     * the first click sets it to false.
     */
    private boolean clickReported = true;
    private AdCallback adCallback;
    /**
     * get() can return null once the activity has been collected; the preload step on show checks
     * for this before it calls.
     */
    private WeakReference<Activity> activityRef;
    private String carrierType = "";
    private String challengeKey;
    /**
     * adSource, adCode and ecpm are filled from the shown ad's ecpm info in onInterstitialFullShow
     * and reused in the click, close and error reports. They are never cleared, so when that info
     * is null they keep the values from the previous request.
     */
    private String adSource = "";
    private String adCode = "";
    private String ecpm = "";
    /**
     * Read from AdConfigManager inside requestAd, so when the request was deferred it reflects the
     * config at the time the SDK config loaded.
     */
    private String adId;
    private int waterCoin;


    private GMInterstitialFullAd fullAd;


    private static GromoreInterstitialLoader instance = null;

    public static GromoreInterstitialLoader getInstance() {
        if (instance == null) {
            instance = new GromoreInterstitialLoader();
        }
        return instance;
    }

    //配置加载完成后请求广告
    private final GMSettingConfigCallback configCallback = this::requestAd;

    private void requestAd() {
        adId = fetchAdId();
        clickReported = true;
        // Event "6" marks the load request. The later stages report "0" when cached, "1" on load
        // failure, "3" on show, "2" and "4" on click, "5" on close, and "7" on a show or video
        // error.
        AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "6", "", adId, "", "", System.currentTimeMillis(),
                carrierType, "", "", "");

        // A new ad object is created for each request, which replaces the one the listener reads
        // from.
        fullAd = new GMInterstitialFullAd(activityRef.get(), adId);
        // 全屏广告需要设置的广告参数
        GMAdSlotInterstitialFull adSlotFullVideo = new GMAdSlotInterstitialFull.Builder()
                .setImageAdSize(600, 600)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId())//用户唯一标识
                .setOrientation(1) //期望视频的播放方向：1为垂直，2为水平
                .build();

        fullAd.loadAd(adSlotFullVideo, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullCached() {
                LogUtil.debug(TAG, "InMoneyFullNoPre应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoCached  ");
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "0", "", adId, "", "", System.currentTimeMillis(), carrierType,
                        "", "", "");
                //设置展示监听
                fullAd.setAdInterstitialFullListener(adListener);
                //展示广告
                fullAd.showAd(activityRef.get());
            }

            @Override
            public void onInterstitialFullAdLoad() {
            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                LogUtil.error(TAG, "InMoneyFullNoPre应用内网赚全屏广告--> 3、onFullVideoLoadFail  onError  " + adError.code + adError.message);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "1", "", adId, "", "", System.currentTimeMillis(),
                        carrierType, "onFullVideoLoadFail", String.valueOf(adError.code), adError.message);

                // A load failure is reported as event "1" with the SDK code and message, then the
                // caller is told through onFail.
                if (adCallback != null) {
                    adCallback.onFail();
                }
            }
        });
    }

    private String fetchAdId() {
        return AdConfigManager.INSTANCE.getFullScreenAdId();
    }

    private final GMInterstitialFullAdListener adListener = new GMInterstitialFullAdListener() {
        @Override
        public void onAdOpened() {

        }

        @Override
        public void onInterstitialFullShow() {
            if (adCallback != null) {
                adCallback.onShow();
            }

            if (fullAd != null) {
                HighTaskManager.getInstanceLazy().showHighTint();

                // getShowEcpm() is checked once and then called again for each of the three
                // values.
                if (fullAd.getShowEcpm() != null) {
                    adCode = fullAd.getShowEcpm().getAdNetworkRitId();
                    ecpm = fullAd.getShowEcpm().getPreEcpm();
                    adSource = fullAd.getShowEcpm().getAdNetworkPlatformName();
                }

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("adcode", adCode);
                hashMap.put("ecpm", ecpm);
                hashMap.put("adSource", adSource);
                hashMap.put("adType", "4");
                hashMap.put("adid", adId);
                hashMap.put("carrierType", carrierType);
                hashMap.put("isAddCoin", true);

                // The same map, with adType "4" and isAddCoin true, goes to both reportAdShow and
                // reportNewUserTaskAd.
                TaskManager.getInstance().reportAdShow(hashMap);
                TaskManager.getInstance().reportNewUserTaskAd(hashMap);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "3", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(),
                        carrierType, "", "", "");
            }
            LogUtil.debug(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onInterstitialFullShow");
            // The next ad is preloaded when this one shows, not when it closes, and only while the
            // activity can still be reached.
            if (activityRef.get() != null) {
                LogUtil.debug(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onInterstitialFullShow  触发预加载下次广告");
                AdManager.Companion.getInstance().preload(activityRef.get(), true);
            }
        }

        @Override
        public void onInterstitialFullShowFail(@NonNull AdError adError) {
            // A show failure reports event "7" tagged "onInterstitialFullShow" with the SDK code
            // and message. No reward claim or preload follows.
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", adCode, adId,
                    ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "onInterstitialFullShow", String.valueOf(adError.code), adError.message);

            LogUtil.error(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onInterstitialFullShowFail msg=" + adError.message);
            if (adCallback != null) {
                adCallback.onFail();
            }
        }

        @Override
        public void onInterstitialFullClick() {
            LogUtil.debug(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onInterstitialFullClick");
            // Event "2" is reported on every click, while event "4" follows only on the first
            // click, through clickReported.
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "2", adCode, adId,
                    ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");

            if (clickReported) {//多次点击只上报一次点击事件
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "4", adCode, adId,
                        ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");
                clickReported = false;
            }
        }

        @Override
        public void onInterstitialFullClosed() {
            LogUtil.debug(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onInterstitialFullClosed nowAdcode=" + adCode);

            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "5", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(),
                    carrierType, "", "", "");
            // Example: carrierType "HOMEWATER" with waterCoin 20 gives carrierType, adtype
            // "VEDIO", adsource "GROMORE" and waterCoin 20 in the map.
            HashMap<String, Object> report = buildReportExtras(carrierType, "GROMORE", challengeKey, waterCoin);
            if (fullAd != null) {
                if(fullAd.getShowEcpm() != null){
                    report.put("gromoreAdsource",fullAd.getShowEcpm().getAdNetworkPlatformName());
                }
                report.put("ecpmId",AppConfig.ecpmId);
                // Example: for "CHALLENGE_CARD" with challengeKey null and turntableKey "t1",
                // buildReportExtras puts turntableKey "" first, and this line then replaces it
                // with "t1". For other types the key is simply added.
                if (turntableKey != null && !"".equals(turntableKey)) {
                    report.put("turntableKey", turntableKey);
                }
            }

            // The claim is sent on every close, whether or not onRewardVerify fired, and
            // activityRef.get() may be null by this point.
            TaskManager.getInstance().claimReward(activityRef.get(), report);
            if (adCallback != null) {
                adCallback.onClose();
            }

            // Once the callback is cleared, any later callback from this ad finds null and skips
            // the caller.
            adCallback = null;
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onVideoError() {
            // Video errors report event "7" with the fixed code "999999" and, unlike show
            // failures, do not call onFail.
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", adCode, adId,
                    ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "onVideoError", "999999", "onVideoError");
            LogUtil.error(TAG, "InMoneyFullNoPre应用内网赚全屏广告->onVideoError");
        }

        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem) {
            // The reward signal is separate from onClose; a caller may get onClose with no
            // onReward before it.
            if (adCallback != null) {
                adCallback.onReward();
            }
        }

        @Override
        public void onSkippedVideo() {
            LogUtil.debug(TAG, "onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            LogUtil.debug(TAG, "onVideoComplete");
        }
    };

    // 按载体类型补充上报参数：首页水滴带金币数，挑战赛转盘/卡片带转盘key
    private HashMap<String, Object> buildReportExtras(String type, String source, String key, int coin) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("carrierType", type);
        extras.put("adtype", "VEDIO");
        extras.put("adsource", source);
        // A null key becomes "", so the challenge types always get a string turntableKey.
        if (key == null) {
            key = "";
        }
        // A switch on a null String throws NullPointerException, so carrierType has to be non-null
        // by the time the ad closes.
        switch (type) {
            case "HOMEWATER":
                extras.put("waterCoin", coin);
                break;
            case "CHALLENGE_TURN":
            case "CHALLENGE_CARD":
                extras.put("turntableKey", key);
                break;
            default:
                break;
        }
        return extras;
    }

    /**
     * When the "GROMORE_LOAD_FULL" flag is false (it defaults to true), the caller gets onFail
     * at once and no field is changed. The fields are set before requestAd runs because the load
     * and show callbacks read them later. If the SDK config is not loaded yet, the request waits
     * for configCallback.
     */
    public void loadInterstitial(Activity activity, AdCallback adCallback, String carrierType, int waterCoin,
                                 String challengeKey, String turntableKey) {
        boolean loadEnabled = TrayStore.getInstance().getBoolean("GROMORE_LOAD_FULL", true);
        if (!loadEnabled) {
            LogUtil.debug(TAG, "全屏视频  不加载广告 load");
            if (adCallback != null) {
                adCallback.onFail();
            }
            return;
        }
        // Every field the callbacks read is set here on each call, so nothing from an earlier
        // request's context carries over except the ecpm-derived fields.
        this.carrierType = carrierType;
        this.waterCoin = waterCoin;
        this.challengeKey = challengeKey;
        this.activityRef = new WeakReference<>(activity);
        this.adCallback = adCallback;
        this.turntableKey = turntableKey;
        clickReported = true;
        //load config
        if (GMMediationAdSdk.configLoadSuccess()) {
            requestAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Every report in this class is sent with channel "1".
     */
    private String reportChannel() {
        return "1";
    }
}
