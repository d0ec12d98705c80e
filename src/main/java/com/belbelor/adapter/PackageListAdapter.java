/*
 * Builds one row per PackageDisplay for a ListView, showing the package name and its drop and pick
 * counts. The adapter reads from the list given to its constructor rather than from ArrayAdapter's
 * own storage, so getCount and getItem are overridden. Taps on a row's content or delete area are
 * passed to the parent ListView as item clicks, and the list's own item-click handler decides what
 * happens.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.activity.PackageDisplay;

import java.util.List;

public class PackageListAdapter extends ArrayAdapter<Object> {

    private static final String LOG_TAG = "PackageListAdapter";
    private List<PackageDisplay> mPackage;
    private Context mContext;
    SharedPreferences prefs;

    public PackageListAdapter(Context context, List<PackageDisplay> list) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view building is never used.
        super(context, 0);
        mContext = context;
        // Kept by reference; getCount and getItem read it directly, so the list shows whatever the
        // caller's list holds at that time.
        mPackage = list;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getCount() {
        return mPackage.size();
    }

    @Override
    public Object getItem(int position) {
        return mPackage.get(position);
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {


        final int viewPosition = position;
        final PackageDisplay currentPackage = (PackageDisplay) getItem(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and the recycled view is ignored, so state such as a
        // delete area hidden for another package never carries over.
        view = inflater.inflate(R.layout.package_adapt, null);
        final ViewHolder viewHolder = new ViewHolder();


        viewHolder.packagename = (TextView) view.findViewById(R.id.txt_packagename);
        viewHolder.rlay_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        viewHolder.rlay_filler = (RelativeLayout) view.findViewById(R.id.rl_filler);
        viewHolder.rlay_content = (RelativeLayout) view.findViewById(R.id.rl_package_content);

        viewHolder.drop = (TextView) view.findViewById(R.id.package_row_counter_drop);
        viewHolder.picked = (TextView) view.findViewById(R.id.package_row_counter_pick);


        // Both areas call performItemClick with the row position and id 0, which requires the
        // parent to be a ListView; the listener can tell the two areas apart by the view passed
        // in.
        viewHolder.rlay_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 ((ListView) parent).performItemClick(v, viewPosition, 0);

            }
        });

        viewHolder.rlay_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ListView) parent).performItemClick(v, viewPosition, 0);
            }
        });

        view.setTag(viewHolder);

        try {
                viewHolder.packagename.setVisibility(View.VISIBLE);
                viewHolder.packagename.setText(currentPackage.getPackagename());

                viewHolder.drop.setText(currentPackage.getPackagehdropoff());
                viewHolder.picked.setText(currentPackage.getPackagehpickup());

                // The delete area gives way to a filler only when both counts are the string "0".
                // For example, drop "0" and pick "2" keeps the delete area visible.
                if (currentPackage.getPackagehdropoff().equals("0") && currentPackage.getPackagehpickup().equals("0")) {

                    viewHolder.rlay_delete.setVisibility(View.GONE);
                    viewHolder.rlay_filler.setVisibility(View.VISIBLE);
                }
        }

        catch (Exception e) {
        }

        return view;
    }

    private class ViewHolder {
        RelativeLayout rlay_delete,rlay_filler, rlay_content;
        TextView packagename, drop, picked;
    }
}
