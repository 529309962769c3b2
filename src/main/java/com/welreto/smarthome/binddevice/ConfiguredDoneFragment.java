package com.welreto.smarthome.binddevice;

import android.content.Intent;
import android.widget.Button;

import com.welreto.server.api.mobile.device.message.BindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.BindDeviceResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.smarthome.DeviceBindingActivity;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

/**
 * This {@link android.support.v4.app.Fragment} is responsible for binding the
 * actually configured device.
 */
public class ConfiguredDoneFragment extends android.support.v4.app.Fragment {

    VisibilityToggle progressDialog;

    ToastHelper messenger;

    DeviceRestServiceWrapper deviceService;

    Button bindButton;


    /**
     * @return main activity instance as {@link DeviceBindingActivity}
     */
    public DeviceBindingActivity getMainActivity() {
        return (DeviceBindingActivity)getActivity();
    }

    /**
     * The overlay is shown first, and the failure path of onConfigured hides it.
     */
    public void onDoneClicked() {
        progressDialog.show();
        bindConfiguredDevice();
    }



    public void bindConfiguredDevice() {

        // issue the bind request
        deviceService.bindDevice(
                new BindDeviceRequestVO(getMainActivity().getSerialNumber(), getMainActivity().getSerialNumber()),
                new DeviceRestServiceWrapper.BindDeviceCallback() {
                    @Override
                    public void onError(ServiceException exception) {
                        // skip if the fragment was detached during processing
                        if (getActivity() != null)
                            onConfigured(false);
                    }

                    @Override
                    public void onSuccess(BindDeviceResponseVO response) {
                        if (getActivity() != null)
                            onConfigured(true);
                    }

                    @Override
                    public void rollback() {
                        progressDialog.hide();
                    }
                });
    }

    public void finishActivity(){
        getActivity().finish();
    }

    /**
     * This methods is called when bind request to server complete.
     * It will run on UI thread, hence it is safe to change the UI here
     */
    public void onConfigured(boolean success) {
        if (success){

            // success bind
            messenger.showInfo(getString(R.string.bind_device_configured_done_success));
            Intent data = new Intent();
            data.putExtra("success", true);
            // Result code 200 with "success" = true matches CheckResultFragment.onBindResult.
            getActivity().setResult(200, data);
            getActivity().finish();

        } else {
            // tell about the error and hide the progress dialog
            messenger.showError(getString(R.string.bind_device_configured_done_error));
            // The overlay is hidden only on failure, so the user can press done again.
            progressDialog.hide();
        }
    }
}
