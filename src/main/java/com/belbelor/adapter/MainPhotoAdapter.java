/*
 * Shows a task's photos as Uris in a RecyclerView grid and handles the drag and swipe callbacks of
 * ItemPhotoMoveCallback. Each bind asks ActivityPhoto.photoExistRemove for a status code for the
 * photo path and task id, then shrinks the image and shows a badge for codes 1 and 2. A long press
 * checks ActivityPhoto.photoExist before it asks StartDragListener to start a drag. A swipe
 * removes the photo only for codes 0 and 3, and code 0 also deletes the matching photo row through
 * the content provider. PhotoListener is told of every selection, swipe and clear.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbelor.R;
import com.belbelor.activity.ActivityPhoto;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.ItemPhotoMoveCallback;
import com.belbelor.utils.PhotoListener;
import com.belbelor.utils.StartDragListener;

import java.util.ArrayList;
import java.util.List;

public class MainPhotoAdapter extends RecyclerView.Adapter<MainPhotoAdapter.ViewHolder> implements ItemPhotoMoveCallback.ItemTouchPhotoHelperContract {

    private static final String LOG_TAG = MainPhotoAdapter.class.getSimpleName();

    /**
     * Image scale used for status codes 1 and 2, so those photos sit at 80% of the cell with a
     * badge over them.
     */
    private final static float SELECTED_SCALE = 0.8f;
    private final static float UNSELECTED_SCALE = 1.0f;

    /**
     * Owned by the adapter: swapData copies into it, and onRowSwiped removes from it.
     */
    private final List<Uri> mData = new ArrayList<>();
    private final PhotoListener mPhotoListener;
    private final StartDragListener mStartDragListener;
    private Context mContext;
    /**
     * Paired with each photo's Uri path in every status query and in the photo-row delete.
     */
    private String mTaskid;

    public MainPhotoAdapter(Context context, StartDragListener startDragListener, PhotoListener photoListener, String taskid) {
        mStartDragListener = startDragListener;
        mPhotoListener = photoListener;
        mContext = context;
        mTaskid = taskid;
    }

    @Override
    public MainPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_photomain, parent, false);

        // The click callback is empty; only the long-press callback does anything.
        MainPhotoAdapter.ViewHolder viewHolder = new MainPhotoAdapter.MediaViewHolder(view, new ViewHolder.IViewHolderClick() {
            @Override
            public void onCardClick(View caller, int position, ViewHolder vh) {

            }
        }, new ViewHolder.IViewHolderLongClick() {
            @Override
            public void onCardDragLongClick(View caller, int position, ViewHolder vh) {

                ActivityPhoto photoact = new ActivityPhoto();

                String pathName = mData.get(position).getPath();

                // Only a false result starts the drag and notifies the listener; otherwise a toast
                // says the picture cannot be removed.
                Boolean photosent = photoact.photoExist(mContext, pathName, mTaskid, 1);

                if (photosent == false) {
                    mStartDragListener.requestDrag(vh);
                    mPhotoListener.handleItemSelected();

                } else {
                    String photosenttoast = mContext.getResources().getString(R.string.picture_on_server_noremove);
                    Toast.makeText(mContext, photosenttoast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MainPhotoAdapter.ViewHolder vh, int position) {
        Uri uriToLoad = mData.get(position);

        // This cast holds because onCreateViewHolder only creates MediaViewHolder instances.
        MainPhotoAdapter.MediaViewHolder photodata = (MainPhotoAdapter.MediaViewHolder) vh;

        ActivityPhoto photoact = new ActivityPhoto();

        String pathName = mData.get(position).getPath();

        int photosent = photoact.photoExistRemove(mContext, pathName, mTaskid);

        // Codes 0 and 3 reset scale to 1 and hide the badge, undoing a shrink left by an earlier
        // bind of a recycled holder; a code other than 0 to 3 changes neither scale nor badge.
        if (photosent == 0 || photosent == 3) {
            photodata.mImageSent.setVisibility(View.GONE);
            photodata.mImageView.setScaleX(1);
            photodata.mImageView.setScaleY(1);

        } else if (photosent == 1) {
            photodata.mImageView.setScaleX(SELECTED_SCALE);
            photodata.mImageView.setScaleY(SELECTED_SCALE);
            photodata.mImageSent.setVisibility(View.VISIBLE);
            photodata.mImageSent.setImageResource(R.drawable.outline_done_white_24);
        } else if (photosent == 2) {
            photodata.mImageView.setScaleX(SELECTED_SCALE);
            photodata.mImageView.setScaleY(SELECTED_SCALE);
            photodata.mImageSent.setVisibility(View.VISIBLE);
            photodata.mImageSent.setImageResource(R.drawable.outline_done_all_white_24);
        }


        // Glide skips its memory cache, so a changed file at the same Uri is reloaded rather than
        // served from memory.
        Glide
                .with(photodata.mImageView.getContext())
                .load(uriToLoad)
                .apply(RequestOptions
                        .skipMemoryCacheOf(true)
                        .centerCrop()
                        .placeholder(R.color.gallery_item_background))
                .into(photodata.mImageView);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * List.equals compares elements in order, so the same photos in the same order cause no
     * refresh. A null argument never equals mData, so it empties the list and refreshes.
     */
    public void swapData(@Nullable final List<Uri> data) {
        if (!mData.equals(data)) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

    }

    @Override
    public void onRowSelected(ViewHolder vh) {
        mPhotoListener.handleItemSelected();

    }

    @Override
    public void onRowClear(ViewHolder vh) {
        mPhotoListener.handleItemCleared();
    }

    @Override
    public void onRowSwiped(ViewHolder vh, int adapterPosition) {

        // The status is queried again at swipe time, not taken from the bind.
        ActivityPhoto photoact = new ActivityPhoto();

        String pathName = mData.get(adapterPosition).getPath();

        int photosent = photoact.photoExistRemove(mContext, pathName, mTaskid);

        if (photosent == 3) {
            // The item is removed before handleItemSwiped, so the listener gets the list without
            // the swiped photo.
            mData.remove(adapterPosition);
            notifyDataSetChanged();
            mPhotoListener.handleItemSwiped(adapterPosition, mData);
            mPhotoListener.handleItemCleared();

        } else if (photosent == 0) {
            mData.remove(adapterPosition);
            notifyDataSetChanged();
            mPhotoListener.handleItemSwiped(adapterPosition, mData);
            mPhotoListener.handleItemCleared();

            // Deletes by both file name and task id, so the same file attached to another task
            // keeps its row.
            String selection_check2 = "filename = ?  AND taskid = ? ";
            String[] selectionArgs_check2 = {pathName, mTaskid};
            deleteRowGeneric(mContext, selection_check2, selectionArgs_check2, BelbeLorContentProviderSecond.CONTENT_URI_PHOTO);

        } else {
            // Rebinding restores the swiped row to view, because nothing is removed from mData.
            notifyDataSetChanged();

            String photosenttoast = mContext.getResources().getString(R.string.picture_on_server_noremove);
            Toast.makeText(mContext, photosenttoast, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the number of rows ContentResolver.delete reports as removed; onRowSwiped ignores
     * the value.
     */
    public int deleteRowGeneric(Context context, String selection_check2, String[] selectionArgs_check2, Uri selected_table) {
        int rowsDeleted = 0;

        rowsDeleted = context.getContentResolver().delete(
                selected_table,  //uri
                selection_check2,          //selection
                selectionArgs_check2);    //selectionArguments

        return rowsDeleted;

    }

    /**
     * Base holder that sends clicks and long clicks to the callbacks given at creation, along with
     * its position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;


        /**
         * Private, so only classes inside MainPhotoAdapter can build holders.
         */
        private ViewHolder(View itemView, IViewHolderClick listener, IViewHolderLongClick longlistener) {
            super(itemView);

            this.listener = listener;
            itemView.setOnClickListener(this);

            this.longlistener = longlistener;

            itemView.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            longlistener.onCardDragLongClick(v, getPosition(), this);
            // Returning false leaves the long click unconsumed after the drag request has been
            // made.
            return false;
        }

        @Override
        public void onClick(View v) {
            listener.onCardClick(v, getPosition(), this);
        }

        public interface IViewHolderClick {
            public void onCardClick(View caller, int position, ViewHolder vh);
        }

        public interface IViewHolderLongClick {
            public void onCardDragLongClick(View caller, int position, ViewHolder vh);
        }


    }


    /**
     * Inner class tied to an adapter instance. It adds the photo view and the badge view, and
     * keeps its own copies of the two callbacks beside those in the base class.
     */
    public class MediaViewHolder extends MainPhotoAdapter.ViewHolder {
        public ImageView mImageView;
        public ImageView mImageSent;
        protected MainPhotoAdapter.ViewHolder.IViewHolderClick listener;
        protected MainPhotoAdapter.ViewHolder.IViewHolderLongClick longlistener;

        public MediaViewHolder(View itemView, MainPhotoAdapter.ViewHolder.IViewHolderClick listener, MainPhotoAdapter.ViewHolder.IViewHolderLongClick longlistener) {
            super(itemView, listener, longlistener);
            this.listener = listener;
            this.longlistener = longlistener;
            mImageView = itemView.findViewById(R.id.image);
            mImageSent = itemView.findViewById(R.id.image_tosend);
        }

    }
}
