/*
 * Shows one device in a screen that hosts DevicePlaybackFragment_ and leads on to its details,
 * motion-detection settings and playback screens. onCreate reads the intent's "type" extra first.
 * initContent then reads the "device" extra, titles the action bar with the device name and places
 * the fragment into contentView. The open methods pass that same device on to the next screen, so
 * initContent must run before any of them.
 */
package com.welreto.smarthome;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.device.DevicePlaybackFragment_;
import com.zigberg.smarthome.R;

public class DeviceHubActivity extends AppCompatActivity {

    DeviceVO device;

    TextView titleLabel;
    View contentView;

    SessionState session;

    DeviceRestServiceWrapper deviceService;

    private boolean playbackMode = false;

    void setupMenu(Menu menu) {}

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that this closing slide-out-right animation replaces the
        // default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void closeScreen() {
        finish();
    }

    public void openDetails() {

        // Details and playback both start with request code 2 and motion settings with 1, so
        // details and playback share a code.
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

        DeviceWrapperActivity_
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
                DevicePlaybackFragment_
                        .builder()
                        .arg("device", device)
                        .build())
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {


        // Checked before super.onCreate so the flag is set before base-class setup runs. A missing
        // or different type leaves it false.
        if("PLAYBACK".equals(getIntent().getSerializableExtra("type")))
            playbackMode = true;

        super.onCreate(savedInstanceState, persistentState);
    }

}
