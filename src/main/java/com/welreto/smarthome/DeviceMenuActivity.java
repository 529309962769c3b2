/*
 * Shows one device's camera view in InjectedDeviceCameraFragment and offers a menu leading to its
 * details, motion-detection settings and playback. initContent reads the "device" extra from the
 * intent. It must run before updateMenuItems and the open methods, which all read that field.
 * updateMenuItems reveals menu entries only for features the device reports.
 */
package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceFeature;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.device.InjectedDeviceCameraFragment;
import com.zigberg.smarthome.R;

public class DeviceMenuActivity extends AppCompatActivity {

    DeviceVO device;

    TextView titleLabel;
    View contentView;

    SessionState session;

    DeviceRestServiceWrapper deviceService;

    void updateMenuItems(Menu menu) {

        // Only switches items on; entries for missing features keep whatever visibility the menu
        // resource gave them. A device reporting both MOTION_DETECTION and PLAYBACK shows both
        // items.
        if(device.getDeviceFeatures().contains(DeviceFeature.MOTION_DETECTION)) {
            menu.findItem(R.id.menu_item_motion_detection).setVisible(true);
        }

        if(device.getDeviceFeatures().contains(DeviceFeature.PLAYBACK)) {
            menu.findItem(R.id.menu_item_playback).setVisible(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so leaving this screen slides out to the right instead of
        // using the default transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void closeScreen() {
        finish();
    }

    public void openDetails() {

        DeviceDetailsActivity_
                .intent(this)
                .extra("device", device)
                .startForResult(2);
    }

    public void openMotionSettings() {

        MotionDetectionConfigurationActivity_
                .builder(this)
                .extra("device", device)
                .startForResult(1);
    }

    public void openPlayback() {

        // Passes "type" = "PLAYBACK" along with the device, and shares request code 2 with
        // openDetails.
        DevicePlaybackWrapperActivity_
                .intent(this)
                .extra("device", device)
                .extra("type", "PLAYBACK")
                .startForResult(2);
    }

    public void initContent() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        device = (DeviceVO) getIntent().getSerializableExtra("device");
        getSupportActionBar().setTitle(device.getName());

        getSupportFragmentManager().beginTransaction().replace(contentView.getId(),
                InjectedDeviceCameraFragment.newBuilder()
                        .arg("device", device)
                        .build())
                .commit();

    }
}
