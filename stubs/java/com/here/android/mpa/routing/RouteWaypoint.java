/* Stand-in for the HERE SDK class com.here.android.mpa.routing.RouteWaypoint, written from the app's callers. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {
    private final GeoCoordinate position;

    public RouteWaypoint(GeoCoordinate position) {
        this.position = position;
    }

    public GeoCoordinate getOriginalPosition() {
        return position;
    }

    /** The stand-in has no road network to move the waypoint onto, so this is the given position. */
    public GeoCoordinate getNavigablePosition() {
        return position;
    }
}
