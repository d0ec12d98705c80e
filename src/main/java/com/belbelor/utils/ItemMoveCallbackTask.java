/*
 * Attaches ItemTouchHelper to a TaskListAdapter list and reports, through
 * ItemTouchHelperContractTask, when a row is picked up and released. Rows may be dragged
 * vertically, but onMove refuses every move, so this callback never changes the list order. Only
 * onRowSelected and onRowClear reach the adapter.
 */
package com.belbelor.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.adapter.TaskListAdapter;

public class ItemMoveCallbackTask extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContractTask mAdapter;

    public ItemMoveCallbackTask(ItemTouchHelperContractTask adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returning false tells the helper that no move took place, so onMoved is not called and
        // the dragged row keeps its adapter position.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags begin only through an explicit startDrag call on the helper.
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
        // Runs when a drag starts; the idle state that ends it is handled in clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TaskListAdapter.ViewHolder) {
            TaskListAdapter.ViewHolder myViewHolder = (TaskListAdapter.ViewHolder) viewHolder;
            mAdapter.onRowSelected(myViewHolder);

        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        // Called once the drag is over and its animation has finished; the base call resets the
        // view before the adapter hears of it.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof TaskListAdapter.ViewHolder) {
            TaskListAdapter.ViewHolder myViewHolder = (TaskListAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);

        }
    }

    public interface ItemTouchHelperContractTask {

        void onRowSelected(TaskListAdapter.ViewHolder myViewHolder);

        void onRowClear(TaskListAdapter.ViewHolder myViewHolder);

        void onRowMoved(int fromPosition, int toPosition);

    }
}
