/*
 * Reverse-geocodes a coordinate pair and reports the result to a ResultReceiver. The coordinates
 * come as strings from positions 7 and 8 of the shared StatDef.timesheetArray, and the receiver
 * comes from the start intent. IntentService runs onHandleIntent on its worker thread, one intent
 * at a time. onHandleIntent asks Geocoder for at most one address and reduces the outcome to a
 * code and a message. deliverResultToReceiver then packs code 0 with street, house number, city,
 * postal code and country, or code 1 with only an error message, into a Bundle and sends it.
 */
package com.belbelor.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.belbelor.R;
import com.belbelor.utils.StatDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    private static final String LOG_TAG = "FetchAddressService";

    /**
     * Set from each intent at the start of onHandleIntent, before deliverResultToReceiver reads
     * it, so every reply goes to the requester of the current intent.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        // Use the TAG to name the worker thread.
        super(LOG_TAG);
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    @SuppressLint("RestrictedApi")
    private void deliverResultToReceiver(int resultCode, List<Address> addresses, String message) {
        Bundle bundle = new Bundle();
        // A null list means failure, and then only the message key is sent. onHandleIntent passes
        // a list only when it holds at least one address, and only that first address is read.
        if (addresses!=null){
            bundle.putString(StatDef.RESULT_DATA_KEY_STREET, addresses.get(0).getThoroughfare());
            bundle.putString(StatDef.RESULT_DATA_KEY_HOUSENUMBER, addresses.get(0).getSubThoroughfare());
            bundle.putString(StatDef.RESULT_DATA_KEY_CITY, addresses.get(0).getLocality());
            bundle.putString(StatDef.RESULT_DATA_KEY_ZIPCODE, addresses.get(0).getPostalCode());
            bundle.putString(StatDef.RESULT_DATA_KEY_COUNTRY, addresses.get(0).getCountryName());
        }
        // The message key is present in both cases: an error text with code 1, or an empty string
        // with code 0.
        bundle.putString("com.belbelor.RESULT_DATA_KEY", message);


        mReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";
        List<Address> addresses = null;
        Double latitude,longitude;

        // The receiver must arrive under this extra key, because every reply is sent through it.
        mReceiver = intent.getParcelableExtra("com.belbelor.RECEIVER");

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // The coordinates are parsed from the timesheet strings outside the try block, so a parse
        // failure propagates instead of producing a code 1 reply.
        latitude = Double.parseDouble(StatDef.timesheetArray[7]);
        longitude = Double.parseDouble(StatDef.timesheetArray[8]);
        try {
            // Get just a single address.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other IO problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e(LOG_TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(LOG_TAG, errorMessage + ". " +
                    "Latitude = " + latitude +
                    ", Longitude = " + longitude, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // An empty errorMessage means no exception was caught and the geocoder simply found
            // nothing, so a generic text is used; messages set by the catch blocks are kept.
            if (errorMessage.isEmpty()) {
                errorMessage = "Address not found";
                Log.e(LOG_TAG, errorMessage);
            }
            // Passing null addresses keeps the address keys out of the bundle.
            deliverResultToReceiver(1, null, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Collect the address lines using getAddressLine.
            // The address lines are indexed from 0.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(LOG_TAG, "Address found");
            // Success sends code 0 with an empty message, and the address fields are taken from
            // the first and only result.
            deliverResultToReceiver(0, addresses,"");
        }
    }
}
