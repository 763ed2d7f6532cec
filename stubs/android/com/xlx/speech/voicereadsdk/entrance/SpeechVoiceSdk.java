// Stand-in for the closed xlx voice-read ad SDK (com.xlx.speech): SDK entry. The misspelt
// getAdManger is the name the app calls.
package com.xlx.speech.voicereadsdk.entrance;

import android.content.Context;

import com.xlx.speech.voicereadsdk.bean.VoiceConfig;

public class SpeechVoiceSdk {

    private static final VoiceAdManager MANAGER = new VoiceAdManager();

    public static void init(Context context, VoiceConfig config) {
    }

    public static VoiceAdManager getAdManger() {
        return MANAGER;
    }
}
