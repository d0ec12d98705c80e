/* Stand-in for the HERE SDK class com.here.android.mpa.common.MapEngine, written from the app's callers. */
package com.here.android.mpa.common;

import android.content.Context;

public class MapEngine {
    private static final MapEngine INSTANCE = new MapEngine();
    private Context context;

    public static MapEngine getInstance() {
        return INSTANCE;
    }

    /** Initialises with the application context and reports the result on the main looper. */
    public void init(ApplicationContext appContext, final OnEngineInitListener listener) {
        if (appContext != null && appContext.context != null) {
            context = appContext.context.getApplicationContext();
        }
        final OnEngineInitListener.Error error = context != null
                ? OnEngineInitListener.Error.NONE : OnEngineInitListener.Error.MISSING_APP_CONTEXT;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onEngineInitializationCompleted(error);
            }
        }, 0);
    }

    static Context context() {
        return INSTANCE.context;
    }
}
