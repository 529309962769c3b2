package com.welreto.smarthome.binddevice;

import android.content.Intent;
import android.widget.Button;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.smarthome.ScanDeviceActivity;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;

/**
 * This is the first screen - asks the user to scan the device QR code.
 *
 */
public class ScanPromptFragment extends android.support.v4.app.Fragment {

    VisibilityToggle progressDialog;

    ToastHelper messenger;

    DeviceRestServiceWrapper deviceService;

    Button bindButton;

    /**
     * This hook is empty. The wrapper calls it once the views are bound.
     */
    public void onViewReady(){

    }


    public void startScan(){
        // request code 1: scan result
        Intent scanIntent = new Intent(getActivity(), ScanDeviceActivity.class);
        startActivityForResult(scanIntent, 1);
    }

}
