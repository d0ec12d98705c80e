/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapMarker, written from the app's callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * Only holds a coordinate and icon; the empty constructor leaves both null.
 */
public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private Image icon;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public MapMarker setIcon(Image icon) {
        this.icon = icon;
        return this;
    }
}
