/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.TruckRestrictionNotification, written from the
 * app's callers. A plain value; the stand-in creates none. */
package com.here.android.mpa.guidance;

public class TruckRestrictionNotification {
    private final boolean onRoute;

    public TruckRestrictionNotification(boolean onRoute) {
        this.onRoute = onRoute;
    }

    public boolean isOnRoute() {
        return onRoute;
    }
}
