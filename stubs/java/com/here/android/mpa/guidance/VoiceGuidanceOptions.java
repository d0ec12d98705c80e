/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.VoiceGuidanceOptions, written from the app's callers. */
package com.here.android.mpa.guidance;

public class VoiceGuidanceOptions {
    private VoiceSkin voiceSkin;

    VoiceGuidanceOptions() {
    }

    public boolean setVoiceSkin(VoiceSkin skin) {
        voiceSkin = skin;
        return skin != null;
    }
}
