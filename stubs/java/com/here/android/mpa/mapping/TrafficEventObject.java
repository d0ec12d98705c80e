/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.TrafficEventObject, written from the app's callers. */
package com.here.android.mpa.mapping;

public class TrafficEventObject extends MapProxyObject {
    private final TrafficEvent trafficEvent;

    public TrafficEventObject(TrafficEvent trafficEvent) {
        this.trafficEvent = trafficEvent;
    }

    public TrafficEvent getTrafficEvent() {
        return trafficEvent;
    }

    @Override
    public Type getType() {
        return Type.TRAFFIC_EVENT;
    }
}
