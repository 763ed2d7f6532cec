// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): show events; the app labels the
// reward through getRewardInfo.
package com.xlx.speech.voicereadsdk.entrance;

import com.xlx.speech.voicereadsdk.bean.AdReward;

public interface VoiceAdListener {
    void onAdShow();

    void onAdError(int errorCode);

    void onAdClose();

    void onRewardVerify(String rewardId, float rewardAmount, int rewardType);

    AdReward getRewardInfo(float rewardAmount, AdReward adReward, int rewardType);
}
