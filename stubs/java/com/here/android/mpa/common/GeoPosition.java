/* Stand-in for the HERE SDK class com.here.android.mpa.common.GeoPosition, written from the app's callers. */
package com.here.android.mpa.common;

public class GeoPosition {
    private final GeoCoordinate coordinate;
    private final double speed;

    public GeoPosition(GeoCoordinate coordinate) {
        this(coordinate, 0);
    }

    /** speed in metres per second */
    public GeoPosition(GeoCoordinate coordinate, double speed) {
        this.coordinate = coordinate;
        this.speed = speed;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isValid() {
        return coordinate != null && coordinate.isValid();
    }
}
