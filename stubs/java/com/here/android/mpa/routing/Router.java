/* Stand-in for the HERE SDK interface com.here.android.mpa.routing.Router, written from the app's callers. */
package com.here.android.mpa.routing;

public interface Router {
    interface Listener<T, E> {
        void onProgress(int percentage);

        void onCalculateRouteFinished(T results, E error);
    }
}
