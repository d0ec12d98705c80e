/*
 * Lists suggested destinations in a RecyclerView. Position 0 can be a home row (desttype 1) and
 * position 1 can be a work row (desttype 2), each with its own layout; every other item uses the
 * generic suggestion layout. onBindViewHolder fills in the HTML title, the vicinity and the
 * distance, and attaches click handlers that report to the optional listener. Generic rows report
 * value 4. Home and work rows report value 3 when they have coordinates, and otherwise ask the
 * listener to set a location; a long press on them always asks. refreshAdapter copies the new list
 * before replacing the contents.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.model.SuggestedResult;

import java.util.ArrayList;

public class DestinationRecyclerAdapter extends RecyclerView.Adapter<DestinationRecyclerAdapter.ViewHolder> {

    private static final String LOG_TAG = "DestinationRecyclerAdapter";

    private static final boolean DEBUG = false;
    private Context mContext;
    /**
     * Kept by reference. refreshAdapter clears and refills this same object.
     */
    private ArrayList<SuggestedResult> mResults;
    private static final int VIEW_TYPE_ROW_1 =1;
    private static final int VIEW_TYPE_ROW_2 =2;
    private static final int VIEW_TYPE_ROW_3 =3;
    Activity myActivity;

    /**
     * Held by this adapter instance; setting it on one adapter does not affect others.
     */
    customButtonListener customListner;
    /**
     * onButtonClickListner gets value 4 for an ordinary suggestion and 3 for a home or work row
     * that has coordinates. onSetlocationClickListner gets the raw title and vicinity: the HTML is
     * not parsed and "<br/>" is not replaced.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, int value);
        public void onSetlocationClickListner(int position, int desttype, String highlightedtitle, String vicinity);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }


    public DestinationRecyclerAdapter(Context context, ArrayList<SuggestedResult> results, Activity a) {

        this.myActivity=a;
        mContext = context;
        mResults = results;
    }
    //customer viewholder for each view type
    public class RowOne extends ViewHolder {
        TextView tv_highlightedtitle;
        TextView tv_vicinity;
        TextView tv_destdist;
        public RowOne(View itemView) {
            super(itemView);

            tv_highlightedtitle = (TextView) itemView.findViewById(R.id.txt_highlightedtitle);
            tv_vicinity = (TextView) itemView.findViewById(R.id.txt_vicinity);
            tv_destdist = (TextView) itemView.findViewById(R.id.txt_destdist);
        }

    }

    /**
     * Holder for the home layout (type 2).
     */
    public class RowTwo extends ViewHolder {
        TextView tv_highlightedtitle;
        TextView tv_vicinity;
        TextView tv_destdist;
        private ImageView imghome;

        public RowTwo(View itemView) {
            super(itemView);

            tv_highlightedtitle = (TextView) itemView.findViewById(R.id.txt_highlightedtitle);
            tv_vicinity = (TextView) itemView.findViewById(R.id.txt_vicinity);
            tv_destdist = (TextView) itemView.findViewById(R.id.txt_destdist);
            imghome=(ImageView)itemView.findViewById(R.id.img_home) ;
        }

    }

    /**
     * Holder for the work layout (type 3).
     */
    public class RowThree extends ViewHolder  {
        TextView tv_highlightedtitle;
        TextView tv_vicinity;
        TextView tv_destdist;
        private ImageView imgwork;

        public RowThree(View itemView) {
            super(itemView);

            tv_highlightedtitle = (TextView) itemView.findViewById(R.id.txt_highlightedtitle);
            tv_vicinity = (TextView) itemView.findViewById(R.id.txt_vicinity);
            tv_destdist = (TextView) itemView.findViewById(R.id.txt_destdist);
            imgwork = (ImageView) itemView.findViewById(R.id.img_work);
        }

    }

    @Override
    public int getItemViewType(int position) {
         // Only the first two positions can be special. Position 0 with desttype 1 gives ROW_2.
         // Position 0 with desttype 2 gives ROW_1. Position 1 with desttype 2 gives ROW_3. Any
         // other position gives ROW_1 whatever its desttype.
         if((position==0)&&(mResults.get(position).getDesttype()==1)){
            return VIEW_TYPE_ROW_2;
        }
        else if((position==1) && (mResults.get(position).getDesttype()==2)){
            return VIEW_TYPE_ROW_3;
            }
       else
        return VIEW_TYPE_ROW_1;
    }
    @Override
    public DestinationRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch(viewType){
            case VIEW_TYPE_ROW_1:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_destinationsuggested, parent, false);
                return new RowOne(view);
            case VIEW_TYPE_ROW_2:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_homedestination, parent, false);
                return new RowTwo(view);
            case VIEW_TYPE_ROW_3:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_workdestination, parent, false);
                return new RowThree(view);
            default:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_destinationsuggested, parent, false);
                return new RowOne(view);
        }

    }

    @Override
    public void onBindViewHolder(DestinationRecyclerAdapter.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();

        switch (type) {
            case VIEW_TYPE_ROW_1:
                DestinationRecyclerAdapter.RowOne rowOne = (DestinationRecyclerAdapter.RowOne) holder;
                // fromHtml's spanned result is set directly, so tag styling such as bold stays
                // visible.
                rowOne.tv_highlightedtitle.setText(Html.fromHtml(mResults.get(position).getHighlightedtitle()));
                // Only the exact "<br/>" spelling is replaced. For example, "A<br/>B" becomes
                // "A,B", while "<br>" is left as it is.
                String myvicinity=mResults.get(position).getVicinity().replace("<br/>", ",");
                String mydestdist=mResults.get(position).getDistance();
                rowOne.tv_vicinity.setText(myvicinity);
                rowOne.tv_destdist.setText(mydestdist);

                // A new listener is set on every bind, replacing the one from the previous binding
                // of this recycled view.
                rowOne.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (customListner != null) {
                            customListner.onButtonClickListner(position, 4);
                        }
                    }
                });

                break;
            case VIEW_TYPE_ROW_2:

                    DestinationRecyclerAdapter.RowTwo rowTwo = (DestinationRecyclerAdapter.RowTwo) holder;

                rowTwo.tv_highlightedtitle.setText(Html.fromHtml(mResults.get(position).getHighlightedtitle()));
                String mywvicinity=mResults.get(position).getVicinity().replace("<br/>", ",");
                String mywdestdist=mResults.get(position).getDistance();
                rowTwo.tv_vicinity.setText(mywvicinity);
                rowTwo.tv_destdist.setText(mywdestdist);

                // Returning true consumes the long press, so no ordinary click fires after it.
                rowTwo.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (customListner != null) {
                            customListner.onSetlocationClickListner(position,mResults.get(position).getDesttype(), mResults.get(position).getHighlightedtitle(), mResults.get(position).getVicinity());
                        }
                        return true;
                    }
                });
                rowTwo.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A coordinate of exactly 0 counts as not set. For example, lat 0 with lng
                        // 12.5 takes the set-location path, and only when both are nonzero does
                        // the row report value 3.
                        if (mResults.get(position).getDestlat() != 0 && mResults.get(position).getDestlng() != 0) {
                            if (customListner != null) {
                                customListner.onButtonClickListner(position, 3);
                            }
                        } else {
                            if (customListner != null) {
                                customListner.onSetlocationClickListner(position, mResults.get(position).getDesttype(), mResults.get(position).getHighlightedtitle(), mResults.get(position).getVicinity());
                            }

                        }
                    }

                });

                break;

            // The work row follows the same click and long-press rules as the home row.
            case VIEW_TYPE_ROW_3:

                    DestinationRecyclerAdapter.RowThree rowThree = (DestinationRecyclerAdapter.RowThree) holder;

                rowThree.tv_highlightedtitle.setText(Html.fromHtml(mResults.get(position).getHighlightedtitle()));
                String myxvicinity=mResults.get(position).getVicinity().replace("<br/>", ",");
                String myxdestdist=mResults.get(position).getDistance();
                rowThree.tv_vicinity.setText(myxvicinity);
                rowThree.tv_destdist.setText(myxdestdist);

                rowThree.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (customListner != null) {
                            customListner.onSetlocationClickListner(position, mResults.get(position).getDesttype(), mResults.get(position).getHighlightedtitle(), mResults.get(position).getVicinity());
                        }
                        return true;
                    }
                });
                rowThree.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mResults.get(position).getDestlat() != 0 && mResults.get(position).getDestlng() != 0){
                            if (customListner != null) {
                                customListner.onButtonClickListner(position, 3);
                            }
                        }
                        else{
                            if (customListner != null) {
                                customListner.onSetlocationClickListner(position, mResults.get(position).getDesttype(), mResults.get(position).getHighlightedtitle(), mResults.get(position).getVicinity());
                            }

                        }
                    }

                });

                break;

        }
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }


    /**
     * The constructor only tags the view and registers neither listener. onLongClick returns
     * false, so it does not consume the press. onClick skips positions 0 and 1 and reports value 4
     * for the rest.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        public  ViewHolder(View itemView) {
            super(itemView);

            itemView.setTag(itemView);
        }

        @Override
        public boolean onLongClick(View v) {


            return false;
        }

        @Override
        public void onClick(View v) {

            if (customListner != null && this.getAdapterPosition() != 0  && this.getAdapterPosition() != 1) {
                customListner.onButtonClickListner(getAdapterPosition(), 4);
            }
        }
    }

    /**
     * The shallow clone is taken before clear, so passing mResults itself still refills it. The
     * elements are shared with dest, not copied.
     */
    public synchronized void refreshAdapter(ArrayList<SuggestedResult> dest) {

        ArrayList<SuggestedResult> mnewdest = new ArrayList<>();
        mnewdest = (ArrayList<SuggestedResult>) dest.clone();
        mResults.clear();
        mResults.addAll(mnewdest);

        notifyDataSetChanged();
    }

}
