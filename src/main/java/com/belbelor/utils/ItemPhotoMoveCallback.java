/*
 * Lets rows of a MainPhotoAdapter list be swiped left or right by touch, and passes the swiped
 * holder and its position to the adapter through ItemTouchPhotoHelperContract. getMovementFlags
 * allows swipes but no drags. onSelectedChanged and clearView bracket each gesture, so the adapter
 * is told when it starts and when it ends.
 */
package com.belbelor.utils;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.adapter.MainPhotoAdapter;

public class ItemPhotoMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchPhotoHelperContract mAdapter;

    public ItemPhotoMoveCallback(ItemTouchPhotoHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The cast is unchecked, so every holder the helper swipes must be a
        // MainPhotoAdapter.ViewHolder, or a ClassCastException follows.
        MainPhotoAdapter.ViewHolder myViewHolder = (MainPhotoAdapter.ViewHolder) viewHolder;
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder is no longer
        // bound, so the adapter should handle that value before removing an item.
        int postition = myViewHolder.getAdapterPosition();
        mAdapter.onRowSwiped(myViewHolder, postition);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = 0;
        // START and END follow the layout direction, so both horizontal swipes are accepted in
        // left-to-right and right-to-left layouts; a drag flag of 0 turns dragging off.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;


        return makeMovementFlags(dragFlags, swipeFlags);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        mAdapter.onRowMoved(source.getAdapterPosition(),
                target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Lets the helper start a swipe from a touch on the row itself, with no explicit
        // startSwipe call.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                  int actionState) {
        // Only non-idle states are forwarded; the end of a gesture is reported through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof MainPhotoAdapter.ViewHolder) {
            MainPhotoAdapter.ViewHolder myViewHolder = (MainPhotoAdapter.ViewHolder) viewHolder;
            mAdapter.onRowSelected(myViewHolder);

        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        // The base reset runs before the adapter is told that the gesture ended.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof MainPhotoAdapter.ViewHolder) {
            MainPhotoAdapter.ViewHolder myViewHolder = (MainPhotoAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);

        }
    }

    public interface ItemTouchPhotoHelperContract {

        void onRowSelected(MainPhotoAdapter.ViewHolder myViewHolder);

        void onRowClear(MainPhotoAdapter.ViewHolder myViewHolder);

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSwiped(MainPhotoAdapter.ViewHolder viewHolder, int postition);

    }
}
