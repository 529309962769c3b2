/*
 * Shows one on/off button per outlet port and sends each toggle through setAttribute. setupScreen
 * builds portStates from the attributes whose codes start with "P2_OUTLET_PORT_". It then creates
 * one LabeledOnOffButtonView per entry, adding it to both portContainer and portViews, and
 * registers a receiver. refreshPorts parses the same attributes again and updates the existing
 * views. portStates and portViews share positions, with index 0 holding port 1.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.zigberg.smarthome.R;

import java.util.ArrayList;

public class OutletActivity extends DeviceActivity {

    LinearLayout portContainer;

    RoomsRepository deviceRepository;

    SessionState session;

    /**
     * Index i holds the state of port i+1; a port with no attribute stays false.
     */
    private ArrayList<Boolean> portStates = new ArrayList<>();
    private ArrayList<LabeledOnOffButtonView> portViews = new ArrayList<>();


    public void navigateUp() {
        finish();
    }


    public void setupScreen() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());
        getSupportActionBar().setTitle(device.getName());

        // Display controls
        for (DeviceAttributeVO attr : device.getAttributes()) {
            if (attr.getCode().startsWith("P2_OUTLET_PORT_")) {
                // The suffix is the 1-based port number, so "P2_OUTLET_PORT_3" gives 3; a
                // non-numeric suffix throws, and 0 gives index -1 in set, which also throws.
                Integer port = Integer.valueOf(attr.getCode().substring("P2_OUTLET_PORT_".length()));
                // Pads the list with false so that index port-1 exists even when ports arrive out
                // of order: PORT_3 on an empty list adds three entries and sets index 2, and a
                // later PORT_1 just sets index 0.
                if (portStates.size() < port) {
                    int count = port - portStates.size();
                    for (int i = 0; i < count; i++) {
                        portStates.add(false);
                    }
                }
                portStates.set(port - 1, attr.getValue().equalsIgnoreCase("true"));
            }
        }

        for (int i = 0; i < portStates.size(); i++) {
            final LabeledOnOffButtonView button = LabeledOnOffButton.build(this);
            portViews.add(button);
            portContainer.addView(button);
            // Weight 1 on every button gives each one an equal share of the container's spare
            // space.
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            View buttonView = button.findViewById(R.id.button);
            button.setStatus(portStates.get(i));
            // A final copy of the loop index lets the listener know its own port after the loop
            // has moved on.
            final int idx = i;
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    portStates.set(idx, !portStates.get(idx));
                    // Sends 1-based names, so the first button writes "PORT_1" with "true" or
                    // "false"; the button is updated without waiting for a broadcast.
                    setAttribute("PORT_" + (idx + 1), portStates.get(idx).toString().toLowerCase());
                    button.setStatus(portStates.get(idx));
                }
            });
        }

        // No initial refreshPorts call follows, because each button already got its state when it
        // was built above.
        LocalBroadcastManager.getInstance(OutletActivity.this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshPorts();
                }
            }
        }, new IntentFilter("attributeChanged"));
    }


    public void refreshPorts() {
        for (DeviceAttributeVO attr : device.getAttributes()) {
            if (attr.getCode().startsWith("P2_OUTLET_PORT_")) {
                Integer port = Integer.valueOf(attr.getCode().substring("P2_OUTLET_PORT_".length()));
                if (portStates.size() < port) {
                    int count = port - portStates.size();
                    for (int i = 0; i < count; i++) {
                        portStates.add(false);
                    }
                }
                portStates.set(port - 1, attr.getValue().equalsIgnoreCase("true"));
            }
        }

        // Only updates the views built in setupScreen; no views are added here.
        for (int i = 0; i < portStates.size(); i++) {
            Boolean status = portStates.get(i);
            portViews.get(i).setStatus(status);
        }
    }
}
