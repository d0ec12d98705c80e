/* Stand-in for the HERE SDK class com.here.android.mpa.routing.DynamicPenalty, written from the app's callers. */
package com.here.android.mpa.routing;

public class DynamicPenalty {
    private Route.TrafficPenaltyMode trafficPenaltyMode = Route.TrafficPenaltyMode.OPTIMAL;

    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
        trafficPenaltyMode = mode;
    }
}
