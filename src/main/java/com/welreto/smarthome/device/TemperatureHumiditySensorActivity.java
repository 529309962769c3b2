/*
 * Shows a temperature and humidity sensor's readings and the time of its last update. setupScreen
 * looks up the device in the repository by the id in the intent extra. It registers a receiver
 * that calls refreshReadings when an "attributeChanged" broadcast names this device, and it calls
 * refreshReadings once so the screen starts out filled.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;

import java.util.Date;

public class TemperatureHumiditySensorActivity extends DeviceActivity {

    TextView humidityText;

    TextView temperatureText;

    TextView updatedText;

    RoomsRepository deviceRepository;

    SessionState session;


    public void navigateUp() {
        finish();
    }


    public void setupScreen() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());
        getSupportActionBar().setTitle(device.getName());

        LocalBroadcastManager.getInstance(TemperatureHumiditySensorActivity.this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a deviceId extra falls back to 0, so it matches only a
                // device with id 0.
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshReadings();
                }
            }
        }, new IntentFilter("attributeChanged"));

        refreshReadings();
    }


    public void refreshReadings() {
        for (DeviceAttributeVO attr : device.getAttributes()) {
            // Codes are matched exactly; any other attribute is skipped.
            switch (attr.getCode()) {
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_HUMIDITY":
                    float humidity = Float.parseFloat(attr.getValue());
                    // The parsed float is printed with Java's float formatting, so "21" shows as
                    // "21.0" and "21.50" as "21.5"; a non-numeric value throws.
                    humidityText.setText(humidity + "");
                    break;
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_TEMPERATURE":
                    float temperature = Float.parseFloat(attr.getValue());
                    temperatureText.setText(temperature + "");
                    break;
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_LAST_UPDATE":
                    // Read as milliseconds since the epoch and shown as the locale's date format
                    // followed by its time format; a non-numeric value makes parseLong throw.
                    Date when = new Date(Long.parseLong(attr.getValue()));
                    updatedText.setText(DateFormat.getDateFormat(this).format(when) + " "
                            + DateFormat.getTimeFormat(this).format(when));
                    break;
            }
        }
    }
}
