/*
 * Keeps one GroMore full-screen interstitial ad preloaded and shows it on demand, reporting each
 * stage through AdReportManager. requestLoad uses loadState, loadTime and preloadTime to decide
 * whether a new load is due. It then either loads at once or waits for the mediation SDK's config
 * callback, and loadAd stores the ad and its price data in shared fields. showAd plays the ad only
 * if it is loaded, fresh, ready and its activity is alive; otherwise it fails the caller, and in
 * every case except a load still in progress it resets loadState to 0. Closing a shown ad calls
 * requestLoad again, and requestLoad must have run once before showAd can succeed.
 */
package com.seltalia.gnews.ad.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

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
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.TaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.utils.LogUtil;
import com.seltalia.gnews.utils.TimeUtils;
import com.seltalia.tanzhi.AdCallback;
import com.seltalia.tanzhi.AdReportManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GroMoreInterstitialManager {
    private static final String tag = "b";
    private String adId;
    private GMInterstitialFullAd fullAd;
    private static GroMoreInterstitialManager instance;
    /**
     * True until the first click after the latest load or show is reported; loadAd and showAd set
     * it back to true, so click event "4" is sent once per ad.
     */
    private boolean clickReported = true;
    private String scene = "";
    /**
     * Network code, price and source are filled on load or show and kept across ads, so a later
     * failure report can carry the previous ad's values.
     */
    private String adCode = "";

    private String ecpm = "";
    private String adSource = "";


    //1 预加载中  2加载成功
    private int loadState = 0;
    //记录加载时间
    private long loadTime = 0;
    /**
     * Weak, so the singleton does not keep a finished activity alive; loadAd and showAd both read
     * it, so requestLoad must set it first.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Start time of the latest load request; with loadState 1 it lets requestLoad restart a load
     * that has stayed pending past its limit.
     */
    private long preloadTime = 0;
    /**
     * Last callback passed to showAd; the listener events and a later load's
     * onInterstitialFullLoad also notify it.
     */
    private AdCallback callback;


    private String loadAdId() {
        return AdConfigManager.INSTANCE.getNewInterstitialAdId();
    }

    /**
     * Creates the instance lazily on first call, and later calls return the same object, so all
     * state here is shared by every caller.
     */
    public static GroMoreInterstitialManager getInstance() {
        if (instance == null) {
            instance = new GroMoreInterstitialManager();
        }
        return instance;
    }

    /**
     * Registered by requestLoad when the SDK config has not loaded yet; runs loadAd once the
     * config arrives.
     */
    private GMSettingConfigCallback configCallback = () -> {
        loadAd();
    };

    private GroMoreInterstitialManager() {
    }

    /**
     * Builds a new ad object for the current adId and the activity in activityRef, and reports
     * event "6" before the request. The result comes back asynchronously through the load
     * callback, which sets loadState to 2 on success or 0 on failure.
     */
    private void loadAd() {
        adId = loadAdId();
        clickReported = true;
        AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "6", "", adId, "", "", System.currentTimeMillis(), scene, "", "", "");
        fullAd = new GMInterstitialFullAd(activityRef.get(), adId);
        GMAdSlotInterstitialFull adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId())
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .build();

        fullAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                //广告物料加载成功的回调，展示广告前一定要保证广告加载成功
                LogUtil.debug(tag, "gromore应用内新插屏半屏广告--> 3、Gromore  新插屏onInterstitialFullAdLoad   fullId=" + adId);
                // Price data is only read when getShowEcpm returns a value; otherwise the fields
                // keep what the previous ad left.
                if (fullAd != null && fullAd.getShowEcpm() != null) {
                    adCode = fullAd.getShowEcpm().getAdNetworkRitId();
                    ecpm = fullAd.getShowEcpm().getPreEcpm();
                    adSource = fullAd.getShowEcpm().getAdNetworkPlatformName();
                }
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "0", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "", "", "");
                loadState = 2;
                loadTime = System.currentTimeMillis();
                // A callback stored by an earlier showAd call also receives onShow here when the
                // load finishes.
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onInterstitialFullCached() {
                // Caching marks the ad loaded and restarts the freshness clock, but leaves the
                // price fields unchanged.
                loadState = 2;
                loadTime = System.currentTimeMillis();
                LogUtil.debug(tag, "gromore应用内新插屏半屏广告--> 3、Gromore  新插屏onFullVideoCached  ");

            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                LogUtil.error(tag, "gromore应用内新插屏半屏广告--> 3、onFullVideoLoadFail  onError  " + adError.code + adError.message);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "1", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "onInterstitialFullLoadFail", String.valueOf(adError.code), adError.message);
                // Back to idle, so the next requestLoad starts a new load right away.
                loadState = 0;

            }
        });
    }

    public void requestLoad(Activity mActivity, String mScene) {
        // When the stored switch is off, nothing loads and the state is cleared, so a later showAd
        // takes its failure branch.
        boolean isOn = TrayStore.getInstance().getBoolean("GROMORE_LOAD_HALF", true);
        if (!isOn) {
            loadState=0;
            LogUtil.debug(tag, "半屏  不加载广告 load");
            return;
        }


        scene = mScene;
        activityRef = new WeakReference<>(mActivity);
        boolean loadExpired = TimeUtils.isExpired(loadTime, 50);
        boolean preloadExpired = TimeUtils.isExpired(preloadTime, 1);
        LogUtil.debug(tag, "gromore应用内新插屏半屏广告-> 1、进入预加载  isLoadSuccess=" + loadState + " isOversped=" + loadExpired + " activity=" + activityRef.get() + " isPreingOversped=" + preloadExpired);

        // Loads when idle, when the last successful load is older than the load limit whatever the
        // state, or when a load has been pending past the preload limit. Example: loadState 2 with
        // a fresh loadTime skips. loadState 1 with a fresh preloadTime also skips, which keeps
        // duplicate requests out.
        if (loadState == 0 || (loadTime > 0 && loadExpired) || (preloadTime > 0 && preloadExpired && loadState == 1)) {
            // Without a live activity the request is dropped and the state is left as it was.
            if (activityRef!=null&&activityRef.get() == null) {
                return;
            }
            preloadTime = System.currentTimeMillis();
            // Marked as loading before the SDK is called, so calls arriving meanwhile do not pass
            // the check above.
            loadState = 1;
            LogUtil.debug(tag, "gromore应用内新插屏半屏广告-> 2、执行预加载去了=" + loadState);
            if (GMMediationAdSdk.configLoadSuccess()) {
                loadAd();
            } else {
                GMMediationAdSdk.registerConfigCallback(configCallback);
            }

        }

    }

    public void showAd(AdCallback mCallback, String mScene) {
        scene = mScene;
        boolean loadExpired = TimeUtils.isExpired(loadTime, 50);
        callback = mCallback;
        // A load still in progress fails the caller without a report event and without resetting
        // loadState.
        if (loadState == 1) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        // All conditions must hold for the ad to play. Any miss goes to the failure branch, which
        // reports event "7" with the state and expiry in its message.
        if (loadState == 2 && !loadExpired && fullAd != null && fullAd.isReady() && activityRef.get() != null && !activityRef.get().isFinishing()) {
            clickReported = true;
            if (callback != null) {
                // onShow fires before showAd, so the same callback may later also get onFail
                // from onInterstitialFullShowFail.
                callback.onShow();
            }
            LogUtil.debug(tag, "gromore应用内新插屏半屏广告--> 4、展示广告LoadSuccess=" + loadState + " isReady=" + fullAd.isReady() + " activity=" + activityRef.get());
            // The listener is attached just before showing, so this ad's show, click and close
            // events reach adListener.
            fullAd.setAdInterstitialFullListener(adListener);
            fullAd.showAd(activityRef.get());
        } else {
            if (fullAd != null) {
                LogUtil.error(tag, "gromore应用内新插屏半屏广告--> 5、展示广告时失败了，广告可能超时45分钟 onError   gmInterstitialFullAd.isReady()=" + fullAd.isReady());
            } else {
                LogUtil.error(tag, "gromore应用内新插屏半屏广告--> 5、展示广告时失败了，广告可能超时45分钟 onError ");
            }

            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "LoadSuccess=" + loadState + " isOversped=" + loadExpired, "999995", "showFail");
            if (callback != null) {
                callback.onFail();
            }
        }
        // Each shown or failed attempt uses up the ad; the state returns to idle so the next
        // requestLoad fetches a new one.
        loadState = 0;
    }

    public void destroy() {
    }

    /**
     * Every report in this class is sent with the same channel value.
     */
    private String reportChannel() {
        return "1";
    }

    private GMInterstitialFullAdListener adListener = new GMInterstitialFullAdListener() {
        @Override
        public void onInterstitialFullShow() {
            if (fullAd != null) {
                //触发展示回调之后，通过getShowEcpm()获取广告ecpm
                if (fullAd.getShowEcpm() != null) {
                    adCode = fullAd.getShowEcpm().getAdNetworkRitId();
                    ecpm = fullAd.getShowEcpm().getPreEcpm();
                    adSource = fullAd.getShowEcpm().getAdNetworkPlatformName();
                }
                // TaskManager receives the price fields as they stand after the update above,
                // which may still be the previous ad's if getShowEcpm returned nothing.
                HashMap<String, Object> map = new HashMap<>();
                map.put("adcode", adCode);
                map.put("ecpm", ecpm);
                map.put("adSource", adSource);
                map.put("adType", "3");
                map.put("adid", adId);
                map.put("isAddCoin", false);
                TaskManager.getInstance().reportAdShow(map);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "3", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "", "", "");
            }
            Log.d(tag, "onInterstitialFullShow");
        }

        @Override
        public void onInterstitialFullShowFail(@NonNull AdError adError) {
            // Reports event "7" with the SDK error code and message; showAd has already reset
            // loadState by this point.
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "onInterstitialFullShowFail", String.valueOf(adError.code), adError.message);
            if (callback != null) {
                callback.onFail();
            }
        }

        @Override
        public void onInterstitialFullClick() {
            Log.d(tag, "onInterstitialFullClick");
            // Event "2" is sent on every click, while event "4" is sent only on the first click
            // since clickReported was last reset.
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "2", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "", "", "");
            if (clickReported) {
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "4", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "", "", "");
                clickReported = false;
            }


        }

        @Override
        public void onInterstitialFullClosed() {
            if (callback != null) {
                callback.onClose();
            }
            Log.d(tag, "onFullVideoAdClosed");
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "5", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "", "", "");
            // Preloads the next ad once this one is closed, so its reports keep this ad's values,
            // but only while the activity is alive.
            if (activityRef.get()==null||activityRef.get().isFinishing()){
                return;
            }
            requestLoad(activityRef.get(),scene);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onSkippedVideo() {
            Log.d(tag, "onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            Log.d(tag, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // Clears the state and reports event "7" but does not notify the callback.
            loadState = 0;
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), scene, "onVideoError", "999999", "onVideoError");
            Log.d(tag, "onVideoError");
        }

        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem) {
        }

        @Override
        public void onAdLeftApplication() {

        }
    };
}
