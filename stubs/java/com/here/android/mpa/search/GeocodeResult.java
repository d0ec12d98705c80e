/* Stand-in for the HERE SDK class com.here.android.mpa.search.GeocodeResult, written from the app's callers. */
package com.here.android.mpa.search;

public class GeocodeResult {
    private final Location location;

    GeocodeResult(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
