// Stand-in for the closed GroMore SDK (com.bytedance.msdk): a full-screen interstitial. loadAd
// answers "loaded" and "cached" at once on the main thread; showAd plays show, video complete,
// reward and close on the main thread. An ad is shown once.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * Unlike GroMore, nothing is fetched: the slot and activity are ignored, and getShowEcpm reports
 * preEcpm "0". showAd clears ready first, so showing again without reloading fails with "ad not
 * ready"; events reach the listener set before the call.
 */
public class GMInterstitialFullAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private GMInterstitialFullAdListener listener;
    private boolean ready;
    private GMAdEcpmInfo ecpmInfo;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        MAIN.post(() -> {
            if (GMMediationAdSdk.failLoads) {
                if (callback != null) callback.onInterstitialFullLoadFail(new AdError(40000, "no ad"));
                return;
            }
            ready = true;
            ecpmInfo = new GMAdEcpmInfo(adUnitId, "0", "standin");
            if (callback != null) {
                callback.onInterstitialFullAdLoad();
                callback.onInterstitialFullCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final GMInterstitialFullAdListener l = listener;
        if (!ready || GMMediationAdSdk.failShows) {
            MAIN.post(() -> {
                if (l != null) {
                    l.onInterstitialFullShowFail(new AdError(40001, ready ? "show failed" : "ad not ready"));
                }
            });
            return;
        }
        ready = false;
        MAIN.post(() -> {
            if (l == null) {
                return;
            }
            l.onInterstitialFullShow();
            l.onVideoComplete();
            l.onRewardVerify(new RewardItem());
            l.onInterstitialFullClosed();
        });
    }

    public GMAdEcpmInfo getShowEcpm() {
        return ecpmInfo;
    }
}
