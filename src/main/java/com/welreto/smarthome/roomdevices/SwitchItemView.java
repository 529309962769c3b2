/*
 * Shows a switch device's icon, name and an On/Off summary for each of its ports. Port attributes
 * are gathered into a list by port number minus one, and the list is then joined into the status
 * text. Any port with no attribute shows Off.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

import java.util.ArrayList;

public class SwitchItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    /**
     * Reused across binds and cleared each time. Position i is the state of port i+1.
     */
    private ArrayList<Boolean> switchStates = new ArrayList<>();

    public SwitchItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());
        // Starts empty on every bind, so a re-used row shows only this device's ports.
        switchStates.clear();

        // Iterates the attributes once only to count them, since the count caps which port numbers
        // are accepted.
        int attributeCount = 0;
        for (DeviceAttributeVO ignored : device.getAttributes()) {
            attributeCount++;
        }

        for (DeviceAttributeVO a : device.getAttributes()) {
            if (a.getCode().startsWith("P2_SWITCH_PORT_")) {
                // port numbers are 1-based and never exceed the number of reported attributes;
                // grow the list so the port has a slot
                Integer port = Integer.valueOf(a.getCode().substring("P2_SWITCH_PORT_".length()));
                // With 4 attributes, P2_SWITCH_PORT_0 and P2_SWITCH_PORT_5 are both dropped. A
                // suffix that is not a number makes Integer.valueOf throw before this check.
                if (port < 1 || port > attributeCount) {
                    continue;
                }
                // Pads with off entries up to the port's slot. For example, from size 0, port 2
                // adds two entries and then sets index 1.
                if (switchStates.size() < port) {
                    int fill = port - switchStates.size();
                    for (int i = 0; i < fill; i++) {
                        switchStates.add(false);
                    }
                }
                // "TRUE" or "true" means on. Anything else, and anything arriving later for the
                // same port, overwrites the slot.
                switchStates.set(port-1, a.getValue().equalsIgnoreCase("true"));
            }
        }

        StringBuilder sb = new StringBuilder();
        // Builds a slash-separated list such as "Off / On". When no port attributes matched, the
        // status becomes empty text.
        for (int i = 0; i < switchStates.size(); i++) {
            Boolean state = switchStates.get(i);
            if (i != 0)
                sb.append(" / ");
            sb.append(state ? "On" : "Off");
        }

        statusView.setText(sb.toString());
    }
}
