/*
 * Shows one light device's brightness, color and power, and sends user changes through the
 * inherited setAttribute. setupScreen resolves the device, wires the two seek bars, registers a
 * broadcast receiver and draws the first state. refreshState copies attribute values into the
 * widgets. togglePower flips the same powerOn flag that refreshState writes. The view fields and
 * deviceRepository must be set before setupScreen runs, because it uses them straight away.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;

public class LightTempControlActivity extends DeviceActivity {

    SeekBar brightnessBar;

    TextView brightnessText;

    SeekBar colorBar;

    OnOffButtonView powerView;

    RoomsRepository deviceRepository;

    SessionState session;

    /**
     * Local copy of the power state: togglePower flips it, and refreshState overwrites it from the
     * device's POWER attribute.
     */
    private Boolean powerOn = false;


    public void navigateUp() {
        finish();
    }


    public void setupScreen() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        // Only the id of the serialized extra is used; the screen then works on the repository's
        // device object, which refreshState reads later.
        device = deviceRepository.findDeviceById(device.getId());
        getSupportActionBar().setTitle(device.getName());

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only when the finger lifts, so a drag produces one attribute write rather
                // than one per step.
                setAttribute("BRIGHTNESS", seekBar.getProgress() + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for the setProgress calls in refreshState, so the label follows remote
                // updates too; for example, with a max of 255 and progress 128, 12800/255 = 50.2
                // rounds to "50%".
                brightnessText.setText(Math.round(progress * 100f / seekBar.getMax()) + "%");
            }
        });

        colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAttribute("COLOR", seekBar.getProgress() + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        LocalBroadcastManager.getInstance(LightTempControlActivity.this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a deviceId extra falls back to 0, so it matches only a
                // device whose id is 0.
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshState();
                }
            }
        }, new IntentFilter("attributeChanged"));
        refreshState();
    }


    public void togglePower() {
        powerOn = !powerOn;
        // Sends "true" or "false"; the button is updated at once, without waiting for a broadcast.
        setAttribute("POWER", powerOn.toString().toLowerCase());
        powerView.setStatus(powerOn);
    }


    public void refreshState() {
        for (DeviceAttributeVO attr : device.getAttributes()) {
            // Matching by suffix accepts any code ending in BRIGHTNESS; a non-numeric value makes
            // parseInt throw.
            if (attr.getCode().endsWith("BRIGHTNESS")) {
                brightnessBar.setProgress(Integer.parseInt(attr.getValue()));
            }
            if (attr.getCode().endsWith("COLOR")) {
                colorBar.setProgress(Integer.parseInt(attr.getValue()));
            }
            if (attr.getCode().endsWith("POWER")) {
                // Boolean.valueOf yields true only for "true" in any letter case; every other
                // value, null included, turns power off.
                powerOn = Boolean.valueOf(attr.getValue());
                powerView.setStatus(powerOn);
            }
        }
    }
}
