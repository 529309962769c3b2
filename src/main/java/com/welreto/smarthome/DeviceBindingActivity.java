/*
 * Runs a device binding flow in one container view, which first shows the first-step fragment and
 * later the check-result fragment. showBindFragment sets up the action bar and puts the first-step
 * fragment in containerLayout. When another activity returns with RESULT_FIRST_USER,
 * onActivityResult stores the returned serial number and swaps in the check-result fragment. The
 * serial number is held in a field that both the Lombok accessors and getBindKey return.
 * bindingState is kept next to it, and closeScreen ends the activity.
 */
package com.welreto.smarthome;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.smarthome.binddevice.CheckResultFragmentWrapper;
import com.welreto.smarthome.binddevice.FirstFragmentWrapper;
import com.welreto.smarthome.binddevice.model.DeviceBindingState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

import lombok.Getter;
import lombok.Setter;

public class DeviceBindingActivity extends AppCompatActivity{
    RelativeLayout containerLayout;
    TextView statusText;
    TextView serialText;
    Button actionButton;

    VisibilityToggle visibilityToggle;
    ToastHelper toastHelper;

    DeviceRestServiceWrapper deviceService;
    @Getter
    @Setter
    private String serialNumber;
    @Getter
    @Setter
    private DeviceBindingState bindingState;

    /**
     * Replaces whatever containerLayout holds with a newly built first-step fragment, so calling
     * it again restarts from that step. It calls getSupportActionBar without a null check, so it
     * depends on the activity having a support action bar.
     */
    public void showBindFragment(){
        getSupportActionBar().setTitle(R.string.bind_device_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction().replace(containerLayout.getId(), FirstFragmentWrapper.builder().build()).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode,resultCode,data);
        // RESULT_FIRST_USER (1), not RESULT_OK (-1). The returning activity must
        // send this code and a "serialNumber" extra for the check-result step to be shown.
        if(resultCode == RESULT_FIRST_USER ){
            // data is only dereferenced in this branch. The serial is stored before the replace
            // transaction is committed, so the field is already set by the time the check-result
            // fragment is created.
            this.serialNumber = data.getStringExtra("serialNumber");
            getSupportFragmentManager().beginTransaction().replace(containerLayout.getId(), CheckResultFragmentWrapper.builder().build()).commit();
        }
    }

    public void closeScreen() {
        this.finish();
    }

    /**
     * The key the smart-link broadcast is sent with: the scanned serial number of the device being
     * configured.
     */
    public String getBindKey() {
        return serialNumber;
    }
}
