/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.TrafficUpdater, written from the app's callers.
 * There is no traffic service: a request with updates enabled completes with no traffic data. */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.StandIn;
import com.here.android.mpa.routing.Route;

public class TrafficUpdater {
    public enum RequestState { DONE, ERROR }

    public interface Listener {
        void onStatusChanged(RequestState requestState);
    }

    public static final class RequestInfo {
        RequestInfo() {
        }
    }

    private static final TrafficUpdater INSTANCE = new TrafficUpdater();
    private boolean enabled;

    public static TrafficUpdater getInstance() {
        return INSTANCE;
    }

    public void enableUpdate(boolean enable) {
        enabled = enable;
    }

    public RequestInfo request(Route route, final Listener listener) {
        final RequestState state = enabled && route != null ? RequestState.DONE : RequestState.ERROR;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(state);
            }
        }, 0);
        return new RequestInfo();
    }
}
