/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.TrafficWarner, written from the app's callers.
 * The stand-in has no traffic events, so a started warner never warns. */
package com.here.android.mpa.guidance;

public class TrafficWarner {
    private static boolean notificationOnRoute = true;
    private boolean initialized;
    private boolean started;

    TrafficWarner() {
    }

    public boolean init() {
        initialized = true;
        return true;
    }

    public boolean start() {
        started = initialized;
        return started;
    }

    /** Whether only events on the route are notified. */
    public static boolean getNotificationOnRoute() {
        return notificationOnRoute;
    }
}
