/*
 * Shows a two-column list of activities, one left and one right per row, and records which one the
 * user picks as the current timesheet entry. The selection lives in the shared StatDef state: a
 * click stores the row position, plus 100 for the right column, in activityItemIndex, fills
 * timesheet fields from the chosen entry and calls notifyDataSetChanged. The full rebind then runs
 * getItemViewType against that index, so onCreateViewHolder inflates the highlighted layout for
 * the selected side. The start time is read once from the launching activity's intent and stamped
 * into every selection.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ActivityDoubleListDisplay;
import com.belbelor.utils.StatDef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivitySetAdapter extends RecyclerView.Adapter<ActivitySetAdapter.ViewHolder> {

	private static final String LOG_TAG = "ActivitySetAdapter";
	private static final boolean DEBUG = false;
	Activity myActivity;
	/**
	 * HH:mm start time, read once in the constructor and reused by every selection.
	 */
	String starttime;
	private Context mContext;
	private ArrayList<ActivityDoubleListDisplay> actlist;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vh;
		View v;
		// Type 1 is the plain row, 2 highlights the left column, and any other value (3)
		// highlights the right one.
		if (viewType == 1) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_activityitem_view, parent, false);
		} else if (viewType == 2) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_activityblusx_view, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_activitybludx_view, parent, false);
		}
		// Every row gets an ItemTypeZero whatever its type, which is why onBindViewHolder can cast
		// without checking.
		vh = new ItemTypeZero(v, new ItemTypeZero.IViewHolderClick() {
			@Override
			public void onButtonClick(RelativeLayout actsx, int position, View.OnClickListener mListener, int var) {
				// var is 1 for the left column and 2 for the right; the two branches differ only
				// in the stored index and in reading the sx or dx getters.
				if (var == 1) {
					StatDef.activityItemIndex = position;
					// Slot 6 takes the start time, and slots 3 and 2 take the chosen entry's
					// activity id and type id.
					StatDef.timesheetArray[6] = setTimesheetStartTime(starttime);
					StatDef.timesheetArray[3] =  actlist.get(position).getActivityidsx();
					StatDef.timesheetArray[2] =  actlist.get(position).getActivitytypeidsx();
					// tsheettoadd takes timesheetArray slots 3, 2, 7, 8, 6, 1 and 5 in that order;
					// slots 7, 8, 1 and 5 are copied as they stand and are not set here.
					StatDef.tsheettoadd[0]=StatDef.timesheetArray[3];
					StatDef.tsheettoadd[1]=StatDef.timesheetArray[2];
					StatDef.tsheettoadd[2]=StatDef.timesheetArray[7];
					StatDef.tsheettoadd[3]=StatDef.timesheetArray[8];
					StatDef.tsheettoadd[4]=StatDef.timesheetArray[6];
					StatDef.tsheettoadd[5]=StatDef.timesheetArray[1];
					StatDef.tsheettoadd[6]=StatDef.timesheetArray[5];
					StatDef.setActivityenabled=true;
					// Every row must be rebound so that both the old and the new selection get
					// their view type recomputed.
					notifyDataSetChanged();
				} else {
						// The +100 offset marks a right-column pick; left and right stay distinct
						// only for positions below 100, e.g. a left pick at row 150 and a right
						// pick at row 50 both give 150.
						StatDef.activityItemIndex = position + 100;
						StatDef.timesheetArray[6] = setTimesheetStartTime(starttime);
						StatDef.timesheetArray[3] =  actlist.get(position).getActivityiddx();
						StatDef.timesheetArray[2] =  actlist.get(position).getActivitytypeiddx();
						StatDef.tsheettoadd[0]=StatDef.timesheetArray[3];
						StatDef.tsheettoadd[1]=StatDef.timesheetArray[2];
						StatDef.tsheettoadd[2]=StatDef.timesheetArray[7];
						StatDef.tsheettoadd[3]=StatDef.timesheetArray[8];
						StatDef.tsheettoadd[4]=StatDef.timesheetArray[6];
						StatDef.tsheettoadd[5]=StatDef.timesheetArray[1];
						StatDef.tsheettoadd[6]=StatDef.timesheetArray[5];
						StatDef.setActivityenabled=true;
						notifyDataSetChanged();
					}


			}

			// Fired by the itemView click listener set in ViewHolder; it only shows a toast and
			// changes no state.
			@Override
			public void onCardClick(View view, int position, ViewHolder mListener) {
				Toast toast = Toast.makeText(mContext, "Selected Item", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
			String text2 = actlist.get(position).getActivitynamesx();
			String x1 = actlist.get(position).getActivitynamedx();

			ItemTypeZero itemTypeZero = (ItemTypeZero) holder;
			itemTypeZero.tv_activitysx.setText(text2);
			itemTypeZero.tv_activitydx.setText(x1);
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		int size = actlist.size();
		return size;
	}


	// 2: left item selected, 3: right item selected (index + 100), 1: none
	@Override
	public int getItemViewType(int position) {
		// For example, with activityItemIndex 103, row 3 gets type 3 and every other row gets type
		// 1.
		if (position == StatDef.activityItemIndex) {
			return 2;
		}else{
			if (position+100 == StatDef.activityItemIndex) {
				return 3;
			}else{
				return  1;
			}
		}
	}



	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		protected ViewHolder.IViewHolderClick listener;

		public ViewHolder(View itemView, ViewHolder.IViewHolderClick listener) {
			super(itemView);
			this.listener = listener;
			//refer to the ViewHolder's itemView callback
			itemView.setOnClickListener(this);
		}


		public interface IViewHolderClick {
			public void onCardClick(View caption, int position, ViewHolder mListener);
		}

		@Override
		public void onClick(View v) {
			listener.onCardClick(v, getPosition(), this);
		}
	}

	/**
	 * Holds the left and right name views and column layouts; its listener is the wider
	 * ItemTypeZero interface, so it can report column clicks as well as card clicks.
	 */
	public static class ItemTypeZero extends ViewHolder {

		public TextView tv_activitysx;
		public TextView tv_activitydx;
		public RelativeLayout rl_activitysx;
		public RelativeLayout rl_activitydx;
		protected ItemTypeZero.IViewHolderClick listener;

		public ItemTypeZero(View itemView, ItemTypeZero.IViewHolderClick listener) {
			super(itemView, listener);
			this.listener = listener;
			final ItemTypeZero.IViewHolderClick listener1 = this.listener;

			tv_activitysx = (TextView) itemView.findViewById(R.id.txt_activitytype_sx);
			tv_activitydx = (TextView) itemView.findViewById(R.id.txt_activitytype_dx);

			rl_activitysx = (RelativeLayout) itemView.findViewById(R.id.activitytype_sx);
			rl_activitydx = (RelativeLayout) itemView.findViewById(R.id.activitytype_dx);


			// getPosition is read at click time, so the reported position is current even after
			// the holder is rebound to another row.
			rl_activitysx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener1.onButtonClick((RelativeLayout) v,getPosition(),this,1);
				}
			});
			rl_activitydx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener1.onButtonClick((RelativeLayout) v,getPosition(),this,2);
				}
			});

		}



		public interface IViewHolderClick extends  ViewHolder.IViewHolderClick{

			public void onButtonClick(RelativeLayout actsx, int position, View.OnClickListener mListener,int var) ;
		}



	}



	/**
	 * The launching intent must carry extras with a STARTTIME string; with no extras getExtras
	 * returns null and construction fails.
	 */
	public ActivitySetAdapter(Context mContext, ArrayList<ActivityDoubleListDisplay> actdlist,Activity ctx) {
		myActivity = ctx;
		this.mContext = mContext;
		this.actlist = actdlist;
		starttime=this.myActivity.getIntent().getExtras().getString("STARTTIME");
	}

	// Builds today's timestamp with the time part replaced by the given HH:mm start time
	public String setTimesheetStartTime(String timestart) {
		// Expects timestart as HH:mm; a null value fails at concat.
		String dateformat, sdate, s1, s2;
		s1 = timestart;
		String s2c = ":00";
		s2 = s1.concat(s2c);

		long tms = System.currentTimeMillis();
		Date d = new Date(tms);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ");

		sdate = sdf.format(d);
		String s4;
		s4 = sdate;
		// "ZZ" ends the timestamp with an offset such as "+0100". When the offset minutes are
		// "00", dropping the last 2 characters leaves "+01"; other offsets keep their minutes.
		// Characters 11-19 are then the "HH:mm:ss" time. For example,
		// "yyyy-MM-dd 14:37:05+0100" becomes "yyyy-MM-dd 08:30:00+01".
		String s5 = s4.endsWith("00") ? s4.substring(0, s4.length() - 2) : s4;
		dateformat = s5.substring(11, 19);
		// replaceAll swaps the HH:mm:ss match for the start time plus ":00", keeping today's date
		// and the trimmed offset.
		s5 = s5.replaceAll(dateformat, s2);
		return s5;
	}

}
