/* Stand-in for the HERE SDK class com.here.android.mpa.common.PositioningManager, written from the app's callers.
 * Positions come from the device (android.location.LocationManager, GPS then network), or from the route
 * that NavigationManager walks while navigation runs. */
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PositioningManager {
    public enum LocationMethod { GPS, NETWORK, GPS_NETWORK }

    public enum LocationStatus { AVAILABLE, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod locationMethod, GeoPosition geoPosition, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod locationMethod, LocationStatus locationStatus);
    }

    private static final PositioningManager INSTANCE = new PositioningManager();
    private final StandIn.Listeners<OnPositionChangedListener> listeners = new StandIn.Listeners<>();
    private LocationMethod method;
    private GeoPosition position;
    private LocationStatus status;
    private boolean walking;
    private RoadElement roadElement;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!walking) {
                position = toPosition(location);
                checkStatus();
                for (OnPositionChangedListener l : listeners.get()) {
                    l.onPositionUpdated(method, position, false);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            checkStatus();
        }

        @Override
        public void onProviderDisabled(String provider) {
            checkStatus();
        }
    };

    public static PositioningManager getInstance() {
        return INSTANCE;
    }

    /** Takes the device's last known location and asks for its updates on the main looper. */
    public boolean start(LocationMethod locationMethod) {
        LocationManager lm = locationManager();
        if (lm == null) {
            return false;
        }
        stop();
        method = locationMethod;
        GeoPosition known = lastKnown(lm);
        if (known != null && !walking) {
            position = known;
        }
        for (String provider : providers(locationMethod)) {
            try {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, 1000, 0, deviceListener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no location permission: this provider gives no updates
            }
        }
        checkStatus();
        return true;
    }

    public void stop() {
        LocationManager lm = locationManager();
        if (lm != null && method != null) {
            lm.removeUpdates(deviceListener);
        }
        method = null;
    }

    public GeoPosition getPosition() {
        return getLastKnownPosition();
    }

    /** The latest position; one with an invalid coordinate while none is known. */
    public GeoPosition getLastKnownPosition() {
        if (position == null) {
            LocationManager lm = locationManager();
            position = lm == null ? null : lastKnown(lm);
        }
        return position != null ? position : new GeoPosition(new GeoCoordinate(Double.NaN, Double.NaN));
    }

    public LocationStatus getLocationStatus(LocationMethod locationMethod) {
        if (walking) {
            return LocationStatus.AVAILABLE;
        }
        LocationManager lm = locationManager();
        boolean enabled = false;
        for (String provider : providers(locationMethod)) {
            enabled |= lm != null && lm.getAllProviders().contains(provider) && lm.isProviderEnabled(provider);
        }
        if (!enabled) {
            return LocationStatus.OUT_OF_SERVICE;
        }
        return method != null && position != null ? LocationStatus.AVAILABLE : LocationStatus.TEMPORARILY_UNAVAILABLE;
    }

    /** The road under the walked position while navigation runs; null otherwise (no road data). */
    public RoadElement getRoadElement() {
        // Unlike the HERE SDK, which gives the road element under the current matched position,
        // this stub gives one only while NavigationManager reports a walked position, and device
        // fixes never carry a road.
        return walking ? roadElement : null;
    }

    public boolean addListener(WeakReference<OnPositionChangedListener> listener) {
        listeners.add(listener);
        return true;
    }

    public void removeListener(OnPositionChangedListener listener) {
        listeners.remove(listener);
    }

    /** Stand-in only: NavigationManager reports the walked position (null when the walk ends). */
    public void setWalkedPosition(GeoPosition walked, RoadElement road) {
        walking = walked != null;
        roadElement = road;
        if (walked != null) {
            position = walked;
            for (OnPositionChangedListener l : listeners.get()) {
                l.onPositionUpdated(LocationMethod.GPS, walked, true);
            }
        }
        checkStatus();
    }

    private void checkStatus() {
        LocationMethod m = method != null ? method : LocationMethod.GPS_NETWORK;
        LocationStatus now = getLocationStatus(m);
        if (now != status) {
            status = now;
            for (OnPositionChangedListener l : listeners.get()) {
                l.onPositionFixChanged(m, now);
            }
        }
    }

    private static LocationManager locationManager() {
        Context context = MapEngine.context();
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationMethod locationMethod) {
        List<String> list = new ArrayList<>();
        if (locationMethod != LocationMethod.NETWORK) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        if (locationMethod != LocationMethod.GPS) {
            list.add(LocationManager.NETWORK_PROVIDER);
        }
        return list;
    }

    private static GeoPosition lastKnown(LocationManager lm) {
        for (String provider : providers(LocationMethod.GPS_NETWORK)) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return toPosition(location);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        return null;
    }

    private static GeoPosition toPosition(Location location) {
        return new GeoPosition(new GeoCoordinate(location.getLatitude(), location.getLongitude()),
                location.hasSpeed() ? location.getSpeed() : 0);
    }
}
