package com.belbelor.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;

/**
 * Location listener built around a caller's Context. Fixes are published into StatDef:
 * GPSLAT/GPSLNG, gpsenabled, and timesheetArray slots 7 (latitude) and 8 (longitude), both as
 * strings.
 */
public class GPSTracker extends Service implements LocationListener {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "GPSTracker";
    private static final int NOT_AVAILABLE = 6;
    Criteria criteria = new Criteria();
    // The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    float mSpeed = (float) 0.0;
    private static final int PROVIDER_ALERT = 1;
    private static final int PROVIDER_IN_TOLLERANCE = 2;
    int type_of_position;
    private static final int SERVERTASK_POSITION = 3;
    private static final int SERVERVEHICLE_POSITION = 4;

    Logger logger;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 4; // 4 seconds
    // Declaring a Location Manager
    protected LocationManager locationManager;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for location availability
    boolean canGetLocation = false;

    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    private final Context mContext;


    public boolean isGPSEnabled() {
        return isGPSEnabled;
    }

    public void setGPSEnabled(boolean isGPSEnabled) {
        this.isGPSEnabled = isGPSEnabled;
    }

    /**
     * @param context The context of application.
     */
    public GPSTracker(Context context) {
        this.mContext = context;
        // Construction already registers for updates and reads last-known fixes, so creating an
        // instance starts listening until stopUsingGPS is called.
        getLocation();
    }


    Location locationNetwork;
    Location locationGps;

    /**
     * Method to get the user location.
     *
     * @return the location
     */
    public Location getLocation() {
        // Network is read first and GPS second. When both are enabled and both have a last-known
        // fix, the GPS fix overwrites the network one.
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // getting GPS status


            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Mirrors only the GPS provider; an enabled network provider alone leaves this false.
            StatDef.gpsenabled = isGPSEnabled;

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                // Only ever set to true in this class; a later call with both providers off does
                // not reset it.
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // This check only shows a Toast. The update request below runs either way, and
                    // any exception it throws is caught at the end of this try.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, "GPS Required permission not granted\ncan't start application.", Toast.LENGTH_LONG).show();
                    }
                    // Both providers register this same listener with a 4 s / 10 m threshold, so
                    // fixes from either reach onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        locationNetwork = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        location = locationNetwork;
                        if (location != null) {

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {

                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        locationGps = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        location = locationGps;
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        locationManager.getBestProvider(criteria, true);

        try {
            // When no provider gave a last-known fix, location is null. The resulting exception is
            // caught and none of these fields change.
            mSpeed = location.getSpeed();
            StatDef.GPSLAT = location.getLatitude();
            StatDef.GPSLNG = location.getLongitude();
            StatDef.timesheetArray[7] = Double.toString(location.getLatitude());
            StatDef.timesheetArray[8] = Double.toString(location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no fix, slots 7 and 8 fall back to the stored "vehicle_lat" and "vehicle_long"
        // preference strings.
        if (location == null) {
            // Fall back to the last stored vehicle position
            try {
                StatDef.timesheetArray[7] = tools.LoadProjectPreferences(mContext, "vehicle_lat");
                StatDef.timesheetArray[8] = tools.LoadProjectPreferences(mContext, "vehicle_long");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        return location;
    }


    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            // One removeUpdates call stops both providers, since both were registered with this
            // listener.
            locationManager.removeUpdates(GPSTracker.this);
        }
    }

    /**
     * Function to get latitude.
     *
     * @return the latitude.
     */
    public double getLatitude() {
        // Without a fix this returns the cached value, which is 0.0 if no fix was ever read.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude.
     *
     * @return the longitude.
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Function to check GPS/wifi enabled.
     *
     * @return the true if there are location services available or false if there are not.
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service cannot be bound.
        return null;
    }


    /**
     * Event when solve location updates arrive.
     *
     * @param location the new location
     */
    @Override
    public void onLocationChanged(Location location) {

        // Speed, the location field, StatDef.GPSLAT/GPSLNG and slots 7 and 8 are updated here.
        try {

            mSpeed = location.getSpeed();
            this.location = location;
            StatDef.GPSLAT = location.getLatitude();
            StatDef.GPSLNG = location.getLongitude();
            StatDef.timesheetArray[7] = Double.toString(location.getLatitude());
            StatDef.timesheetArray[8] = Double.toString(location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event when solve change provider (network, gps)
     *
     * @param provider the provider name
     * @param status   the provider status
     * @param extras   the provider extras options
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Event when provider is disabled
     *
     * @param provider the provider name
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider turns this flag off, and any enabled provider turns it back on.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            StatDef.gpsenabled = false;
        }
    }

    /**
     * Event when provider is enabled
     *
     * @param provider the provider name
     */
    @Override
    public void onProviderEnabled(String provider) {
        StatDef.gpsenabled = true;
    }

    public void makeAlert(int status) {

    }

    /**
     * Returns the distance in meters between two points,
     * rounded to whole meters, or 0 if it is not positive.
     */

    public double calculateDistance(double vctLat, double vctLng, double tsLat, double tsLng) {

        // If distanceBetween throws, results[0] stays 0 and the method returns 0.
        float[] results = new float[1];

        try {

            Location.distanceBetween(vctLat, vctLng, tsLat, tsLng, results);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int distanceBetween = (int) results[0];


        // The int cast truncates: 0.7 m becomes 0 and returns 0, even though rounding alone would
        // give 1.
        if (distanceBetween <= 0) {
            return 0;
        } else {
            // Pattern "#" rounds half-even to a whole number: 1234.6 gives 1235.0, 12.5 gives
            // 12.0, 13.5 gives 14.0.
            DecimalFormat twoDForm = new DecimalFormat("#");

            double retDist = Double.parseDouble(twoDForm.format(results[0]));
            return retDist;
        }

    }


}
