/* Stand-in for the HERE SDK class com.here.android.mpa.prefetcher.MapDataPrefetcher, written from the app's callers.
 * The stand-in's map needs no data, so a fetch completes at once with success. */
package com.here.android.mpa.prefetcher;

import com.here.android.mpa.common.StandIn;
import com.here.android.mpa.routing.Route;

import java.util.ArrayList;
import java.util.List;

public class MapDataPrefetcher {
    public abstract static class Listener {
        public enum PrefetchStatus { PREFETCH_SUCCESS, PREFETCH_FAILURE, PREFETCH_CANCELLED }

        public void onStatus(int requestId, PrefetchStatus status) {
        }

        public void onProgress(int requestId, float percentage) {
        }

        public void onDataSizeEstimated(int requestId, boolean success, long dataSizeKB) {
        }

        public void onCachePurged(boolean success) {
        }
    }

    private static final MapDataPrefetcher INSTANCE = new MapDataPrefetcher();
    private final List<Listener> listeners = new ArrayList<>();
    private int lastRequestId;

    public static MapDataPrefetcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Fetches the data around the route within the radius in metres; returns the request id. */
    public int fetchMapData(Route route, int radius) {
        final int id = ++lastRequestId;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onProgress(id, 100f);
                    l.onStatus(id, Listener.PrefetchStatus.PREFETCH_SUCCESS);
                }
            }
        }, 0);
        return id;
    }
}
