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

    private RoomDevicesAdapter listener;

    public RoomDeviceItemView(Context context) {
        super(context);
    }


    /**
     * listener is only set by bind, so calling this before any bind throws NullPointerException.
     * A drag moves rows without rebinding them, so the row's holder gives its current position.
     */
    public void onRemoveClicked() {
        listener.onItemSwiped(((RecyclerView) getParent()).getChildViewHolder(this).getAdapterPosition());
    }

    /**
     * Keeps the listener; each rebind replaces it.
     */
    public void bind(int position, RoomDevicesAdapter listener, DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        this.listener = listener;
    }
}
