/*
 * Row that shows a device's name, its room's name and an icon chosen from the device model. The
 * name, roomName and icon fields must be assigned before bind runs, or bind throws
 * NullPointerException.
 */
package com.welreto.smarthome.adddevice;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.smarthome.device.DeviceIcons;

public class RoomAddDeviceItemView extends RelativeLayout{

    TextView name;

    TextView roomName;

    ImageView icon;

    public RoomAddDeviceItemView(Context context) {
        super(context);
    }

    public void bind(DeviceRoomPair item) {
        name.setText(item.getDevice().getName());

        // A device without a room gets an empty string, so a reused row does not keep the previous
        // room's name.
        if (item.getRoom() != null) {
            roomName.setText(item.getRoom().getName());
        }
        else{
            roomName.setText("");
        }

        icon.setImageResource(DeviceIcons.iconForType(item.getDevice().getModel()));
    }
}
