// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): load events.
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdLoadListener {
    void onAdLoadSuccess(float rewardAmount, int mediaExtra, int rewardType);

    void onAdLoadError(int errorCode, String message);
}
