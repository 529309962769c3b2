package com.welreto.smarthome;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.e;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.device.DevicePlaybackFragment2;
import com.zigberg.smarthome.R;

/**
 * Shows a timeline fragment for one DeviceVO passed under "device". It also starts the details,
 * motion and playback screens for that device.
 */
public class DeviceHubActivity extends e {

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
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void closeScreen() {
        finish();
    }

    public void openDetails() {

        // Uses request code 2, the same code as openPlayback, so results from these two screens
        // cannot be told apart by code alone.
        DeviceDetailsActivity_
                .intent(this)
                .a("device", device)
                .a(2);
    }

    public void openMotionSettings() {

        MotionDetectionConfigurationActivity_
                .intent(this)
                .a("device", device)
                .a(1);
    }

    public void openPlayback() {

        DeviceWrapperActivity_
                .intent(this)
                .a("device", device)
                .a("type", "PLAYBACK")
                .a(2);
    }

    public void initContent() {

        f().a(true);

        // The "device" extra must be present. The title and the fragment below both dereference
        // it.
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        f().a(device.getName());

        e().a().a(contentView.getId(),
                DevicePlaybackFragment2
                        .initTimeline()
                        .a("device", device)
                        .a())
                .a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {


        // Only an exact "PLAYBACK" value in the "type" extra sets playback mode. A missing or
        // different value leaves it false. It is set before super.onCreate runs.
        if("PLAYBACK".equals(getIntent().getSerializableExtra("type")))
            playbackMode = true;

        super.onCreate(savedInstanceState, persistentState);
    }

}
