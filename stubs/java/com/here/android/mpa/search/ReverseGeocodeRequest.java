/* Stand-in for the HERE SDK class com.here.android.mpa.search.ReverseGeocodeRequest, written from the app's
 * callers. Answers with the nearest place's location and address (NOT_FOUND without places). */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

public class ReverseGeocodeRequest extends Request<Location> {
    private final GeoCoordinate coordinate;

    public ReverseGeocodeRequest(GeoCoordinate coordinate, ReverseGeocodeMode mode, float bearing) {
        this.coordinate = coordinate;
    }

    @Override
    Location answer() {
        List<Places.Place> places = Places.load();
        Places.sortByDistance(places, coordinate);
        return places.isEmpty() ? null : places.get(0).location;
    }
}
