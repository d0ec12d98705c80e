/*
 * loadMedia fills mMedia once in onCreate, and mSelection starts from the caller's list; a tap
 * changes only mSelection. GalleryAdapter draws one tile per mMedia entry, shrinking and marking
 * the selected ones, and a tap calls toggle, which edits mSelection and rebinds just that tile.
 * returnSelection copies mSelection into the result with RESULT_OK. The static getSelection lets
 * the caller read that list back, giving null for a null Intent.
 */
package com.belbelor.activity;

import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbelor.R;
import com.belbelor.utils.ItemOffsetDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images. It starts with the selection ActivityPhoto sends
 * (EXTRA_SELECTION, with the task id in EXTRATASKID), toggles pictures on tap up to 20, keeps
 * pictures already sent for the task, and returns the selection as file Uris under the same key
 * when the user goes back.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * Read in as a Serializable list but written back as a Parcelable list under the same key.
     */
    private static final String EXTRA_SELECTION = GalleryActivity.class.getPackage().getName() + ".extra.SELECTION";
    /**
     * When this extra is absent, mTaskid is null and toggle lets any selected picture be removed.
     */
    private static final String EXTRA_TASKID = "EXTRATASKID";
    private static final int MAX_SELECTION = 20;
    /**
     * Selected tiles are drawn at 80% size, leaving the tile background visible around them.
     */
    private final static float SELECTED_SCALE = 0.8f;

    Context mContext;
    /**
     * Selection is decided by Uri equality, so a caller's Uri matches a tile only if it equals the
     * file Uri built in loadMedia.
     */
    private final List<Uri> mSelection = new ArrayList<>();
    private final List<Uri> mMedia = new ArrayList<>();
    private String mTaskid;
    private GalleryAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        if (getIntent().hasExtra(EXTRA_SELECTION)) {
            // The extra must hold a List of Uri; the cast is unchecked.
            mSelection.addAll((List<Uri>) getIntent().getSerializableExtra(EXTRA_SELECTION));
        }
        mTaskid = getIntent().getStringExtra(EXTRA_TASKID);
        loadMedia();

        int space = getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
        int tileSize = getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
        // Columns are the screen width divided by the tile size plus both offsets, with at least
        // 1. Example: 1080 px with 300 px tiles and 8 px offsets gives 1080 / 316 = 3.
        int tileCount = Math.max(1, getResources().getDisplayMetrics().widthPixels / (tileSize + 2 * space));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(space));
        recyclerView.setLayoutManager(new GridLayoutManager(this, tileCount));
        mAdapter = new GalleryAdapter(tileSize);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        returnSelection();
    }

    /**
     * Both toolbar up and back end here, so leaving always reports RESULT_OK with the current
     * selection, even when it is unchanged.
     */
    private void returnSelection() {
        Intent data = new Intent();
        // putParcelableArrayListExtra needs an ArrayList, hence the copy.
        data.putParcelableArrayListExtra(EXTRA_SELECTION, new ArrayList<>(mSelection));
        setResult(RESULT_OK, data);
        finish();
    }

    public static List<Uri> getSelection(Intent data) {
        if (data != null) {
            // Null when the result carries no such extra.
            return data.getParcelableArrayListExtra(EXTRA_SELECTION);
        }
        return null;
    }

    /**
     * Device images, newest first, as file Uris (ActivityPhoto reads their paths).
     */
    private void loadMedia() {
        // Only the file path column is read, newest images first by DATE_ADDED.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows without a path are skipped, so mMedia can be shorter than the cursor.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null) {
                    mMedia.add(Uri.fromFile(new File(path)));
                }
            }
            cursor.close();
        }
    }

    /**
     * A picture already sent for this task stays selected; a new one is added only below the
     * maximum.
     */
    private void toggle(int position) {
        Uri uri = mMedia.get(position);
        if (mSelection.contains(uri)) {
            // Every Uri here comes from Uri.fromFile, so getPath gives the file path back.
            if (mTaskid != null && new ActivityPhoto().photoExist(mContext, uri.getPath(), mTaskid, 1)) {
                Toast.makeText(mContext, getResources().getString(R.string.picture_on_server_noremove), Toast.LENGTH_SHORT).show();
                return;
            }
            mSelection.remove(uri);
        } else {
            // The limit applies only to adding, so a caller list above 20 can still shrink but
            // cannot grow.
            if (mSelection.size() >= MAX_SELECTION) {
                Toast.makeText(mContext, getResources().getString(R.string.activity_gallery_max_selection_reached), Toast.LENGTH_SHORT).show();
                return;
            }
            mSelection.add(uri);
        }
        // Only this tile is rebound, because no other tile's look depends on the change.
        mAdapter.notifyItemChanged(position);
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private final int mTileSize;

        GalleryAdapter(int tileSize) {
            mTileSize = tileSize;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            ImageView mImageSelected;

            ViewHolder(FrameLayout itemView) {
                super(itemView);
                mImageView = new ImageView(itemView.getContext());
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The picture's height is fixed to mTileSize, and its width fills the grid column.
                itemView.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileSize));
                mImageSelected = new ImageView(itemView.getContext());
                mImageSelected.setImageResource(R.drawable.outline_done_white_24);
                itemView.addView(mImageSelected, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while the position is NO_POSITION, during a layout update, are
                        // ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            toggle(position);
                        }
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout item = new FrameLayout(parent.getContext());
            // The tile is built in code with a fixed height, so every row has the same height.
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileSize));
            item.setBackgroundResource(R.color.gallery_item_background);
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Uri uri = mMedia.get(position);
            boolean selected = mSelection.contains(uri);
            holder.mImageView.setScaleX(selected ? SELECTED_SCALE : 1);
            holder.mImageView.setScaleY(selected ? SELECTED_SCALE : 1);
            holder.mImageSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Glide replaces any earlier load into a reused ImageView, so a recycled tile does not
            // keep showing an old picture.
            Glide.with(holder.mImageView.getContext())
                    .load(uri)
                    .apply(RequestOptions.centerCropTransform().placeholder(R.color.gallery_item_background))
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            // One tile per loaded image; the count never changes after onCreate.
            return mMedia.size();
        }
    }
}
