/* Stand-in for the HERE SDK class com.here.android.mpa.routing.Route, written from the app's callers.
 * Straight legs between the waypoints, lengths by great-circle distance, travel time at a fixed speed. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.StandIn;
import com.here.android.mpa.search.Places;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one maneuver per point with the running distance, and derives length, bounding box and
 * leg times from those points at the fixed speed; serialization writes only the speed and the
 * points.
 */
public class Route {
    public static final int WHOLE_ROUTE = 268435455;

    public enum TrafficPenaltyMode { DISABLED, OPTIMAL }

    public interface SerializationCallback {
        void onSerializationComplete(SerializationResult result);
    }

    public interface DeserializationCallback {
        void onDeserializationComplete(DeserializationResult result);
    }

    public static class SerializationResult {
        public final byte[] data;

        SerializationResult(byte[] data) {
            this.data = data;
        }
    }

    public static class DeserializationResult {
        public final Route route;

        DeserializationResult(Route route) {
            this.route = route;
        }
    }

    private final List<GeoCoordinate> points;
    private final double speed;
    private final List<Maneuver> maneuvers = new ArrayList<>();
    private final int length;

    /** speed in metres per second */
    Route(List<GeoCoordinate> points, double speed) {
        this.points = new ArrayList<>(points);
        this.speed = speed;
        double total = 0;
        int last = points.size() - 1;
        for (int i = 0; i <= last; i++) {
            GeoCoordinate p = points.get(i);
            if (i > 0) {
                total += points.get(i - 1).distanceTo(p);
            }
            Maneuver.Icon icon = i == 0 ? Maneuver.Icon.GO_STRAIGHT : i == last ? Maneuver.Icon.END
                    : Maneuver.turn(StandIn.bearing(points.get(i - 1), p), StandIn.bearing(p, points.get(i + 1)));
            Maneuver.Action action = i == 0 ? Maneuver.Action.NO_ACTION : i == last ? Maneuver.Action.END : Maneuver.Action.JUNCTION;
            maneuvers.add(new Maneuver(p, (int) Math.round(total), icon, action, Places.streetNear(p),
                    i == last ? "" : Places.streetNear(points.get(i + 1))));
        }
        length = (int) Math.round(total);
    }

    /** metres */
    public int getLength() {
        return length;
    }

    public List<Maneuver> getManeuvers() {
        return Collections.unmodifiableList(maneuvers);
    }

    public GeoBoundingBox getBoundingBox() {
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate p : points) {
            north = Math.max(north, p.getLatitude());
            south = Math.min(south, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    /** Travel time of one leg (0 = first) or of WHOLE_ROUTE; the stand-in has no traffic. */
    public RouteTta getTtaExcludingTraffic(int subleg) {
        return tta(subleg, false);
    }

    public RouteTta getTtaIncludingTraffic(int subleg) {
        return tta(subleg, true);
    }

    public RouteTta getTtaUsingDownloadedTraffic(int subleg) {
        return tta(subleg, true);
    }

    private RouteTta tta(int subleg, boolean withTraffic) {
        double metres = length;
        if (subleg != WHOLE_ROUTE) {
            // Legs here run between consecutive points, including the corners CoreRouter adds, so
            // subleg 0 of a route that turns once ends at the corner.
            metres = maneuvers.get(subleg + 1).getDistanceFromStart() - maneuvers.get(subleg).getDistanceFromStart();
        }
        // At 50 km/h, about 13.9 m/s, a 1000 m leg gives 72 s.
        return new RouteTta(speed > 0 ? (int) Math.round(metres / speed) : 0, withTraffic);
    }

    public static void serializeAsync(final Route route, final SerializationCallback callback) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeDouble(route.speed);
            out.writeInt(route.points.size());
            for (GeoCoordinate p : route.points) {
                out.writeDouble(p.getLatitude());
                out.writeDouble(p.getLongitude());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onSerializationComplete(new SerializationResult(bytes.toByteArray()));
            }
        }, 0);
    }

    /** Gives the route back from serializeAsync's data; null for data that is not such a route. */
    public static void deserializeAsync(byte[] data, final DeserializationCallback callback) {
        Route route = null;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            double speed = in.readDouble();
            List<GeoCoordinate> points = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) {
                points.add(new GeoCoordinate(in.readDouble(), in.readDouble()));
            }
            route = new Route(points, speed);
        } catch (IOException | RuntimeException e) {
            // not a serialized route
        }
        final Route result = route;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeserializationComplete(new DeserializationResult(result));
            }
        }, 0);
    }
}
