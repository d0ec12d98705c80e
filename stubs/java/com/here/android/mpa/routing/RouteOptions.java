/* Stand-in for the HERE SDK class com.here.android.mpa.routing.RouteOptions, written from the app's callers.
 * The stand-in's routes are straight legs, so only the transport mode changes a route (its speed). */
package com.here.android.mpa.routing;

/**
 * Only BICYCLE changes anything, dropping CoreRouter's speed from 50 to 15 km/h; TRUCK routes like
 * CAR, and the truck limits are only stored.
 */
public class RouteOptions {
    public enum TransportMode { CAR, TRUCK, BICYCLE }

    public enum Type { FASTEST, SHORTEST }

    public enum TruckRestrictionsMode { NO_VIOLATIONS, PENALIZE_VIOLATIONS }

    private TransportMode transportMode = TransportMode.CAR;
    private Type routeType = Type.FASTEST;
    private TruckRestrictionsMode truckRestrictionsMode = TruckRestrictionsMode.NO_VIOLATIONS;
    private boolean highwaysAllowed = true;
    private int routeCount = 1;
    private float truckLength, truckHeight, truckWidth, truckLimitedWeight;
    private int truckTrailersCount;

    public RouteOptions setTransportMode(TransportMode mode) {
        transportMode = mode;
        return this;
    }

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public RouteOptions setRouteType(Type type) {
        routeType = type;
        return this;
    }

    public RouteOptions setHighwaysAllowed(boolean allowed) {
        highwaysAllowed = allowed;
        return this;
    }

    public RouteOptions setRouteCount(int count) {
        routeCount = count;
        return this;
    }

    public RouteOptions setTruckRestrictionsMode(TruckRestrictionsMode mode) {
        truckRestrictionsMode = mode;
        return this;
    }

    public RouteOptions setTruckLength(float length) {
        truckLength = length;
        return this;
    }

    public RouteOptions setTruckHeight(float height) {
        truckHeight = height;
        return this;
    }

    public RouteOptions setTruckWidth(float width) {
        truckWidth = width;
        return this;
    }

    public RouteOptions setTruckLimitedWeight(float weight) {
        truckLimitedWeight = weight;
        return this;
    }

    public RouteOptions setTruckTrailersCount(int count) {
        truckTrailersCount = count;
        return this;
    }
}
