/*
 * Shows a list of locations, each row giving name, street, house number, zip code, city, country
 * and distance in kilometres. The constructor passes the given list through
 * tools.getSortedLocationbydistance and keeps the result, and getCount and getItem read that list
 * instead of ArrayAdapter's own storage. getView builds each row from one LocationDisplay, and
 * refreshAdapter replaces the list contents in place.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.activity.LocationDisplay;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * The super constructor gets no items, so every count and lookup must come from mLocation.
 */
public class LocationAdapter extends ArrayAdapter {
    private static final String LOG_TAG = LocationAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing list for getCount, getItem and getView; refreshAdapter mutates it in place.
     */
    private ArrayList<LocationDisplay> mLocation;
    SharedPreferences prefs;
    View row;

    private class ViewHolder {
        TextView tv_locname;
        TextView tv_locstreet;
        TextView tv_lochousenum;
        TextView tv_loczipcode;
        TextView tv_loccity;
        TextView tv_loccountry;
        TextView tv_locdistance;
    }

    /**
     * locdata goes through tools.getSortedLocationbydistance before it is stored, so rows appear
     * in the order that call returns.
     */
    public LocationAdapter(Context context, ArrayList<LocationDisplay> locdata) {

        super(context, 0);
        this.mContext = context;
        this.mLocation = tools.getSortedLocationbydistance(locdata);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    @Override
    public int getCount() {
        return mLocation.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocation.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LocationDisplay dataposition = (LocationDisplay) getItem(position);
        String mlegacy = dataposition.getLegacy_description();
        String mstreet = dataposition.getStreet();
        String mhousenum = dataposition.getHousenumber();
        String mzipocode = dataposition.getZipcode();
        String mcity = dataposition.getCity();
        String mcountry = dataposition.getCountry();
        // Distance is taken as metres and shown in kilometres: 2500 becomes 2.5 and prints as "2.5
        // km".
        Double mdistance = dataposition.getDistance();
        Double displaydistance = 0.0;

        try {
            // A zero or negative distance leaves displaydistance at 0.0, so the row reads "0.0
            // km".
            if (mdistance > 0) {
                displaydistance = (double) mdistance * 0.001;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            displaydistance = 0.0;
        }

        // A fresh row is inflated on every call and convertView is not reused.
        View v = LayoutInflater.from(mContext).inflate(R.layout.location_adapt, null);
        ViewHolder vh = new ViewHolder();

        vh.tv_locname = v.findViewById(R.id.txt_locationlegacy);
        vh.tv_locstreet = v.findViewById(R.id.txt_locationstreet);
        vh.tv_lochousenum = v.findViewById(R.id.txt_locationhousenum);
        vh.tv_loczipcode = v.findViewById(R.id.txt_locationzipcode);
        vh.tv_loccity = v.findViewById(R.id.txt_locationcity);
        vh.tv_loccountry = v.findViewById(R.id.txt_locationcountry);
        vh.tv_locdistance = v.findViewById(R.id.txt_locationdistance);
        v.setTag(vh);

        try {
            vh.tv_locname.setText(mlegacy);
            vh.tv_locstreet.setText(mstreet);
            vh.tv_lochousenum.setText(mhousenum);
            vh.tv_loczipcode.setText(mzipocode);
            vh.tv_loccity.setText(mcity);
            vh.tv_loccountry.setText(mcountry);
            // The format rounds to one decimal, so 1234 m gives 1.234 and then "1.2 km".
            String mdisplaydist = String.format("%.1f", displaydistance) + " km";
            vh.tv_locdistance.setText(mdisplaydist);
            displaydistance = 0.0;
        } catch (Exception e) {

        }

        return v;
    }

    /**
     * Unlike the constructor, this does not pass the new items through the sorting helper, so they
     * appear in the order given.
     */
    public void refreshAdapter(ArrayList new_location) {
        mLocation.clear();
        mLocation.addAll(new_location);
        notifyDataSetChanged();
    }
}
