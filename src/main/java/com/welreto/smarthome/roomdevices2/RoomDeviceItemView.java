package com.welreto.smarthome.roomdevices2;

import android.content.Context;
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

    ToastHelper itemMenu;

    VisibilityToggle helper;

    /**
     * Position as of the last bind; onRemoveClicked removes whatever item is at that index now.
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
        listener.onItemSwiped(position);
    }

    /**
     * Keeps position and listener for the remove button; each rebind replaces both.
     */
    public void bind(int position, RoomDevicesAdapter listener, DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        this.position = position;
        this.listener = listener;
    }
}
