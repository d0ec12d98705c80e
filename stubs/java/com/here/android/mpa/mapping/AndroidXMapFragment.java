/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.AndroidXMapFragment, written from the app's callers.
 * An androidx Fragment (usable in a layout <fragment android:name=...>) that shows a plain light view with
 * the text "Map" and gives the Map once the engine is initialised. */
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

public class AndroidXMapFragment extends Fragment {
    private Map map;
    private final MapGesture mapGesture = new MapGesture();
    private final PositionIndicator positionIndicator = new PositionIndicator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFEEF0E6);
        TextView text = new TextView(inflater.getContext());
        text.setText("Map");
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return map != null && mapGesture.onTouch(map, v, event);
            }
        });
        return view;
    }

    /** Initialises the map engine; the Map exists once the listener gets Error.NONE. */
    public void init(final OnEngineInitListener listener) {
        MapEngine.getInstance().init(new ApplicationContext(getContext()), new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
                if (error == Error.NONE && map == null) {
                    map = new Map(AndroidXMapFragment.this);
                }
                listener.onEngineInitializationCompleted(error);
            }
        });
    }

    public Map getMap() {
        return map;
    }

    public MapGesture getMapGesture() {
        return mapGesture;
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
