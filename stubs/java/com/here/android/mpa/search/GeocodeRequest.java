/* Stand-in for the HERE SDK class com.here.android.mpa.search.GeocodeRequest, written from the app's callers.
 * Finds the places whose title, address or category contains the query, within the search area,
 * nearest first. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeocodeRequest extends Request<List<GeocodeResult>> {
    private final String query;
    private GeoCoordinate center;
    private int radius;

    public GeocodeRequest(String query) {
        this.query = query;
    }

    /** radius in metres around the centre */
    public GeocodeRequest setSearchArea(GeoCoordinate center, int radius) {
        this.center = center;
        this.radius = radius;
        return this;
    }

    @Override
    List<GeocodeResult> answer() {
        List<Places.Place> places = Places.matching(query);
        for (Iterator<Places.Place> it = places.iterator(); center != null && center.isValid() && it.hasNext(); ) {
            if (it.next().location.getCoordinate().distanceTo(center) > radius) {
                it.remove();
            }
        }
        Places.sortByDistance(places, center);
        List<GeocodeResult> results = new ArrayList<>();
        for (Places.Place p : places.subList(0, Math.min(places.size(), collectionSize))) {
            results.add(new GeocodeResult(p.location));
        }
        return results;
    }
}
