/*
 * Runs the light control screen: a power button and sliders for brightness, color and saturation.
 * Each slider sends its attribute through setAttribute only when the finger lifts. The brightness
 * label follows every progress change, and releasing the color slider tints the saturation slider
 * with that hue. refreshStatus copies the stored attributes into the controls, both at setup and
 * on each "attributeChanged" broadcast for this device.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;

public class LightControlActivity extends DeviceActivity {

    SeekBar brightnessBar;

    SeekBar colorBar;

    SeekBar saturationBar;

    TextView brightnessLabel;

    OnOffButtonView powerButton;

    RoomsRepository deviceRepository;

    SessionState session;

    /**
     * Local power state. powerButton flips it, and refreshStatus overwrites it with the stored
     * value.
     */
    private Boolean powerOn = false;

    // Converts hue (0-360), saturation and value (0-100) to an "#rrggbb" string.
    public static String hsvToHex(float h, float s, float v) {
        float r, g, b;
        // Scales hue to 0–1 and saturation and value to fractions; for example 120, 100, 100
        // becomes 1/3, 1, 1.
        h = h / 360.0f;
        s = s / 100.0f;
        v = v / 100.0f;

        // With no saturation every channel equals the value; v 50 gives 127.5, which the int cast
        // truncates to 127, so the result is #7f7f7f.
        if (s == 0) {
            r = g = b = v * 255;
        } else {
            float i, p, q, t;
            h *= 6.0f;
            i = (float) Math.floor(h);
            // h reaches 6 only for an input hue of 360. Resetting it to sector 0 makes 360 give
            // red like 0; left at 6 it would fall to the last branch and give magenta.
            if (h == 6f) { h = 0f; i = 0f; }
            float f = h - i;

            p = v * (1 - s);
            q = v * (1 - s * f);
            t = v * (1 - s * (1 - f));

            // Picks the sector. For hue 120: h is 2, i is 2 and f is 0, so r = p = 0, g = v = 1
            // and b = t = 0, which gives #00ff00.
            if (i == 0) { r = v; g = t; b = p; }
            else if(i == 1) { r = q; g = v; b = p; }
            else if(i == 2) { r = p; g = v; b = t; }
            else if(i == 3) { r = p; g = q; b = v; }
            else if(i == 4) { r = t; g = p; b = v; }
            else { r = v; g = p; b = q; }

            r *= 255;
            g *= 255;
            b *= 255;
        }

        String rh = Integer.toHexString((int) r);
        String gh = Integer.toHexString((int) g);
        String bh = Integer.toHexString((int) b);
        // Pads single-digit hex to two digits, so 10 becomes "0a" and each channel takes two
        // characters.
        return "#" + (rh.length() == 1 ? ("0"+rh) : rh) + (gh.length() == 1 ? ("0"+gh) : gh) + (bh.length() == 1 ? ("0"+bh) : bh);
    }

    public void closeActivity() {
        finish();
    }

    public void powerButton() {
        // Sends "true" or "false" and lights or dims the button at once; device's POWER attribute
        // changes only when the request succeeds.
        powerOn = !powerOn;
        setAttribute("POWER", powerOn.toString().toLowerCase());
        powerButton.setStatus(powerOn);
    }

    public void setupView() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());

        getSupportActionBar().setTitle(device.getName());

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires on the setProgress calls in refreshStatus, so the label follows
                // stored values too; for example progress 128 with max 255 shows 50%.
                brightnessLabel.setText(Math.round(100.0f*progress/seekBar.getMax()) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only on release, so one drag produces one request.
                setAttribute("BRIGHTNESS", "" +seekBar.getProgress());
            }
        });

        colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAttribute("COLOR", ""+seekBar.getProgress());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Treats progress as 0–255 mapped to hue 0–360 at full saturation and value;
                    // progress 85 gives a hue of about 120 and a green tint.
                    saturationBar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hsvToHex(seekBar.getProgress() / 255f * 360, 100, 100))));
                }
            }
        });

        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAttribute("SATURATION", ""+ seekBar.getProgress());
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshStatus();
                }
            }
        }, new IntentFilter("attributeChanged"));

        refreshStatus();
    }

    public void refreshStatus() {
        for (DeviceAttributeVO attr : this.device.getAttributes()) {
            // Matching is by suffix, so a prefixed code such as P2_LIGHT_RGBW_BRIGHTNESS matches.
            // A non-numeric value throws NumberFormatException, and setProgress keeps the value
            // within the bar's range.
            if (attr.getCode().endsWith("BRIGHTNESS")) {
                brightnessBar.setProgress(Integer.parseInt(attr.getValue()));
            }

            if (attr.getCode().endsWith("SATURATION")) {
                saturationBar.setProgress(Integer.parseInt(attr.getValue()));
            }

            if (attr.getCode().endsWith("COLOR")) {
                colorBar.setProgress(Integer.parseInt(attr.getValue()));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Reads the hue back from colorBar, so the tint uses the value the bar
                    // actually holds after setProgress.
                    saturationBar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hsvToHex(colorBar.getProgress() / 255f * 360, 100, 100))));
                }
            }

            if (attr.getCode().endsWith("POWER")) {
                // Boolean.valueOf is true only for "true" in any letter case; any other value,
                // null included, turns power off.
                powerOn = Boolean.valueOf(attr.getValue());
                powerButton.setStatus(powerOn);
            }
        }
    }

}
