/*
 * Shows a delivery sheet as a list through an ArrayAdapter. Each row holds a quantity, a
 * measurement and a product. getCount and getItem read the adapter's own list, so the
 * ArrayAdapter's internal storage stays empty. getView builds a new row for each call, shades odd
 * rows, and shows the scheduled and real quantities together when a real quantity exists.
 * refreshAdapter swaps the list contents in place.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.activity.DeliverySheetDisplay;

import java.util.ArrayList;

public class DeliverySheetAdapter extends ArrayAdapter {

    private static final String LOG_TAG = "DeliverySheetAdapter";

    private Context mContext;
    private ArrayList<DeliverySheetDisplay> mDelivery;
    View row;
    SharedPreferences prefs;

    public DeliverySheetAdapter(Context context, ArrayList<DeliverySheetDisplay> delivery) {

        // Resource id 0 and no objects are passed, because getView inflates its own layout and the
        // overridden getCount and getItem supply the data.
        super(context, 0);

        mContext = context;
        mDelivery = delivery;

        prefs = PreferenceManager.getDefaultSharedPreferences(
                mContext);
    }

    @Override
    public int getCount() {
        return mDelivery.size();
    }

    @Override
    public Object getItem(int position) {
        return mDelivery.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DeliverySheetDisplay delivery = (DeliverySheetDisplay) getItem(position);
        // A new view is inflated on every call and convertView is not reused. With a null parent,
        // the root's layout params from the XML are not applied.
        View v = LayoutInflater.from(mContext).inflate(R.layout.deliverysheet_adapt, null);

        ViewHolder mHolder = new ViewHolder();
        mHolder.tvSqta = (TextView)v.findViewById(R.id.txt_sqta);
        mHolder.tvMeasurement = (TextView)v.findViewById(R.id.txt_measurement);
        mHolder.tvProduct = (TextView)v.findViewById(R.id.txt_deliverydesc);

        // Odd positions (1, 3, 5 …) get the light-blue background on all three cells. Even
        // positions keep the layout's default.
        if (position % 2 == 1) {
            mHolder.tvSqta.setBackgroundColor(Color.parseColor("#d4e3f7"));
            mHolder.tvMeasurement.setBackgroundColor(Color.parseColor("#d4e3f7"));
            mHolder.tvProduct.setBackgroundColor(Color.parseColor("#d4e3f7"));
        }
        v.setTag(mHolder);
        try{
            // A missing real quantity is an actual null or the literal text "null". When present,
            // the row shows scheduled/real, for example "10/8", in the semibold asset font. Any
            // exception stops filling the row, keeping only what was already set.
            if(delivery.getRealquantity() != null && !delivery.getRealquantity().equals("null")){
                String DeliveryqtyRealQty = delivery.getScheduledquantity().concat("/").concat(delivery.getRealquantity());
                mHolder.tvSqta.setText(DeliveryqtyRealQty);
                Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Semibold.ttf");
                mHolder.tvSqta.setTypeface(face);

            }else{
                mHolder.tvSqta.setText(delivery.getScheduledquantity());
            }
            mHolder.tvMeasurement.setText(delivery.getMeasurement());
            mHolder.tvProduct.setText(delivery.getProduct());
        }
        catch (Exception e)
        {

        }

        return v;
    }

    /**
     * @param deliv new data for the adapter
     */
    public void refreshAdapter(ArrayList deliv) {

        mDelivery.clear();
        mDelivery.addAll(deliv);
        notifyDataSetChanged();
    }
    private class ViewHolder {
        TextView tvSqta;
        TextView tvMeasurement;
        TextView tvProduct;
    }
}
