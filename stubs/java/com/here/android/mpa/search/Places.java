/* Support code of the stand-in for the HERE SDK search (not an SDK class): the place list a run gives.
 * The system property "here.places" names a JSON file holding an array of places:
 *   [{"title": "...", "category": "...", "lat": 52.5, "lon": 13.4, "address": "...",
 *     "street": "...", "houseNumber": "...", "postalCode": "...", "city": "...", "countryCode": "..."}]
 * street to countryCode are optional (reverse geocoding reports them; missing ones are ""). Without the
 * property or the file, the list is empty. The routing stand-in names its roads after these streets. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {
    private Places() {
    }

    static final class Place {
        final String title;
        final String category;
        final Location location;

        Place(String title, String category, Location location) {
            this.title = title;
            this.category = category;
            this.location = location;
        }

        String address() {
            return location.getAddress().getText();
        }
    }

    static List<Place> load() {
        List<Place> places = new ArrayList<>();
        String path = System.getProperty("here.places");
        if (path == null || !new File(path).isFile()) {
            return places;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Address address = new Address(o.optString("address"), o.optString("street"), o.optString("houseNumber"),
                        o.optString("postalCode"), o.optString("city"), o.optString("countryCode"));
                places.add(new Place(o.getString("title"), o.optString("category"),
                        new Location(new GeoCoordinate(o.getDouble("lat"), o.getDouble("lon")), address)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bad place file " + path, e);
        }
        return places;
    }

    /** Places whose title, address or category contains the text (case and spacing ignored). */
    static List<Place> matching(String text) {
        String wanted = normal(text);
        List<Place> found = new ArrayList<>();
        for (Place p : load()) {
            if (normal(p.title + " " + p.address()).contains(wanted) || normal(p.category).contains(wanted)) {
                found.add(p);
            }
        }
        return found;
    }

    /** The street of the place nearest to the coordinate; "" without places. */
    public static String streetNear(GeoCoordinate coordinate) {
        List<Place> places = load();
        sortByDistance(places, coordinate);
        return places.isEmpty() ? "" : places.get(0).location.getAddress().getStreet();
    }

    static void sortByDistance(List<Place> places, final GeoCoordinate center) {
        if (center != null && center.isValid()) {
            Collections.sort(places, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(a.location.getCoordinate().distanceTo(center), b.location.getCoordinate().distanceTo(center));
                }
            });
        }
    }

    static String normal(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
