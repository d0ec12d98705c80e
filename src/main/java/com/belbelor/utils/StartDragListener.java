package com.belbelor.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the screens that own an ItemTouchHelper. Adapters call requestDrag to start
 * dragging one of their rows.
 */
public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
