package com.welreto.smarthome.rooms;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemViewHolder;

import java.util.List;

/**
 * Keeps no copy of its own; rows come from the shared RoomsRepository's current list, so a reload
 * shows on the next redraw.
 */
public class RoomsAdapter extends BaseListAdapter {

    RoomsRepository repository;

    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoomHolder((ItemViewHolder<RoomItemView>) holder, position);
    }

    /**
     * The holder must be an ItemViewHolder<RoomItemView>, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    public void bindRoomHolder(ItemViewHolder<RoomItemView> holder, int position) {
        holder.getView().bind((RoomVO) getItems().get(position));
    }

    /**
     * position is unused; every row uses the same RoomItemView layout.
     */
    protected RoomItemView createRoomView(ViewGroup viewGroup, int position) {

        return RoomItemViewImpl.build(context);
    }

    @Override
    protected View createView(ViewGroup viewGroup, int i) {
        return createRoomView(viewGroup, i);
    }

    @Override
    protected List<RoomVO> getItems() {
        return repository.getRooms();
    }
}
