/*
 * Keeps one full-screen interstitial ad from the mediation SDK loaded and shows it on request,
 * reporting each load, show, click, close and failure to AdReportManager and TaskManager. preload
 * decides from loadState and the last load and preload times whether to start a request; if the
 * SDK config is not ready yet, it waits for configCallback. loadAd builds the slot and moves
 * loadState from 1 to 2, or back to 0 on failure. show stores the caller's callback and reward
 * context, then either plays the ready ad through fullAdListener or fails at once. fullAdListener
 * turns playback events into reports, a reward claim on close and a chained preload after a show.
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

public class GromoreInterstitialAd {
    private static final String TAG = "c";

    /**
     * Callback from the last show call. A later successful load also calls its onShow, and it is
     * set to null after a close.
     */
    private AdCallback listener;//全局的监听事件
    private static GromoreInterstitialAd instance;
    private String adId;
    private WeakReference<Activity> activityRef;//建议使用弱引用Acivitiyd对象
    private GMInterstitialFullAd fullAd;//全屏广告实例
    /**
     * True until the first click of a shown ad sends the one-time event "4". It is reset to true
     * on every load and every successful show attempt.
     */
    private boolean clickReported = true;
    private String carrierType= "";
    private int waterCoin;
    private String extraKey;

    /**
     * Network code, eCPM and platform of the ad now playing, captured in onInterstitialFullShow.
     * They keep their previous values when the SDK returns no eCPM info.
     */
    private String showAdCode="";
    private String showEcpm="";
    private String showAdSource ="";

    /**
     * Copies of the show values, taken after a show while the activity is alive. Click, close,
     * video-error and show-failure reports read these.
     */
    private String preAdCode="";
    private String preEcpm="";
    private String preAdSource="";

    private String turntableKey = null;//转盘/卡片挑战的key
    private int loadState = 0;//标记广告加载状态 0 未加载 1加载中  2加载结束
    //是否是预加载
    private boolean isPreLoad=false;

    private long lastLoadTime = 0;//最后加载成功的时间
    private long lastPreloadTime = 0;//最后请求的预加载时间

    private String getAdSlotId() {
        return AdConfigManager.INSTANCE.getFullScreenAdId();
    }

    /**
     * Lazily created single instance, so load state, timers and the current callback are shared by
     * every caller.
     */
    public static GromoreInterstitialAd getInstance() {
        if (instance == null) {
            instance = new GromoreInterstitialAd();
        }
        return instance;
    }


    /**
     * Starts a request only when nothing is loaded, when the last successful load is over 50
     * minutes old, or when a request has been pending for over a minute. Example: loadState 2 with
     * a load 10 minutes ago does nothing, while the same state 55 minutes after that load starts a
     * new request. isPreLoad is kept for the load callbacks.
     */
    public void preload(Activity activity ,boolean isPreLoad ) {
        this.isPreLoad=isPreLoad;
        //判断是否允许加载
        boolean isCanAdLoad = TrayStore.getInstance().getBoolean("GROMORE_LOAD_FULL", true);
        // With loading switched off, loadState is forced to 0, so show fails immediately.
        if (!isCanAdLoad) {
            loadState = 0;
            LogUtil.debug(TAG, "全屏视频  不加载广告 load");
            return;
        }


        activityRef = new WeakReference<>(activity);
        boolean loadExpired = TimeUtils.isExpired(lastLoadTime, 50);
        boolean preloadExpired = TimeUtils.isExpired(lastPreloadTime, 1);
        LogUtil.debug(TAG, "gromore应用内网赚全屏广告-> 1、进入预加载  isPreLoad[为true是预加载调用]=" + isPreLoad);
        //1、是初始化状态  2、当前广告已加载完成，但已经超过50分钟 3、上次进入预预加载队列时间超过了1分钟且当前广告正在加载中
        if (loadState == 0 || (lastLoadTime > 0 && loadExpired) || (lastPreloadTime > 0 && (preloadExpired && loadState==1))) {
            // A collected activity returns before loadState or lastPreloadTime change, so a later
            // call can retry.
            if (activityRef.get() == null) {
                return;
            }
            lastPreloadTime = System.currentTimeMillis();
            loadState = 1;
            LogUtil.debug(TAG, "gromore应用内网赚全屏广告-> 2、执行预加载去了=" + loadState);
            // Without SDK config, configCallback runs loadAd once config arrives. loadState is
            // already 1, so show meanwhile fails as still loading.
            if (GMMediationAdSdk.configLoadSuccess()) {
                loadAd();
            } else {
                //主动请求配置
                GMMediationAdSdk.registerConfigCallback(configCallback);
            }
        }
    }


    private void loadAd() {
        // Every load reads the slot id again and sends event "6" first. It then replaces the
        // previous ad object with a new one.
        adId = getAdSlotId();
        clickReported = true;
        AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "6", "", adId, "", "",System.currentTimeMillis(), carrierType, "", "", "");

        fullAd = new GMInterstitialFullAd(activityRef.get(), adId);


        //2.构建广告请求参数AdSlot,具体参数含义参考文档
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setImageAdSize(600, 600) //根据广告平台选择的尺寸，传入同比例尺寸
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId()) //用户id,必传参数
                .setOrientation(1)    //必填参数，期望视频的播放方向：GMAdConstant.HORIZONTAL 或 GMAdConstant.VERTICAL
                .build();
        fullAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                AdReportManager.INSTANCE.reportLoadResult("4",1, "", "");
                // State 2 together with lastLoadTime makes the ad usable by show for 50 minutes.
                loadState = 2;
                LogUtil.debug(TAG, "gromore应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoAdLoad  ");
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "0", "", adId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
                //记录最后加载时间
                lastLoadTime = System.currentTimeMillis();
                // Notifies whoever last called show; after a close the listener is null and
                // nothing is called.
                if (listener!=null){
                    listener.onShow();
                }
            }

            @Override
            public void onInterstitialFullCached() {
                //视频已经缓存回调

            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                AdReportManager.INSTANCE.reportLoadResult("4",0, String.valueOf(adError.code),adError.message);
                LogUtil.error(TAG, "gromore应用内网赚全屏广告--> 3、onFullVideoLoadFail  onError  " + adError.code + adError.message + "isPreLoad[为true是预加载调用]=" + isPreLoad);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "1", "", adId, "", "", System.currentTimeMillis(), carrierType, "onFullVideoLoadFail", String.valueOf(adError.code), adError.message);
                // Back to 0 so the next preload or show can start a fresh request.
                loadState = 0;
                //广告加载失败，进行相应的处理
                if (!isPreLoad){
                    if (listener != null) {
                        listener.onFail();
                    }

                }
                isPreLoad=false;
            }
        });
    }

    /**
     * 展示全屏广告
     *
     * @param activity
     * @param listener
     */
    public void show(Activity activity,  AdCallback listener,
                     String carrierType, int waterCoin, String extraKey,String turntableKey) {
        // Kept in fields because the playback callbacks read them later for reports and the reward
        // claim.
        this.carrierType = carrierType;
        this.waterCoin = waterCoin;
        this.extraKey = extraKey;
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.turntableKey = turntableKey;

        if (loadState == 0) {
            LogUtil.error(TAG, "gromore应用内网赚全屏广告-> showFullAd  isLoadSuccess=" + loadState);
            if (listener != null) {
                listener.onFail();
            }
            return;
        }

        //超时失效
        boolean preloadExpired = TimeUtils.isExpired(lastPreloadTime, 1);
        // A request pending under 1 minute fails here and keeps loading. One pending over 1 minute
        // is treated as stuck: it falls through to the else branch, fails and is reported as "7".
        if ( (loadState == 1 && !preloadExpired)) {
            LogUtil.error(TAG, "gromore应用内网赚全屏广告-> 请求未超过1分钟且上一个广告还在异步加载中  isLoadSuccess=" + loadState+"   isPreingOversped="+preloadExpired);
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        boolean loadExpired = TimeUtils.isExpired(lastLoadTime, 50);
        // Shows only when the load finished under 50 minutes ago, the SDK reports ready and the
        // activity is alive. Any other case, for example state 2 loaded 51 minutes ago, goes to
        // the failure report using the pre* values.
        if (loadState==2 && !loadExpired  && fullAd != null && fullAd.isReady() && activityRef.get()!=null) {
            //展示广告
            clickReported=true;
            LogUtil.debug(TAG, "gromore应用内网赚全屏广告--> 4、展示广告LoadSuccess="+loadState+" isReady="+fullAd.isReady()+" activity="+activityRef.get()+"");
            // The listener is attached before showAd so playback callbacks reach fullAdListener.
            fullAd.setAdInterstitialFullListener(fullAdListener);
            fullAd.showAd(activityRef.get());

        } else {
            LogUtil.error(TAG, "gromore应用内网赚全屏广告--> 5、展示广告时失败了，广告可能超时45分钟 onError ");
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", preAdCode, adId, preEcpm,String.valueOf(preAdSource), System.currentTimeMillis(), carrierType, "LoadSuccess="+loadState+" isOversped="+loadExpired+"", "999995", "showFail");
            //广告加载失败，进行相应的处理
            if (listener != null) {
                listener.onFail();
            }
        }

        // Runs after every attempt that gets here, shown or not, so the ad is not reused.
        loadState=0;

    }


    /**
     * Every report in this class uses channel "1".
     */
    private String reportChannel(){
        return "1";
    }


    /**
     * Registered by preload only while the SDK config is missing; it runs the deferred request.
     */
    private final GMSettingConfigCallback configCallback= () -> {
        //GM Bidding和代码位都加载成功
        loadAd();
    };

    private  final GMInterstitialFullAdListener fullAdListener = new GMInterstitialFullAdListener() {
        @Override
        public void onInterstitialFullShow() {//视频开始播放
            if(fullAd!=null){
                HighTaskManager.getInstanceLazy().showHighTint();
                // Without eCPM info, the values from the previous show are reported again.
                if(fullAd.getShowEcpm()!=null){
                    showAdCode = fullAd.getShowEcpm().getAdNetworkRitId();
                    showEcpm = fullAd.getShowEcpm().getPreEcpm();
                    showAdSource = fullAd.getShowEcpm().getAdNetworkPlatformName();
                }



                // Parameters for the accumulated-show and new-user task reports, always with
                // adType "4" and isAddCoin true.
                HashMap<String, Object> params = new HashMap<>();
                params.put("adcode", showAdCode);
                params.put("ecpm", showEcpm);
                params.put("adSource", showAdSource);
                params.put("adType", "4");
                params.put("adid", adId);
                params.put("isAddCoin", true);
                params.put("carrierType", carrierType);
                //上报——累计加数
                TaskManager.getInstance().reportAdShow(params);
                //上报——新人任务广告
                TaskManager.getInstance().reportNewUserTaskAd(params);
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "3", showAdCode, adId, showEcpm,String.valueOf(showAdSource), System.currentTimeMillis(), carrierType, "", "", "");

            }

            LogUtil.debug(TAG, "gromore应用内网赚全屏广告->onInterstitialFullShow");
            // Only with the activity alive are the show values copied into pre* and the next ad
            // requested from AdManager with the preload flag true.
            if (activityRef.get()!=null) {

                preAdCode=showAdCode;
                preAdSource=showAdSource;
                preEcpm=showEcpm;

                LogUtil.debug(TAG, "gromore应用内网赚全屏广告-> onInterstitialFullShow  触发预加载下次广告");
                AdManager.Companion.getInstance().preload(activityRef.get(),true);

            }
        }

        @Override
        public void onInterstitialFullShowFail(@NonNull AdError adError) {
            // Clears the state so this ad is not reused; this report uses the show* values, not
            // pre*.
            loadState=0;
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", showAdCode, adId, showEcpm,String.valueOf(showAdSource), System.currentTimeMillis(), carrierType, "onInterstitialFullShowFail", String.valueOf(adError.code), adError.message);

            LogUtil.error(TAG, "gromore应用内网赚全屏广告->onInterstitialFullShowFail");
            if (listener != null) {
                listener.onFail();
            }

        }

        @Override
        public void onInterstitialFullClick() {
            LogUtil.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdClick");
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "2", preAdCode, adId,preEcpm,String.valueOf(preAdSource), System.currentTimeMillis(),carrierType, "", "", "");
            // Event "2" is sent on every click, event "4" only on the first click since the last
            // load or show.
            if(clickReported){
                AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "4", preAdCode, adId,preEcpm,String.valueOf(preAdSource), System.currentTimeMillis(),carrierType, "", "", "");
                clickReported=false;
            }

        }

        @Override
        public void onVideoComplete() {
            LogUtil.debug(TAG, "onVideoComplete");
        }


        @Override
        public void onInterstitialFullClosed() {
            LogUtil.debug(TAG, "gromore应用内网赚全屏广告->onInterstitialFullClosed preAdcode="+preAdCode);
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "5", preAdCode, adId,preEcpm,String.valueOf(preAdSource),System.currentTimeMillis(),carrierType, "", "", "");
            // A close triggers the reward claim. A non-empty turntableKey from show replaces the
            // key that buildReportParams took from extraKey.
            HashMap<String, Object> params = buildReportParams(carrierType, "GROMORE", extraKey, waterCoin);
            if (fullAd != null) {
                if(fullAd.getShowEcpm()!=null){
                    params.put("gromoreAdsource", fullAd.getShowEcpm().getAdNetworkPlatformName());
                }
                params.put("ecpmId", AppConfig.ecpmId);
            }
            if (turntableKey != null&&!"".equals(turntableKey)) {
                params.put("turntableKey", turntableKey);
            }
            // The activity is passed as it stands and may be null if it has been collected.
            TaskManager.getInstance().claimReward(activityRef.get(), params);
            if (listener != null) {
                listener.onClose();
            }
            // Cleared so later load callbacks do not reach this caller.
            listener = null;

        }

        @Override
        public void onSkippedVideo() {
            LogUtil.debug(TAG, "onSkippedVideo");
        }


        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {

        }


        @Override
        public void onVideoError() {
            // Resets the state and reports the error, but the caller's listener is not notified.
            loadState=0;
            AdReportManager.INSTANCE.reportAdEvent(reportChannel(), "7", preAdCode, adId, preEcpm,String.valueOf(preAdSource), System.currentTimeMillis(), carrierType, "onVideoError", "999999", "onVideoError");

            LogUtil.debug(TAG, "gromore应用内网赚全屏广告->onVideoError");
        }

        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem) {
            // The caller learns of the reward here; the claim itself happens on close.
            if (listener != null) {
                listener.onReward();
            }
        }
    };

    /**
     * Every carrier gets carrierType, adtype and adsource; only three carrier types add a key. A
     * null extraKey becomes "", so the challenge types store an empty key. A null carrierType
     * makes the switch throw NullPointerException.
     */
    private HashMap<String, Object> buildReportParams(String carrierType, String adSource, String extraKey, int waterCoin) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("carrierType", carrierType);
        params.put("adtype", "VEDIO");
        params.put("adsource", adSource);
        if (extraKey == null) {
            extraKey = "";
        }

        // Any carrier type other than these three adds nothing.
        switch (carrierType) {
            case "HOMEWATER": {
                params.put("waterCoin", waterCoin);
                break;
            }
            case "CHALLENGE_TURN": {
                params.put("turntableKey", extraKey);
                break;
            }
            case "CHALLENGE_CARD": {
                params.put("turntableKey", extraKey);
                break;
            }
        }

        return params;
    }

}
