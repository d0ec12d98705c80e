/* Stand-in for the HERE SDK class com.here.android.mpa.routing.CoreRouter, written from the app's callers.
 * Calculates one route through the plan's waypoints: roads run north-south and east-west, so from one
 * waypoint to the next the route goes straight along the meridian, turns at the corner and goes along
 * the parallel; great-circle lengths, a fixed speed (50 km/h; 15 km/h by bicycle). No network is used. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.StandIn;

import java.util.ArrayList;
import java.util.List;

public class CoreRouter implements Router {
    public enum Connectivity { DEFAULT, ONLINE, OFFLINE }

    private Connectivity connectivity = Connectivity.DEFAULT;
    private DynamicPenalty dynamicPenalty = new DynamicPenalty();

    public void setConnectivity(Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
        dynamicPenalty = penalty;
    }

    public void calculateRoute(RoutePlan plan, final Router.Listener<List<RouteResult>, RoutingError> listener) {
        List<GeoCoordinate> points = new ArrayList<>();
        RoutingError error = plan.getWaypointCount() < 2 ? RoutingError.INVALID_PARAMETERS : RoutingError.NONE;
        for (int i = 0; i < plan.getWaypointCount(); i++) {
            GeoCoordinate p = plan.getWaypoint(i).getNavigablePosition();
            if ((p == null || !p.isValid()) && error == RoutingError.NONE) {
                error = RoutingError.GRAPH_DISCONNECTED;
            }
            GeoCoordinate last = points.isEmpty() ? null : points.get(points.size() - 1);
            if (error == RoutingError.NONE && last != null && last.getLatitude() != p.getLatitude()
                    && last.getLongitude() != p.getLongitude()) {
                points.add(new GeoCoordinate(p.getLatitude(), last.getLongitude()));
            }
            points.add(p);
        }
        final List<RouteResult> results = new ArrayList<>();
        if (error == RoutingError.NONE) {
            boolean bicycle = plan.getRouteOptions() != null
                    && plan.getRouteOptions().getTransportMode() == RouteOptions.TransportMode.BICYCLE;
            results.add(new RouteResult(new Route(points, (bicycle ? 15 : 50) / 3.6)));
        }
        final RoutingError result = error;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(100);
                listener.onCalculateRouteFinished(results, result);
            }
        }, 0);
    }
}
