/*
 * Turns ItemTouchHelper gestures into DeviceMoveListener calls. Each drag step calls onItemMove
 * with the dragged row's and the target row's adapter positions, and onSwiped calls onItemSwiped
 * with the row's position.
 */
package com.welreto.smarthome.roomdevices2;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DeviceTouchCallback extends ItemTouchHelper.Callback {

    private final DeviceMoveListener listener;

    public DeviceTouchCallback(DeviceMoveListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up/down, swipe start/end
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it goes on dragging from
        // the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any row starts a drag without an explicit startDrag call.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With false, a finger swipe does not start by itself, even though getMovementFlags grants
        // START and END swipe directions.
        return false;
    }
}
