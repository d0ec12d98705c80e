/* Support code of the stand-in for the HERE SDK (not an SDK class): main-looper posting, great-circle
 * bearing and listener lists held by weak references, shared by the stand-in classes. */
package com.here.android.mpa.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StandIn {
    private StandIn() {
    }

    /** Runs the task on the main looper after the delay, as the SDK delivers its callbacks. */
    public static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Initial great-circle bearing from a to b in degrees, 0 to 360, clockwise from north. */
    public static float bearing(GeoCoordinate a, GeoCoordinate b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Listeners registered through weak references; one entry per listener. */
    public static final class Listeners<T> {
        private final List<WeakReference<T>> refs = new ArrayList<>();

        public void add(WeakReference<T> ref) {
            T listener = ref == null ? null : ref.get();
            if (listener != null && !get().contains(listener)) {
                refs.add(ref);
            }
        }

        public void remove(T listener) {
            for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext(); ) {
                T l = it.next().get();
                if (l == null || l == listener) {
                    it.remove();
                }
            }
        }

        /** A copy of the live listeners, so a callback may add or remove listeners. */
        public List<T> get() {
            List<T> live = new ArrayList<>();
            for (WeakReference<T> ref : refs) {
                T l = ref.get();
                if (l != null) {
                    live.add(l);
                }
            }
            return live;
        }
    }
}
