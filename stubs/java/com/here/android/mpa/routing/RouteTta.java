/* Stand-in for the HERE SDK class com.here.android.mpa.routing.RouteTta, written from the app's callers. */
package com.here.android.mpa.routing;

import java.util.EnumSet;

public class RouteTta {
    public enum Detail { INSUFFICIENT_TRAFFIC_DATA }

    private final int duration;
    private final boolean withTraffic;

    /** duration in seconds; withTraffic: asked with traffic, for which the stand-in has no data */
    public RouteTta(int duration, boolean withTraffic) {
        this.duration = duration;
        this.withTraffic = withTraffic;
    }

    public int getDuration() {
        return duration;
    }

    public EnumSet<Detail> getDetails() {
        return withTraffic ? EnumSet.of(Detail.INSUFFICIENT_TRAFFIC_DATA) : EnumSet.noneOf(Detail.class);
    }
}
