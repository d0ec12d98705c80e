package com.belbelor.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The sensor list it lays out is StatDef.sensorvalueList itself, which the sensor updates clear
 * and refill before the SENSORS_REFRESH broadcast makes the adapter notify. A layout pass that
 * runs in between throws IndexOutOfBoundsException; that pass is skipped, and the notify lays
 * the list out again.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private static final String LOG_TAG = "CustomLinearLayoutManager";

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "list changed during layout");
        }
    }
}
