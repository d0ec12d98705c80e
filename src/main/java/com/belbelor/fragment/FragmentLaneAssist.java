/*
 * Shows up to ten lane direction icons chosen from an int array argument. onCreateView reads the
 * arguments, inflates the layout, gathers the ten lane ImageViews into an array, and calls
 * setdirimg once for each lane so the code for that lane picks an icon or hides it. The right-lane
 * divider is made visible again after the loop whenever lane data is present. The other lifecycle
 * methods only call their super versions or keep the activity and arguments.
 */
package com.belbelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belbelor.R;

public class FragmentLaneAssist extends Fragment {


    /**
     * Creates a new instance with the given int and title as arguments.
     */
    public static FragmentLaneAssist newInstance(int someInt, String someTitle) {
        FragmentLaneAssist f = new FragmentLaneAssist();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        f.setArguments(args);
        return f;
    }


    Bundle args;
    public FragmentActivity mAcFragmentActivity;

    private RelativeLayout rl_laneinfo;
    private RelativeLayout rlay_arrowclose;


    ImageView imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10;

    /**
     * Built while the fields are still null; onCreateView refills it with the inflated views
     * before setdirimg indexes it.
     */
    ImageView[] imagelaneview = {imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10};

    View vlanedx;

    /**
     * Replaced by the "laneviewarray" argument, which must have at least ten entries because the
     * loop reads indexes 0 to 9; a missing key gives null and skips the loop.
     */
    int[] lanearray = new int[10];
    boolean orientation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments are read in onCreateView
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        args = getArguments();
        if (args != null) {
            orientation = args.getBoolean("orientation", false);
            lanearray = args.getIntArray("laneviewarray");
        }
        View v = inflater.inflate(R.layout.fragment_laneinfo, container, false);
        rl_laneinfo = (RelativeLayout) v.findViewById(R.id.rlay_laneinfo);
        imglane1 = (ImageView) v.findViewById(R.id.img_lane1);
        imglane2 = (ImageView) v.findViewById(R.id.img_lane2);
        imglane3 = (ImageView) v.findViewById(R.id.img_lane3);
        imglane4 = (ImageView) v.findViewById(R.id.img_lane4);
        imglane5 = (ImageView) v.findViewById(R.id.img_lane5);
        imglane6 = (ImageView) v.findViewById(R.id.img_lane6);
        imglane7 = (ImageView) v.findViewById(R.id.img_lane7);
        imglane8 = (ImageView) v.findViewById(R.id.img_lane8);
        imglane9 = (ImageView) v.findViewById(R.id.img_lane9);
        imglane10= (ImageView) v.findViewById(R.id.img_lane10);
        // Filling the array lets setdirimg reach each lane by its index.
        imagelaneview[0] = imglane1;
        imagelaneview[1] = imglane2;
        imagelaneview[2] = imglane3;
        imagelaneview[3] = imglane4;
        imagelaneview[4] = imglane5;
        imagelaneview[5] = imglane6;
        imagelaneview[6] = imglane7;
        imagelaneview[7] = imglane8;
        imagelaneview[8] = imglane9;
        imagelaneview[9] = imglane10;
        vlanedx= v.findViewById(R.id.div_rightlane);

        if (lanearray != null) {
                int i = 0;
                while (i < 10) {
                    setdirimg(lanearray[i], i);
                    i++;
                }
                // right lane separator
                vlanedx.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAcFragmentActivity = this.getActivity();
        args = getArguments();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Code 0 hides the lane, codes 1 to 6 each set one drawable and show the lane, and any other
     * code leaves the lane as the layout defined it.
     */
    private void setdirimg(int directionnum, int nlane) {
        switch (directionnum) {

            case 0:
                // Hiding the divider here only holds until onCreateView shows it again after the
                // loop.
                vlanedx.setVisibility(View.GONE);
                imagelaneview[nlane].setVisibility(View.GONE);
                break;
            case 1:
                imagelaneview[nlane].setImageResource(R.drawable.straight_grey_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;
            case 2:
                imagelaneview[nlane].setImageResource(R.drawable.straight_white_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;
            case 3:
                imagelaneview[nlane].setImageResource(R.drawable.dx_grey_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;
            case 4:
                imagelaneview[nlane].setImageResource(R.drawable.dx_white_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;
            case 5:
                imagelaneview[nlane].setImageResource(R.drawable.sx_grey_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;
            case 6:
                imagelaneview[nlane].setImageResource(R.drawable.sx_white_48);
                vlanedx.setVisibility(View.VISIBLE);
                imagelaneview[nlane].setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

}
