/*
 * Shows an outlet's icon, name and a per-port On/Off summary. bind() collects the port attributes
 * into a list indexed by port number minus one, then joins the list into the status text. Ports
 * with no attribute appear as Off.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

import java.util.ArrayList;

public class OutletItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    /**
     * Kept between binds and cleared at the start of each one. Index i holds the state of port
     * i+1.
     */
    private ArrayList<Boolean> outletStates = new ArrayList<>();

    public OutletItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());
        // Starts empty on every bind, so a re-used row shows only this device's ports.
        outletStates.clear();

        // The attribute count is the upper bound for a port number. For example, with 3 attributes
        // P2_OUTLET_PORT_4 is skipped.
        int attributeCount = 0;
        for (DeviceAttributeVO ignored : device.getAttributes()) {
            attributeCount++;
        }

        for (DeviceAttributeVO a : device.getAttributes()) {
            if (a.getCode().startsWith("P2_OUTLET_PORT_")) {
                // port numbers are 1-based and never exceed the number of reported attributes;
                // grow the list so the port has a slot
                Integer port = Integer.valueOf(a.getCode().substring("P2_OUTLET_PORT_".length()));
                // Skipping out-of-range ports keeps the list from growing past the attribute
                // count. A non-numeric suffix still throws NumberFormatException from
                // Integer.valueOf above.
                if (port < 1 || port > attributeCount) {
                    continue;
                }
                // Example: if the list holds 1 entry and port 3 arrives, two false entries are
                // added, giving size 3, and index 2 is then set.
                if (outletStates.size() < port) {
                    int fill = port - outletStates.size();
                    for (int i = 0; i < fill; i++) {
                        outletStates.add(false);
                    }
                }
                // The comparison ignores case, so "True" counts as on, and any other value counts
                // as off.
                outletStates.set(port-1, a.getValue().equalsIgnoreCase("true"));
            }
        }

        StringBuilder sb = new StringBuilder();
        // Joins the states in port order, so [true, false, true] becomes "On / Off / On". An empty
        // list gives empty status text.
        for (int i = 0; i < outletStates.size(); i++) {
            Boolean state = outletStates.get(i);
            if (i != 0)
                sb.append(" / ");
            sb.append(state ? "On" : "Off");
        }

        statusView.setText(sb.toString());
    }
}
