/*
 * Shows a list of SensorDisplay entries in a RecyclerView, using one of four row layouts for each
 * entry according to its row type. getItemViewType reads the row type. onCreateViewHolder inflates
 * the matching layout into a holder with name and value TextViews, and onBindViewHolder fills
 * those views from the entry at the same position. The adapter holds the caller's list by
 * reference, so refreshAdapter replaces that list's contents in place and then asks for a full
 * redraw.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.SensorDisplay;

import java.util.ArrayList;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.ViewHolder> {

    View row;
    Activity myActivity;
    private final static String LOG_TAG = "SensorAdapter";


    private Context mContext;
    /**
     * This is the same list object the constructor received, with no copy made, so changes here
     * are seen by the caller and the reverse.
     */
    private ArrayList<SensorDisplay> mSensor;
    /**
     * Row type codes as returned by getRowtype; each code picks one layout and one holder class.
     */
    private static final int VIEW_TYPE_ROW_1 = 1;
    private static final int VIEW_TYPE_ROW_2 = 2;
    private static final int VIEW_TYPE_ROW_3 = 3;
    private static final int VIEW_TYPE_ROW_4 = 4;


    public SensorAdapter(Context mContext, ArrayList<SensorDisplay> mSensor, Activity myActivity) {
        this.myActivity =  myActivity;
        this.mContext = mContext;
        this.mSensor = mSensor;
    }

    /**
     * Row types 1 and 2 use the temperature layouts and 3 and 4 the input layouts. Any other type
     * gets the message layout wrapped in a RowOne, which onBindViewHolder then leaves unfilled
     * because its switch has no default.
     */
    public SensorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;

        switch (viewType) {
            case VIEW_TYPE_ROW_1:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_temperatureplusrow, parent, false);
                return new RowOne(row);
            case VIEW_TYPE_ROW_2:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_temperatureminusrow, parent, false);
                return new RowTwo(row);
            case VIEW_TYPE_ROW_3:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_inputonrow, parent, false);
                return new RowThree(row);
            case VIEW_TYPE_ROW_4:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_inputoffrow, parent, false);
                return new RowFour(row);
            default:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_messagerowfrom, parent, false);
                return new RowOne(row);

        }
     }

    /**
     * The cast in each case holds because onCreateViewHolder built that same holder class for the
     * same view type.
     */
    public void onBindViewHolder(SensorAdapter.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case VIEW_TYPE_ROW_1:
                RowOne rowOne = (RowOne) holder;
                rowOne.sensorname.setText(mSensor.get(position).getSensorname());
                // Temperature rows get a degree sign appended, so a value of "21" shows as "21°".
                // Input rows (types 3 and 4) show the value as it is.
                String curValue=mSensor.get(position).getSensorvalue().concat("\u00B0");
                rowOne.sensorvalue.setText(curValue);
                break;

            case VIEW_TYPE_ROW_2:
                RowTwo rowTwo = (RowTwo) holder;
                rowTwo.sensorname.setText(mSensor.get(position).getSensorname());
                String curValueTwo=mSensor.get(position).getSensorvalue().concat("\u00B0");
                rowTwo.sensorvalue.setText(curValueTwo);
                 break;

            case VIEW_TYPE_ROW_3:
                RowThree rowThree = (RowThree) holder;
                rowThree.sensorname.setText(mSensor.get(position).getSensorname());
                String curValueThree = mSensor.get(position).getSensorvalue();
                rowThree.sensorvalue.setText(curValueThree);
                break;

            case VIEW_TYPE_ROW_4:
                RowFour rowFour = (RowFour) holder;
                rowFour.sensorname.setText(mSensor.get(position).getSensorname());
                String curValugeFour = mSensor.get(position).getSensorvalue();
                rowFour.sensorvalue.setText(curValugeFour);

             break;

            }
        }




    public int getItemCount() {
        return mSensor.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own row type decides the layout, and it must be one of 1 to 4 for the row to
        // be bound.
        return mSensor.get(position).getRowtype();
    }

    /**
     * Copies the new entries into the held list and redraws every row. The argument must be a
     * different list from the held one: the clear runs first, so passing the same list would leave
     * it empty.
     */
    public synchronized void refreshAdapter(ArrayList<SensorDisplay> mSensor) {
        this.mSensor.clear();
        this.mSensor.addAll(mSensor);
        notifyDataSetChanged();
    }

    /**
     * Base holder for all four row kinds; it tags the row view with itself and registers itself as
     * the row's click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener{

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
    public class RowOne extends  ViewHolder{

        TextView sensorname, sensorvalue;

        public RowOne(View view) {
            super(view);

            // Every row layout must contain txt_sensorname and txt_sensorvalue, since all four
            // holders look up the same ids.
            sensorname = (TextView) view.findViewById(R.id.txt_sensorname);
            sensorvalue = (TextView) view.findViewById(R.id.txt_sensorvalue);

        }

        }
        public class RowTwo extends ViewHolder{

        TextView sensorname, sensorvalue;

        public RowTwo(View view) {
            super(view);

                sensorname = (TextView) view.findViewById(R.id.txt_sensorname);
                sensorvalue = (TextView) view.findViewById(R.id.txt_sensorvalue);

            }

        }
        public class RowThree extends ViewHolder{

        TextView sensorname, sensorvalue;

        public RowThree(View view) {
            super(view);

                sensorname = (TextView) view.findViewById(R.id.txt_sensorname);
                sensorvalue = (TextView) view.findViewById(R.id.txt_sensorvalue);

            }

        }
        public class RowFour extends ViewHolder{

        TextView sensorname, sensorvalue, flag;

        public RowFour(View view) {
            super(view);

                sensorname = (TextView) view.findViewById(R.id.txt_sensorname);
                sensorvalue = (TextView) view.findViewById(R.id.txt_sensorvalue);
                flag = (TextView) view.findViewById(R.id.txt_bg_on);

            }

        }
    }
