/* Stand-in for the HERE SDK class com.here.android.mpa.common.RoadElement, written from the app's callers. */
package com.here.android.mpa.common;

import java.util.List;

public class RoadElement {
    private final String roadName;
    private final float speedLimit;
    private final int numberOfLanes;
    private final List<GeoCoordinate> geometry;

    /** speedLimit in metres per second */
    public RoadElement(String roadName, float speedLimit, int numberOfLanes, List<GeoCoordinate> geometry) {
        this.roadName = roadName;
        this.speedLimit = speedLimit;
        this.numberOfLanes = numberOfLanes;
        this.geometry = geometry;
    }

    public String getRoadName() {
        return roadName;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    public int getNumberOfLanes() {
        return numberOfLanes;
    }

    public List<GeoCoordinate> getGeometry() {
        return geometry;
    }
}
