package com.welreto.smarthome.roomdevices2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.device.DeviceIcons;

public class RoomDeviceItemView extends RelativeLayout{

    RoomRestServiceWrapper service;

    TextView nameView;

    ImageView iconView;

    ToastHelper notifier;

    VisibilityToggle progress;

    /**
     * Position as of the last bind. A drag moves rows without rebinding them, so onRemoveClicked
     * asks the row's holder for its current position instead.
     */
    private int position = 0;

    private RoomDevicesAdapter listener;

    public RoomDeviceItemView(Context context) {
        super(context);
    }


    /**
     * listener is only set by bind, so calling this before any bind throws NullPointerException.
     */
    public void onRemoveClicked() {
        listener.onItemSwiped(((RecyclerView) getParent()).getChildViewHolder(this).getAdapterPosition());
    }

    /**
     * Keeps position and listener; each rebind replaces both.
     */
    public void bind(int position, RoomDevicesAdapter listener, DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        this.position = position;
        this.listener = listener;
    }
}
