/*
 * Shows HERE map packages in a RecyclerView, one row per MapPackage, with a title, a size in MB
 * and an install or delete icon. getItemViewType picks each row's type from the int array given to
 * refreshAdapter and from the package id. onCreateViewHolder inflates one of three layouts into
 * the matching holder subclass. onBindViewHolder fills that holder from the package's title, size
 * and installation state, plus one progress value shared by all rows. Callers must call
 * refreshAdapter before the list is laid out, push progress through setProgressbar, and receive
 * taps through the ItemClickListener set by setClickListener.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ItemClickListener;
import com.here.android.mpa.odml.MapPackage;

import java.util.ArrayList;

public class MapHereAdapter extends RecyclerView.Adapter<MapHereAdapter.ViewHolder>{

    private static final String LOG_TAG = "MapHereAdapter";
    private static final boolean DEBUG = false;

    /**
     * Held per instance, so setClickListener only affects the adapter it is called on.
     */
    public ItemClickListener clickListener;

    /**
     * Same ArrayList object the caller passed in; refreshAdapter clears and refills it in place,
     * so the caller's reference sees each refresh.
     */
    private ArrayList<MapPackage> mplist;
    private Context mContext;
    /**
     * One progress value for the whole adapter, not one per row; setProgressbar writes it and
     * every bound DataOne or DataTwo row shows it.
     */
    int progressbarvalue;
    /**
     * Per-position row state read by getItemViewType: 1 selects dataOne, 2 selects dataTwo,
     * anything else dataZero. It stays null until refreshAdapter runs.
     */
    int [] arrayitemclicked;
    Activity myActivity;

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    public static final int dataZero = 0;
    public static final int dataOne = 1;
    public static final int dataTwo = 2;
    public static final int dataThree = 3;

    public MapHereAdapter(Context context, ArrayList<MapPackage> mplist, Activity mActivity) {
        this.myActivity = mActivity;
        this.mContext = context;
        this.mplist = mplist;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // dataZero and dataThree inflate the same layout and differ only in how they are bound; an
        // unknown type falls back to a DataZero holder.
        switch (viewType) {
            case dataZero:
                View rootview0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_here_maplist_item, parent, false);
                DataZero dataZero = new DataZero(rootview0);
                return dataZero;

            case dataOne:
                View rootview1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_here_maplist_iteminstall, parent, false);
                DataOne dataOne = new DataOne(rootview1);
                return dataOne;

            case dataTwo:
                View rootview2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_here_maplist_itemuninstallinstall, parent, false);
                DataTwo dataTwo = new DataTwo(rootview2);
                return dataTwo;

            case dataThree:
                View rootview3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_here_maplist_item, parent, false);
                DataThree dataThree = new DataThree(rootview3);
                return dataThree;

            default:
                View rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_here_maplist_item, parent, false);
                DataZero dataDefault = new DataZero(rootview);
                return dataDefault;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String mapitemuninstalling = mContext.getResources().getString(R.string.mapitemuninstalling);
        String cancelmapdwl = mContext.getResources().getString(R.string.cancelmapdwl);

        String mapitm = mplist.get(position).getTitle();
        // The size is divided by 1024 and printed with one decimal, so 2048 becomes "2.0 MB" and
        // 1536 becomes "1.5 MB"; the cast to double keeps the fraction. String.format uses the
        // default locale, so the decimal separator may be a comma.
        double Devdiv = (double) mplist.get(position).getSize()/1024.0;
        boolean isMapInstalled =  false;
        // A package counts as installed only when its state's string form is exactly INSTALLED;
        // every other state counts as not installed.
        String mapstate = mplist.get(position).getInstallationState().toString();
        if(mapstate.equals("INSTALLED")){
            isMapInstalled = true;
        }

        // A snapshot of the shared progress, so every row bound in this pass shows the same value.
        int getprogressbarvalue = progressbarvalue;



        switch (holder.getItemViewType()) {

            case dataZero: {
                DataZero dataZero = (DataZero) holder;
                int id = mplist.get(position).getId();
                // In this row type only the icon reacts to taps. The listener receives the
                // position captured at bind time, and nothing happens if no listener is set.
                dataZero.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) clickListener.onClick(v, position);
                    }
                });

                dataZero.tv_packagename.setText(mapitm);
                dataZero.tv_packagesize.setText(String.format("%.1f",Devdiv).concat(" MB"));

                // The background is set in both branches because holders are recycled; otherwise a
                // row rebound as not installed would keep the blue background.
                if (isMapInstalled) { // installed
                    dataZero.img.setImageResource(R.drawable.outline_delete_black_24);
                    dataZero.rlay_item.setBackgroundColor(mContext.getResources().getColor(R.color.md_light_blue_100));
                } else {
                    dataZero.img.setImageResource(R.drawable.baseline_save_alt_black_24);
                    dataZero.rlay_item.setBackgroundColor(Color.WHITE);
                }
                break;

            }
            case dataOne:
            {
                DataOne dataone = (DataOne)holder;
                dataone.tv_packagename.setText(mapitm);
                dataone.tv_packagesize.setText(String.format("%.1f",Devdiv).concat(" MB"));

                if(isMapInstalled) { // installed
                    dataone.img.setImageResource(R.drawable.outline_delete_black_24);
                }
                else {
                    dataone.img.setImageResource(R.drawable.baseline_save_alt_black_24);
                }

                // A progress of zero is not written, so a recycled bar keeps whatever value it
                // last showed until a positive value arrives.
                if(getprogressbarvalue > 0){
                    dataone.dwlprogress.setProgress(getprogressbarvalue);
                }
                break;
            }
            case dataTwo: {
                DataTwo datatwo = (DataTwo)holder;
                datatwo.tv_packagename.setText(mapitm);
                datatwo.tv_packagesize.setText(String.format("%.1f",Devdiv).concat(" MB"));

                // When the package is not installed, the status offers to cancel the download;
                // when it is installed, it shows the uninstalling text.
                if(!isMapInstalled) {
                    datatwo.tv_packagestatus.setText(cancelmapdwl + " ...");
                }
                else{
                    datatwo.tv_packagestatus.setText(mapitemuninstalling + " ...");
                }

                if (isMapInstalled) { // installed
                    datatwo.img.setImageResource(R.drawable.outline_delete_black_24);
                }
                else {
                    datatwo.img.setImageResource(R.drawable.baseline_save_alt_black_24);
                }

                // Unlike dataOne, this row always writes the progress, including zero.
                datatwo.dwlprogress.setProgress(getprogressbarvalue);

                break;
            }
            case dataThree: {

                DataThree datathr = (DataThree) holder;
                // In this row type the whole item is clickable and the icon is hidden, so taps go
                // to clickListener with the bound position.
                datathr.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                        if (clickListener != null) clickListener.onClick(v, position);
                    }
                });
                datathr.tv_packagename.setText(mapitm);
                datathr.tv_packagesize.setText(String.format("%.1f",Devdiv).concat(" MB"));
                datathr.img.setVisibility(View.GONE);


                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mplist.size();
    }


    /**
     * Replaces the listener for this adapter only. Click handlers read the field when tapped, so
     * rows that are already bound use the new listener without being rebound.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    /**
     * Stores the value and rebinds every row, because the value is not tied to one position.
     */
    public void setProgressbar(int progressbarvalue){
        this.progressbarvalue = progressbarvalue;
        notifyDataSetChanged();
    }

    /**
     * Holder for the plain row: name, size, action icon and the row container, whose background
     * marks installed packages.
     */
    public class DataZero extends ViewHolder
    {
        private TextView tv_packagename,tv_packagesize;
        private ImageView img;
        private RelativeLayout rlay_item;

        public DataZero(View v)
        {
            super(v);
            tv_packagename = (TextView) v.findViewById(R.id.mapPackageName);
            tv_packagesize = (TextView) v.findViewById(R.id.mapPackageSize);
            img = (ImageView) v.findViewById(R.id.mapItemImg);
            rlay_item = (RelativeLayout) v.findViewById(R.id.mapitem);
        }
    }

    /**
     * Holder for the install row layout, which adds a download progress bar to the name, size and
     * icon.
     */
    public class DataOne extends ViewHolder
    {
        private TextView tv_packagename,tv_packagesize, tv_packagestatus;
        private ProgressBar dwlprogress;
        private ImageView img;
        private RelativeLayout rlay_item;

        public DataOne(View v)
        {
            super(v);
            tv_packagename = (TextView) v.findViewById(R.id.mapPackageName);
            tv_packagesize = (TextView) v.findViewById(R.id.mapPackageSize);
            dwlprogress = (ProgressBar) v.findViewById(R.id.ext_progressBar);
            tv_packagestatus = (TextView) v.findViewById(R.id.mapItemdownloading);
            img = (ImageView) v.findViewById(R.id.mapItemImg);
            rlay_item = (RelativeLayout) v.findViewById(R.id.mapitem);
        }
    }

    /**
     * Holder for the row shown while a package is being installed or uninstalled, with a progress
     * bar and status text.
     */
    public class DataTwo extends ViewHolder
    {
        private TextView tv_packagename,tv_packagesize, tv_packagestatus;
        private ProgressBar dwlprogress;
        private ImageView img;
        private RelativeLayout rlay_item;

        public DataTwo(View v)
        {
            super(v);
            tv_packagename = (TextView) v.findViewById(R.id.mapPackageName);
            tv_packagesize = (TextView) v.findViewById(R.id.mapPackageSize);
            tv_packagestatus = (TextView) v.findViewById(R.id.mapItemdownloading);
            dwlprogress = (ProgressBar) v.findViewById(R.id.ext_progressBar);
            img = (ImageView) v.findViewById(R.id.mapItemImg);
            rlay_item = (RelativeLayout) v.findViewById(R.id.mapitem);
        }
    }

    /**
     * Looks up the same views as DataTwo, but onBindViewHolder uses only the name, the size and
     * the icon, which it hides.
     */
    public class DataThree extends ViewHolder
    {
        private TextView tv_packagename,tv_packagesize, tv_packagestatus;
        private ProgressBar dwlprogress;
        private ImageView img;
        private RelativeLayout rlay_item;

        public DataThree(View v)
        {
            super(v);
            tv_packagename = (TextView) v.findViewById(R.id.mapPackageName);
            tv_packagesize = (TextView) v.findViewById(R.id.mapPackageSize);
            tv_packagestatus = (TextView) v.findViewById(R.id.mapItemdownloading);
            dwlprogress = (ProgressBar) v.findViewById(R.id.ext_progressBar);
            img = (ImageView) v.findViewById(R.id.mapItemImg);
            rlay_item = (RelativeLayout) v.findViewById(R.id.mapitem);
        }
    }

    /**
     * Common base type for the four holders, so the adapter can declare a single generic holder
     * type and cast in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Clears and refills the list from newmplist, swaps in the row state array, then rebinds all
     * rows. The array needs an entry for each position of the new list, because getItemViewType
     * indexes it directly.
     */
    public synchronized void refreshAdapter(final ArrayList<MapPackage> newmplist, final int[] array){
        mplist.clear();
        mplist.addAll(newmplist);
        arrayitemclicked = array;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {

        int viewtype;

        // Indexing here requires refreshAdapter to have set the array, with a length that covers
        // position.
        if(arrayitemclicked[position] == 1){
            viewtype = dataOne;
        }
        else if(arrayitemclicked[position] == 2){
            viewtype = dataTwo;
        }
        else {
            viewtype = dataZero;
        }

        // Any package with an id below 51 gets dataThree whatever its array entry says. For
        // example, id 50 with entry 1 still gets dataThree, while id 51 with entry 1 gets dataOne.
        if(mplist.get(position).getId() < 51){
            return dataThree;
        }

        return viewtype;

    }
}
