/*
 * Lists asset types by name, one inflated row per entry of the supplied list, which getCount and
 * getItem read directly because the ArrayAdapter itself is given no items.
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
import com.belbelor.activity.AssetDisplay;

import java.util.List;

public class AssetTypeListAdapter extends ArrayAdapter{
	private static final String LOG_TAG = "AssetTypeListAdapter";
	private Context mContext;
	private List<AssetDisplay> mAssettypeList;
	SharedPreferences prefs;
	View row;
	public AssetTypeListAdapter(Context context, List<AssetDisplay> assettypelst) {
		super(context, 0);
		this.mContext = context;
		this.mAssettypeList = assettypelst; 
		prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public int getCount() {
		return mAssettypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssettypeList.get(position);
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not reused.
		AssetDisplay currentItem = (AssetDisplay) getItem(position);
		// create a new view of my layout and inflate it in the row
		convertView = LayoutInflater.from(mContext).inflate(R.layout.assettype_adapt,
				null);
		final ViewHolder holder = new ViewHolder();
		holder.assettypename = (TextView) convertView.findViewById(R.id.t_txt_assettypename);
		// A null entry makes this throw; the exception is ignored and the row keeps the layout's
		// default text.
		try{
			holder.assettypename.setText(currentItem.getAssettypename());

		}catch(Exception e){

		}
		return convertView;
	}

	

	// you typically have One ViewHolder object for each row in the
	// ListView
	private class ViewHolder {

		TextView assettypename;
		
	}
}
