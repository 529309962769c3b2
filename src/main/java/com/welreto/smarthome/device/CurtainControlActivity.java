/*
 * Runs the curtain control screen: three round buttons for open, stop and close are stacked in the
 * container, and the one that matches the curtain's status is lit. setupView loads the device by
 * the id passed in the intent and builds the buttons. It then lights the current status through
 * refreshStatus and registers an "attributeChanged" receiver that repeats refreshStatus for this
 * device. A tap sends the STATUS attribute through setAttribute and lights the tapped button at
 * once, without waiting for the server's reply. refreshStatus reads only the attributes held in
 * memory on device.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.zigberg.smarthome.R;

public class CurtainControlActivity extends DeviceActivity {

    LinearLayout container;

    RoomsRepository deviceRepository;

    SessionState session;

    OnOffButtonView openButton;

    OnOffButtonView stopButton;

    OnOffButtonView closeButton;

    /**
     * A button is lit only when the status equals its own word exactly. So "OPEN", "STOP" or
     * "CLOSE" each light one button, any other value turns all three off, and a null status throws
     * NullPointerException.
     */
    public void updateCurtainStatus(String status) {
        openButton.setStatus(status.equals("OPEN"));
        stopButton.setStatus(status.equals("STOP"));
        closeButton.setStatus(status.equals("CLOSE"));
    }

    public void closeActivity() {
        finish();
    }

    public void setupView() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the id of the device passed in the intent is used; from here on the screen works on
        // the object the repository returns for that id.
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());

        getSupportActionBar().setTitle(device.getName());

        // Buttons are added in the order open, stop, close; openView, stopView and closeView
        // hold them in that order.
        OnOffButtonView openView = OnOffButtonView_.create(this);
        openView.setIcon(R.drawable.curtain_open_icon);
        // addView must come before the next statement, because it gives the child the LinearLayout
        // params that the statement casts and edits. The margin is 15 dp converted to pixels, for
        // example 30 px at density 2.0.
        container.addView(openView);

        ((LinearLayout.LayoutParams) openView.getLayoutParams()).bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()));

        this.openButton = openView;

        // The button lights at once, before the setAttribute request has an answer; the stored
        // attribute changes only when that request succeeds.
        openView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttribute("STATUS", "OPEN");
                updateCurtainStatus("OPEN");
            }
        });

        OnOffButtonView stopView = OnOffButtonView_.create(this);
        stopView.setIcon(R.drawable.curtain_stop_icon);
        container.addView(stopView);

        ((LinearLayout.LayoutParams) stopView.getLayoutParams()).bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()));

        this.stopButton = stopView;

        stopView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttribute("STATUS", "STOP");
                updateCurtainStatus("STOP");
            }
        });

        OnOffButtonView closeView = OnOffButtonView_.create(this);
        closeView.setIcon(R.drawable.curtain_close_icon);
        container.addView(closeView);

        // The close button is last, so it gets no bottom margin.
        this.closeButton = closeView;

        closeView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttribute("STATUS", "CLOSE");
                updateCurtainStatus("CLOSE");
            }
        });

        // Lights the stored status before any broadcast arrives.
        refreshStatus();

        LocalBroadcastManager.getInstance(this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other devices are ignored, and a broadcast without a deviceId
                // extra reads as 0.
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshStatus();
                }
            }
        }, new IntentFilter("attributeChanged"));
    }

    public void refreshStatus() {
        for (DeviceAttributeVO attr : this.device.getAttributes()) {
            // The stored code carries the model prefix. With model P2_CURTAIN_SWITCH,
            // setAttribute's success handler turns code STATUS into this same code, so a
            // successful tap's value is read here on the next refresh.
            if (attr.getCode().equals("P2_CURTAIN_SWITCH_STATUS")) {
                updateCurtainStatus(attr.getValue());
            }
        }
    }


}
