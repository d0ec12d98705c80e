/* Stand-in for the HERE SDK interface com.here.android.mpa.common.OnEngineInitListener, written from the app's callers. */
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error { NONE, MISSING_APP_CONTEXT }

    void onEngineInitializationCompleted(Error error);
}
