/*
 * Connects ItemTouchHelper to an adapter implementing ItemTouchHelperContract so that rows of a
 * TimeLineAdapter list can be dragged up or down to reorder them. The helper asks getMovementFlags
 * what is allowed and reports each step over another row through onMove. It brackets each drag
 * with onSelectedChanged and clearView, and each of these is forwarded to the adapter.
 */
package com.belbelor.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.adapter.TimeLineAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Vertical drag only; a swipe flag of 0 means no swipe direction is accepted.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The adapter must move its own data on each step; returning true tells the helper the
        // move happened, so it keeps tracking the new position.
        mAdapter.onRowMoved(source.getAdapterPosition(),
                target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press drag off, a drag starts only when ItemTouchHelper.startDrag is called on
        // a holder.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                  int actionState) {
        // The idle state also arrives here when a drag ends, so it is filtered out; holders of
        // other types are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TimeLineAdapter.ViewHolder) {
            TimeLineAdapter.ViewHolder myViewHolder = (TimeLineAdapter.ViewHolder) viewHolder;
            mAdapter.onRowSelected(myViewHolder);

        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        // The helper resets the view first, and only then is the adapter told that the interaction
        // ended.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof TimeLineAdapter.ViewHolder) {
            TimeLineAdapter.ViewHolder myViewHolder = (TimeLineAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);

        }
    }

    public interface ItemTouchHelperContract {

        void onRowSelected(TimeLineAdapter.ViewHolder myViewHolder);

        void onRowClear(TimeLineAdapter.ViewHolder myViewHolder);

        void onRowMoved(int fromPosition, int toPosition);

    }
}
