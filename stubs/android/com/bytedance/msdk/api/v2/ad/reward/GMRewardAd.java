// Stand-in for the closed GroMore SDK (com.bytedance.msdk): a rewarded video. loadAd answers
// "loaded" and "cached" at once on the main thread; showRewardAd plays show, video complete,
// reward and close on the main thread. An ad is shown once.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * Unlike GroMore, no ad is fetched: the slot and activity are ignored, and getShowEcpm reports
 * preEcpm "0". showRewardAd clears ready first, so a repeat without reloading fails with "ad not
 * ready".
 */
public class GMRewardAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private GMRewardedAdListener listener;
    private boolean ready;
    private GMAdEcpmInfo ecpmInfo;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, final GMRewardedAdLoadCallback callback) {
        MAIN.post(() -> {
            if (GMMediationAdSdk.failLoads) {
                if (callback != null) callback.onRewardVideoLoadFail(new AdError(40000, "no ad"));
                return;
            }
            ready = true;
            ecpmInfo = new GMAdEcpmInfo(adUnitId, "0", "standin");
            if (callback != null) {
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        if (!ready || GMMediationAdSdk.failShows) {
            MAIN.post(() -> {
                if (l != null) {
                    l.onRewardedAdShowFail(new AdError(40001, ready ? "show failed" : "ad not ready"));
                }
            });
            return;
        }
        ready = false;
        MAIN.post(() -> {
            if (l == null) {
                return;
            }
            l.onRewardedAdShow();
            l.onVideoComplete();
            l.onRewardVerify(new RewardItem());
            l.onRewardedAdClosed();
        });
    }

    public GMAdEcpmInfo getShowEcpm() {
        return ecpmInfo;
    }
}
