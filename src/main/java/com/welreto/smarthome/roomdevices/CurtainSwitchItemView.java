/*
 * Fills a curtain-switch row from a device. The icon comes from the device model, the name from
 * the device name, and the status text from the curtain-status attribute. The widget fields must
 * already be wired by the generated layout subclass.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

import java.util.ArrayList;

public class CurtainSwitchItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    private ArrayList<Boolean> states = new ArrayList<>();

    public CurtainSwitchItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        // Every attribute whose code starts with the prefix overwrites the status, so the last one
        // wins. The checks are case-sensitive, so "open" falls through and shows Stopped.
        for (DeviceAttributeVO a : device.getAttributes()) {
            if (a.getCode().startsWith("P2_CURTAIN_SWITCH_STATUS")) {
                if (a.getValue().equals("CLOSE"))
                    statusView.setText("Closing");
                else if (a.getValue().equals("OPEN"))
                    statusView.setText("Opening");
                else
                    statusView.setText("Stopped");
            }
        }
    }
}
