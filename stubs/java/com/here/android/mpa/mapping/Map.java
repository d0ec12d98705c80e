/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.Map, written from the app's callers.
 * Holds the map's state (centre, zoom, tilt, orientation, scheme, traffic, fleet features, map objects);
 * projection is plain Web Mercator on the fragment's view, nothing is drawn. While traffic info is visible,
 * the traffic events of the run can be tapped: the system property "here.traffic" names a JSON file holding
 * an array [{"lat": 52.1, "lon": 5.1, "text": "...", "streets": ["..."], "from": ["..."], "to": ["..."]}]. */
package com.here.android.mpa.mapping;

import android.content.res.Resources;
import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.StandIn;
import com.here.android.mpa.common.ViewObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Keeps centre, zoom, orientation and tilt in plain fields and changes them only through
 * setCenter, which then queues a transform notification. projectToPixel, pan and zoomTo convert
 * between coordinates and pixels with x, y and lat against the fragment view's size. On a tap,
 * MapGesture calls objectsAt, which tests markers and, while traffic is visible, the file's events
 * by their distance in pixels.
 */
public class Map {
    public static final class Scheme {
        public static final String NORMAL_DAY = "normal.day";
        public static final String CARNAV_TRAFFIC_DAY = "carnav.traffic.day";
        public static final String CARNAV_TRAFFIC_NIGHT = "carnav.traffic.night";
    }

    public enum Animation { NONE, BOW, LINEAR }

    public enum FleetFeature { TRUCK_RESTRICTIONS }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    public static class PixelResult {
        private final PointF result;

        PixelResult(PointF result) {
            this.result = result;
        }

        public PointF getResult() {
            return result;
        }
    }

    private static final double MAX_ZOOM = 20;
    private final AndroidXMapFragment fragment;
    private GeoCoordinate center = new GeoCoordinate(0, 0);
    private double zoomLevel = 10;
    private float tilt;
    private float orientation;
    private String mapScheme = Scheme.NORMAL_DAY;
    private boolean trafficInfoVisible;
    private EnumSet<FleetFeature> fleetFeatures = EnumSet.noneOf(FleetFeature.class);
    private final MapTrafficLayer trafficLayer = new MapTrafficLayer();
    private final List<MapObject> mapObjects = new ArrayList<>();
    private final List<OnTransformListener> transformListeners = new ArrayList<>();
    private boolean transformPending;

    Map(AndroidXMapFragment fragment) {
        this.fragment = fragment;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    /**
     * The animation argument is ignored in this stub, so every change takes effect at once; the
     * HERE SDK animates BOW and LINEAR moves.
     */
    public void setCenter(GeoCoordinate coordinate, Animation animation) {
        setCenter(coordinate, animation, -1, -1, -1);
    }

    /** A negative zoom level, orientation or tilt keeps the current value. */
    public void setCenter(GeoCoordinate coordinate, Animation animation, double zoomLevel, float orientation, float tilt) {
        if (coordinate != null && coordinate.isValid()) {
            center = new GeoCoordinate(coordinate);
        }
        if (zoomLevel >= 0) {
            this.zoomLevel = Math.min(zoomLevel, MAX_ZOOM);
        }
        if (orientation >= 0) {
            this.orientation = orientation % 360;
        }
        if (tilt >= 0) {
            this.tilt = tilt;
        }
        transformed();
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        setCenter(null, Animation.NONE, Math.max(0, zoomLevel), -1, -1);
    }

    public void setTilt(float tilt) {
        setCenter(null, Animation.NONE, -1, -1, Math.max(0, tilt));
    }

    /** Centres on the box and takes the largest zoom level at which it fits in the view. */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        GeoCoordinate tl = box.getTopLeft(), br = box.getBottomRight();
        double w = Math.abs(x(br) - x(tl)), h = Math.abs(y(br) - y(tl));
        double zoom = Math.min(Math.log(viewWidth() / 256.0 / Math.max(w, 1e-9)),
                Math.log(viewHeight() / 256.0 / Math.max(h, 1e-9))) / Math.log(2);
        GeoCoordinate middle = new GeoCoordinate(lat((y(tl) + y(br)) / 2), (x(tl) + x(br)) / 2 * 360 - 180);
        setCenter(middle, animation, Math.max(0, Math.min(zoom, MAX_ZOOM)), orientation, -1);
    }

    public void setMapScheme(String scheme) {
        mapScheme = scheme;
    }

