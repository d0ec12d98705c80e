/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapRoute, written from the app's callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

/**
 * Only holds the route and flags; isTrafficEnabled always returns false.
 */
public class MapRoute extends MapObject {
    private final Route route;
    private boolean maneuverNumberVisible;
    private boolean trafficEnabled;

    public MapRoute(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }

    public MapRoute setManeuverNumberVisible(boolean visible) {
        maneuverNumberVisible = visible;
        return this;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }
}
