/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.VoiceSkin, written from the app's callers
 * (the stand-in's voice catalog holds no voices, so none is ever made). */
package com.here.android.mpa.guidance;

public class VoiceSkin {
    VoiceSkin() {
    }
}
