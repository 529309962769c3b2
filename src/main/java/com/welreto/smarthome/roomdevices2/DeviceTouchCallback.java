package com.welreto.smarthome.roomdevices2;

import android.support.v7.widget.RecyclerView;

/**
 * Passes drag and swipe gestures on room device rows on to a DeviceMoveListener, which changes the
 * list.
 */
public class DeviceTouchCallback extends android.support.v7.widget.a.a_2.a_3 {

    private final DeviceMoveListener listener;

    public DeviceTouchCallback(DeviceMoveListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        // drag up/down, swipe start/end
        return b(3, 48);
    }

    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);
    }

    /**
     * May fire once for each row the dragged item passes, each time with the dragged and target
     * holders' current positions.
     */
    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w viewHolder, RecyclerView.w target) {
        listener.onItemMove(viewHolder.e(), target.e());
        return true;
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.e());
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return false;
    }
}
