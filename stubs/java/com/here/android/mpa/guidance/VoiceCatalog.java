/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.VoiceCatalog, written from the app's callers.
 * No network and no voices: the catalog "downloads" with no packages in it. */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.StandIn;

import java.util.ArrayList;
import java.util.List;

public class VoiceCatalog {
    public enum Error { NONE, NOT_FOUND }

    public interface OnDownloadDoneListener {
        void onDownloadDone(Error error);
    }

    private static final VoiceCatalog INSTANCE = new VoiceCatalog();

    public static VoiceCatalog getInstance() {
        return INSTANCE;
    }

    public List<VoicePackage> getCatalogList() {
        return new ArrayList<>();
    }

    public boolean downloadCatalog(OnDownloadDoneListener listener) {
        done(listener, Error.NONE);
        return true;
    }

    /** No package id is in the empty catalog. */
    public boolean downloadVoice(long id, OnDownloadDoneListener listener) {
        done(listener, Error.NOT_FOUND);
        return true;
    }

    public boolean isLocalVoiceSkin(long id) {
        return false;
    }

    public VoiceSkin getLocalVoiceSkin(long id) {
        return null;
    }

    private static void done(final OnDownloadDoneListener listener, final Error error) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadDone(error);
            }
        }, 0);
    }
}
