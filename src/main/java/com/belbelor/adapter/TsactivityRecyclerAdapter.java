/*
 * Lists work activities as cards in a RecyclerView and, when one is tapped, records the change of
 * activity and closes the hosting screen. Binding picks an icon by activity id and a label that
 * replaces ids 0 and 3 with string resources. The tap handler reads the stored person, vehicle and
 * current activity ids from project preferences and writes start and history records through
 * Timesheet20InsertUpdate. It then stores the chosen name and hands the choice back as the
 * Activity result and as a local broadcast to the work timer before calling finish.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.model.Activityts3Display;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public  class TsactivityRecyclerAdapter extends RecyclerView.Adapter<TsactivityRecyclerAdapter.ViewHolder> {

    private final static String LOG_TAG = "TsactivityRecycler";
    private final static boolean DEBUG = false;

    private Context mContext;
    Activity myActivity;
    private ArrayList<Activityts3Display> activityDataArrayList;
    private static final int VIEW_TYPE_ROW_1 = 1;
    /**
     * myFrom is passed to insertStartactiviy only when a different, non-zero activity is chosen.
     * myTaskid is passed in both the zero and the non-zero case.
     */
    private int myFrom=0;
    private int myTaskid=0;

    /**
     * This field is static, so one listener is shared by every instance of this adapter and the
     * last setCustomButtonListner call wins.
     */
    static customButtonListener customListner;

    public TsactivityRecyclerAdapter(ArrayList<Activityts3Display> activityDataArrayList, Context mContext, Activity myActivity, int myFrom,int myTaskid) {
        this.activityDataArrayList = activityDataArrayList;
        this.mContext = mContext;
        this.myActivity = myActivity;
        this.myFrom = myFrom;
        this.myTaskid = myTaskid;
    }

    @NonNull
    public TsactivityRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;

        switch (viewType) {
            case VIEW_TYPE_ROW_1:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardactivity_layout, parent, false);
                return new RowOne(row);
            default:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardactivity_layout, parent, false);
                return new RowOne(row);

        }

    }



    public void onBindViewHolder(@NonNull TsactivityRecyclerAdapter.ViewHolder holder, int position) {

        if(holder.getItemViewType()==VIEW_TYPE_ROW_1) {
            RowOne rowOne = (RowOne) holder;

            final String activityname = activityDataArrayList.get(position).getActivity();

            final int activityid = activityDataArrayList.get(position).getActivityid();

            // The icon comes from the id alone; ids 0 and 3 have no case in setdrawableimg, so
            // they get the default stop icon.
            Drawable img = setdrawableimg(mContext, activityid);
            rowOne.img_activity.setImageDrawable(img);
            // Label rule: id 0 shows the end-of-workday string, id 3 the driving string, and any
            // other id its own activity name.
            if(activityid==0){
                String endday = mContext.getResources().getString(R.string.endworkday);
                rowOne.tv_activity.setText(endday);
            }else {
                if (activityid == 3 ){
                    String activity3  =  mContext.getResources().getString(R.string.actdriving);
                    rowOne.tv_activity.setText(activity3);

                }
                else {
                    rowOne.tv_activity.setText(activityname);
                }
            }


             // The handler uses the id, name and position captured when the card was bound.
             rowOne.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                      Timesheet20InsertUpdate ts20new = new Timesheet20InsertUpdate();
                      String moduleid = tools.LoadProjectPreferences(mContext, "personid");
                      String vehicleid = tools.LoadProjectPreferences(mContext, "vehicleid");

                      // Id 0 ends the workday. The start record is written with the currently
                      // stored WKACTIVITYID, the literal 2 and 0 in place of myFrom, and the
                      // stored name becomes id 0 with its list name.
                      if(activityid== 0) {
                          int workactivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
                          ts20new.insertStartactiviy(workactivityid, moduleid, mContext, 2, 0, myTaskid );
                          tools.setWkativityidname(mContext, activityid, activityname);
                       }else {

                          int currentactivyid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
                        //Save workactivity status

                          if( activityid != currentactivyid){
                          ts20new.InsertActivityHistoryDB(mContext, activityid, moduleid, System.currentTimeMillis(),0, vehicleid);
                          ts20new.insertStartactiviy(activityid, moduleid, mContext, 1, myFrom,  myTaskid)  ;
                          tools.setWkativityidname(mContext, activityid, activityname);

                          // For driving (id 3), the time is kept under LASTPOPUP and the stored
                          // name is overwritten with the driving string in place of the list name.
                          if(activityid==3) {
                              tools.SaveLongProjectPreferences(mContext, "LASTPOPUP", System.currentTimeMillis() );
                              String actname = mContext.getResources().getString(R.string.actdriving);
                              tools.setWkativityidname(mContext, activityid, actname);
                          }
                          }

                      }

                         // The name returned to the caller follows the same rule as the label,
                         // except for id 0, which returns its list name, not the end-of-workday
                         // string. For id 3, LASTPOPUP is saved here on every tap, even when
                         // nothing was written above.
                         Intent returnIntent = new Intent();
                         if(activityid == 3){
                             returnIntent.putExtra("ACTIVITY", mContext.getResources().getString(R.string.actdriving) );
                             tools.SaveLongProjectPreferences(mContext, "LASTPOPUP" , System.currentTimeMillis()   );
                         }else {
                             returnIntent.putExtra("ACTIVITY", activityDataArrayList.get(position).getActivity());

                         }
                         // The result must be set before the finish below for the calling screen
                         // to receive it.
                         myActivity.setResult(Activity.RESULT_OK,returnIntent);

                         // broadcast the selected activity to the work timer
                         Intent iActivity = new Intent("com.belbelor.wktimer2");
                         // The broadcast carries a fixed movement code 3, the chosen id and its
                         // display name, with id 3 named by the driving string.
                         iActivity.putExtra("MOVMENT",3);
                         iActivity.putExtra("MOVMENTID",activityid);

                         if(activityid==3){
                             iActivity.putExtra("MOVMENTNAME", mContext.getResources().getString(R.string.actdriving)  );
                         }else
                         {
                             iActivity.putExtra("MOVMENTNAME", activityname);
                         }
                            // LocalBroadcastManager delivers only to receivers registered in this
                            // process.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(iActivity);

                             GetAllTimesheet3 gettimesheet = new GetAllTimesheet3();

                         // Closes the picker after every tap, whether or not any record was
                         // written.
                         myActivity.finish();

                     }
             });
        }

    }


    public int getItemCount() {
        return activityDataArrayList.size();
    }

    public void setCustomButtonListner(customButtonListener listener) {
        TsactivityRecyclerAdapter.customListner = listener;
    }

    /**
     * Replaces the held entries with those given and redraws all cards. The held list is the one
     * passed to the constructor and is cleared before copying, so the argument must not be that
     * same list.
     */
    public synchronized void refreshAdapter(ArrayList<Activityts3Display> activitydisplay) {
        ArrayList<Activityts3Display> props = new ArrayList<>();
        ArrayList propsclone = (ArrayList)activitydisplay.clone();
        activityDataArrayList.clear();
        activityDataArrayList.addAll(activitydisplay);
        notifyDataSetChanged();
    }
    /**
     * Callback for row clicks, set through setCustomButtonListner; only onButtonClickListner is
     * called in this adapter.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, int value);
        public void onSetlocationClickListner(int position, int value, String mylatitude, String mylongitude);

    }
    /**
     * Maps an activity id to its icon. Ids with no case, including 0 and 3, get the stop icon, and
     * ids 14 and 28 share the subway icon.
     */
    private Drawable setdrawableimg(Context mContext, int keychar) {

        Drawable myimg ;

        switch (keychar){
            case 1 :  myimg = mContext.getResources().getDrawable(R.drawable.baseline_pause_circle_outline_white_48); break;
            case 4 :  myimg = mContext.getResources().getDrawable(R.drawable.baseline_login_white_48); break;
            case 5 : myimg = mContext.getResources().getDrawable(R.drawable.baseline_logout_white_48); break;
            case 13 : myimg = mContext.getResources().getDrawable(R.drawable.baseline_hourglass_empty_white_48); break;
            case 24 : myimg = mContext.getResources().getDrawable(R.drawable.outline_help_outline_white_48); break;
            case 14 : myimg = mContext.getResources().getDrawable(R.drawable.outline_subway_white_48); break;
            case 15 : myimg = mContext.getResources().getDrawable(R.drawable.outline_anchor_white_48); break;
            case 16 : myimg = mContext.getResources().getDrawable(R.drawable.outline_build_white_48); break;
            case 17: myimg = mContext.getResources().getDrawable(R.drawable.outline_local_gas_station_white_48);break;
            case 18: myimg = mContext.getResources().getDrawable(R.drawable.outline_home_white_48); break;
            case 20 : myimg = mContext.getResources().getDrawable(R.drawable.outline_shuffle_white_48); break;
            case 21 : myimg = mContext.getResources().getDrawable(R.drawable.outline_directions_car_white_48); break;
            case 22 : myimg = mContext.getResources().getDrawable(R.drawable.outline_wc_white_48); break;
            case 26 : myimg = mContext.getResources().getDrawable(R.drawable.outline_pan_tool_white_48); break;
            case 27 : myimg = mContext.getResources().getDrawable(R.drawable.outline_directions_boat_white_48); break;
            case 28 : myimg = mContext.getResources().getDrawable(R.drawable.outline_subway_white_48); break;
            case 29 : myimg = mContext.getResources().getDrawable(R.drawable.outline_waves_white_48); break;

            default: myimg = mContext.getResources().getDrawable(R.drawable.baseline_stop_white_48); break;

        }
        return  myimg;
    }

    @Override
    public int getItemViewType(int position) {
       return VIEW_TYPE_ROW_1;
    }


    /**
     * Base holder that tags the row with itself; the cards' taps are handled by the listener set
     * in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {


        public ViewHolder(View view) {
            super(view);

            view.setTag(view);

        }




        @Override
        public void onClick(View v) {
            // Forwards the position with the value 4 only when a listener is set and the position
            // is neither 0 nor 1, so the first two rows are skipped.
            if (customListner != null && getAdapterPosition() != 0 && getAdapterPosition() != 1) {

                customListner.onButtonClickListner(getAdapterPosition(), 4);
            }
        }

        @Override
        public boolean onLongClick(View v) {
          return  false;

        }


    }

    public  class RowOne extends ViewHolder {

            private TextView tv_activity ;
            private ImageView img_activity;



        /**
         * The card layout must contain txt_tsactivity and img_activity.
         */
        public RowOne(View view) {
            super(view);

                tv_activity = (TextView)itemView.findViewById(R.id.txt_tsactivity);
                img_activity = (ImageView)itemView.findViewById(R.id.img_activity);

            }

        }


 }
