/* Stand-in for the HERE SDK class com.here.android.mpa.routing.RouteResult, written from the app's callers. */
package com.here.android.mpa.routing;

public class RouteResult {
    private final Route route;

    RouteResult(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
