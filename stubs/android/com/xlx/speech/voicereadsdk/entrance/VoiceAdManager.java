// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): loads and shows the voice red
// envelope ad. A load answers at once on the main thread; a show plays show, reward and close on
// the main thread.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.bean.AdSlot;

public class VoiceAdManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int REWARD_TYPE = 1;

    private boolean loaded;

    public void loadVoiceAd(Activity activity, AdSlot adSlot, final VoiceAdLoadListener listener) {
        MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoadSuccess(0f, 0, REWARD_TYPE);
            }
        });
    }

    public void showVoiceAd(Activity activity, final VoiceAdListener listener) {
        final boolean ready = loaded;
        loaded = false;
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onAdError(-1);
                return;
            }
            listener.onAdShow();
            AdReward reward = listener.getRewardInfo(0f, new AdReward(), REWARD_TYPE);
            Log.i("VoiceAdManager", "reward "
                    + (reward == null ? null : reward.getRewardName() + " x" + reward.getRewardCount()));
            listener.onRewardVerify("standin", 0f, REWARD_TYPE);
            listener.onAdClose();
        });
    }
}
