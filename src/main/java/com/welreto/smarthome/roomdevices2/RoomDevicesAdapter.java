/*
 * Adapter over a room's device list that edits it in place. Rows read room.getDevices(), drags
 * call Collections.swap on the returned list, and removals call remove on it. Each bound row gets
 * this adapter as its listener, so its remove click reaches onItemSwiped.
 */
package com.welreto.smarthome.roomdevices2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemViewHolder;

import java.util.Collections;
import java.util.List;

public class RoomDevicesAdapter extends BaseListAdapter implements DeviceMoveListener {

    private RoomVO room;

    private Context context;

    public RoomDevicesAdapter(RoomVO room, Context context) {
        super();

        this.room = room;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceHolder((ItemViewHolder<RoomDeviceItemView>) holder, position);
    }

    public void bindDeviceHolder(ItemViewHolder<RoomDeviceItemView> holder, int position) {

        holder.getView().bind(position, this, (DeviceVO) getItems().get(position));
    }

    @Override
    public void onItemMove(int from, int to) {
        // Moves the item by successive neighbour swaps, so the rows in between shift by one.
        // Example: from 1 to 3 on A,B,C,D swaps 1↔2 then 2↔3, giving A,C,D,B.
        if (from < to) {
            for (int index = from; index < to; index++) {
                Collections.swap(room.getDevices(), index, index + 1);
            }
        }
        else {
            for (int index = from; index > to; index--) {
                Collections.swap(room.getDevices(), index, index - 1);
            }
        }

        // Only a move notification is sent, so moved rows keep the position passed to bind
        // earlier. RoomDeviceItemView asks its holder for the live position instead.
        notifyItemMoved(from, to);
    }

    @Override
    public void onItemSwiped(int position) {
        // position must lie within the list, or remove throws IndexOutOfBoundsException.
        // notifyDataSetChanged then rebinds every visible row against the shortened list.
        room.getDevices().remove(position);
        notifyDataSetChanged();
    }

    protected RoomDeviceItemView createDeviceView(ViewGroup viewGroup, int i) {
        return RoomDeviceItemViewImpl.build(context);
    }

    @Override
    protected View createView(ViewGroup viewGroup, int i) {
        return createDeviceView(viewGroup, i);
    }

    @Override
    protected List<DeviceVO> getItems() {
        return room.getDevices();
    }
}
