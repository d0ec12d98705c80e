/* Stand-in for the HERE SDK enum com.here.android.mpa.routing.RoutingError, written from the app's callers. */
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE,
    VIOLATES_OPTIONS,
    /** the plan has fewer than two waypoints */
    INVALID_PARAMETERS,
    /** a waypoint has no valid coordinate, so no route reaches it */
    GRAPH_DISCONNECTED
}
