/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.AudioPlayer, written from the app's callers. */
package com.here.android.mpa.guidance;

public class AudioPlayer {
    private float volume = 1f;

    AudioPlayer() {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
