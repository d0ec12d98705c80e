/* Stand-in for the HERE SDK class com.here.android.mpa.search.Location, written from the app's callers. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class Location {
    private final GeoCoordinate coordinate;
    private final Address address;

    Location(GeoCoordinate coordinate, Address address) {
        this.coordinate = coordinate;
        this.address = address;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public Address getAddress() {
        return address;
    }
}
