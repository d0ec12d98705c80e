/*
 * Builds rows for a list of assets that header entries split into a loading section and an
 * unloading section. Entries whose type name is "HEADER" render as section titles: the asset name
 * "PICK_UP" selects the loading title and a green up arrow, and any other name selects the
 * unloading one. All other entries render as asset rows. Taps on an asset row or on its status
 * button go to the ListView's own item-click handling, so the owning screen reacts in one place.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.activity.AssetDisplay;

import java.util.ArrayList;

public class AssetPickupAdapter extends ArrayAdapter{
	private static final String LOG_TAG = "AssetPickupAdapter";

	private Context mContext;
	private ArrayList<AssetDisplay> mAssettypeList;
	SharedPreferences prefs;

	public AssetPickupAdapter(Context context, ArrayList<AssetDisplay> assettypelst) {
		// Passes no items to ArrayAdapter, so getCount and getItem are overridden to read the
		// supplied list instead.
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		AssetDisplay currentItem = (AssetDisplay) getItem(position);
		// create a new view of my layout and inflate it in the row
		convertView = LayoutInflater.from(mContext).inflate(R.layout.assetpickup_adapt,
				null);
		final ViewHolder holder = new ViewHolder();
		holder.assettypename = (TextView) convertView.findViewById(R.id.t_txt_assettypename);
		holder.assetname = (TextView) convertView.findViewById(R.id.t_txt_assetname);
		holder.status = (ImageButton) convertView.findViewById(R.id.image_item_status);
		holder.relativeclic1 = (RelativeLayout) convertView.findViewById(R.id.section_row);
		holder.relativeclic2 = (RelativeLayout) convertView.findViewById(R.id.section_header);
		holder.relativeclic3 = (RelativeLayout) convertView.findViewById(R.id.section_header_sub);
		holder.action = (ImageView) convertView.findViewById(R.id.section_img_action);
		holder.headername= (TextView) convertView.findViewById(R.id.txt_title_header);
		holder.subtitletype= (TextView) convertView.findViewById(R.id.txt_subtitle_assettype);
		holder.subtitleassetname= (TextView) convertView.findViewById(R.id.txt_subtitle_assetname);


		// Status 5 hides the status button; any other status shows it.
		if(currentItem.getAsset_status()== 5 ){
			holder.status.setVisibility(View.GONE);
		}else{
			holder.status.setVisibility(View.VISIBLE);
		}
		// Both listeners cast parent to ListView, so the adapter only works inside a ListView, and
		// the item id passed is always 0.
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		holder.relativeclic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});

		// Any exception here is swallowed and the row is returned partly bound.
		try{
			// Header rows hide the asset row and sub-header layouts, and hide the subtitles unless
			// the size check below shows them.
			if("HEADER".equals(currentItem.getAssettypename())){
				holder.relativeclic1.setVisibility(View.GONE);
				holder.relativeclic2.setVisibility(View.VISIBLE);
				holder.relativeclic3.setVisibility(View.GONE);
				holder.subtitletype.setVisibility(View.GONE);
				holder.subtitleassetname.setVisibility(View.GONE);

				if("PICK_UP".equals(currentItem.getAssettname())){
					holder.headername.setText(R.string.loading);
					holder.action.setImageResource(R.drawable.ic_up_arrowcircled_green);
				}else{
					holder.headername.setText(R.string.unloading);
					holder.action.setImageResource(R.drawable.ic_down_arrowcircled_red);
				}
				// The size counts header entries too, so the column subtitles appear only when the
				// list holds more than two entries in total.
				if(mAssettypeList.size() > 2){
					holder.subtitletype.setVisibility(View.VISIBLE);
					holder.subtitleassetname.setVisibility(View.VISIBLE);
				}
			}else{
				holder.relativeclic1.setVisibility(View.VISIBLE);
				holder.relativeclic2.setVisibility(View.GONE);
				holder.relativeclic3.setVisibility(View.GONE);
				String atypename = currentItem.getAssettypename();
				String typedesc = currentItem.getAsset_description();
				// A null description throws here; the stack trace is printed and the type name is
				// shown alone.
				try{
					// The literal text "null" also counts as no description.
					if(!typedesc.equals("null")){
						atypename = atypename+"\n"+typedesc;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				holder.assettypename.setText(atypename);
				holder.assetname.setText(currentItem.getAssettname());
			}
		}catch(Exception e){

		}

		return convertView;
	}



	// you typically have One ViewHolder object for each row in the
	// ListView
	private class ViewHolder {

		TextView assettypename;
		TextView assetname;
		ImageButton status;
		RelativeLayout relativeclic1,relativeclic2,relativeclic3;
		ImageView action;
		TextView headername,subtitletype,subtitleassetname;

	}
}