    public void setTrafficInfoVisible(boolean visible) {
        trafficInfoVisible = visible;
    }

    public boolean isTrafficInfoVisible() {
        return trafficInfoVisible;
    }

    public MapTrafficLayer getMapTrafficLayer() {
        return trafficLayer;
    }

    public EnumSet<FleetFeature> getFleetFeaturesVisible() {
        return EnumSet.copyOf(fleetFeatures);
    }

    public void setFleetFeaturesVisible(EnumSet<FleetFeature> features) {
        fleetFeatures = EnumSet.noneOf(FleetFeature.class);
        fleetFeatures.addAll(features);
    }

    public boolean addMapObject(MapObject object) {
        if (object == null || mapObjects.contains(object)) {
            return false;
        }
        return mapObjects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return object != null && mapObjects.remove(object);
    }

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null && !transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    public void removeTransformListener(OnTransformListener listener) {
        transformListeners.remove(listener);
    }

    /** Screen pixel of the coordinate in the map view. */
    public PixelResult projectToPixel(GeoCoordinate coordinate) {
        // Tilt and orientation are not used in this projection, unlike the HERE SDK, whose pixel
        // positions follow a rotated or tilted map.
        double world = 256 * Math.pow(2, zoomLevel);
        return new PixelResult(new PointF((float) (viewWidth() / 2 + (x(coordinate) - x(center)) * world),
                (float) (viewHeight() / 2 + (y(coordinate) - y(center)) * world)));
    }

    /** Moves the centre with a drag of the view by dx, dy pixels. */
    void pan(float dx, float dy) {
        double world = 256 * Math.pow(2, zoomLevel);
        double lon = (x(center) - dx / world) * 360 - 180;
        setCenter(new GeoCoordinate(lat(y(center) - dy / world), ((lon + 540) % 360) - 180), Animation.NONE);
    }

    /** The visible markers within reach of a tap at the point. */
    List<ViewObject> objectsAt(PointF point) {
        float reach = 24 * Resources.getSystem().getDisplayMetrics().density;
        List<ViewObject> hit = new ArrayList<>();
        for (MapObject object : mapObjects) {
            // Only visible markers with a coordinate can be selected here; other map objects never
            // are.
            if (object instanceof MapMarker && object.isVisible() && ((MapMarker) object).getCoordinate() != null) {
                PointF p = projectToPixel(((MapMarker) object).getCoordinate()).getResult();
                if (Math.hypot(p.x - point.x, p.y - point.y) <= reach) {
                    hit.add(object);
                }
            }
        }
        for (TrafficEvent event : trafficInfoVisible ? trafficEvents() : new ArrayList<TrafficEvent>()) {
            PointF p = projectToPixel(event.getPosition()).getResult();
            if (Math.hypot(p.x - point.x, p.y - point.y) <= reach) {
                hit.add(new TrafficEventObject(event));
            }
        }
        return hit;
    }

    /** The events of the file named by "here.traffic"; none without it. */
    private static List<TrafficEvent> trafficEvents() {
        List<TrafficEvent> events = new ArrayList<>();
        String path = System.getProperty("here.traffic");
        if (path == null || !new File(path).isFile()) {
            return events;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                events.add(new TrafficEvent(new GeoCoordinate(o.getDouble("lat"), o.getDouble("lon")), o.optString("text"),
                        strings(o.optJSONArray("streets")), strings(o.optJSONArray("from")), strings(o.optJSONArray("to"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bad traffic file " + path, e);
        }
        return events;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Reports a change of the view to the transform listeners once the current work is done. */
    private void transformed() {
        // Several changes made before the posted task runs give one start and end pair per
        // listener, sent after the change rather than around an animation as in the HERE SDK.
        if (transformPending) {
            return;
        }
        transformPending = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                transformPending = false;
                List<OnTransformListener> listeners = new ArrayList<>(transformListeners);
                for (OnTransformListener l : listeners) {
                    l.onMapTransformStart();
                }
                for (OnTransformListener l : listeners) {
                    l.onMapTransformEnd(new MapState());
                }
            }
        }, 0);
    }

    private int viewWidth() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Web Mercator x in 0..1 */
    private static double x(GeoCoordinate c) {
        return (c.getLongitude() + 180) / 360;
    }

    /** Web Mercator y in 0..1, growing southwards */
    private static double y(GeoCoordinate c) {
        double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, c.getLatitude())));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
