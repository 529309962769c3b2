/*
 * Base class for the device screens. It holds the device shown, the REST wrapper that changes it,
 * and the broadcast receiver that a subclass registers. setAttribute sends one code and value for
 * the device, and once the server reports success it writes the value into the matching attribute
 * on device, where a later refreshStatus in the subclass reads it. finish adds a slide animation
 * whenever the screen closes.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.welreto.server.api.mobile.device.message.SetAttributeRequestVO;
import com.welreto.server.api.mobile.device.message.SetAttributeResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.ServiceException;
import com.zigberg.smarthome.R;

import java.util.ArrayList;

public abstract class DeviceActivity extends android.support.v7.app.AppCompatActivity {

    protected DeviceVO device;

    protected DeviceRestServiceWrapper deviceService;

    /**
     * The "attributeChanged" receiver that each screen registers in its setup during onCreate. It
     * is released at onDestroy.
     */
    protected BroadcastReceiver attributeReceiver;


    /**
     * device must be set before this is called, since its id goes into the request; each request
     * carries exactly one attribute.
     */
    public void setAttribute(String code, String value) {
        SetAttributeRequestVO parameter = new SetAttributeRequestVO();
        parameter.setDeviceId(device.getId());
        parameter.setAttributes(new ArrayList<DeviceAttributeVO>());
        parameter.getAttributes().add(new DeviceAttributeVO(code, value));

        deviceService.setAttribute(parameter, new DeviceRestServiceWrapper.SetAttributeCallback() {
            @Override
            public void onSuccess(SetAttributeResponseVO result) {
                // Stored attribute codes are prefixed with the device model
                for (DeviceAttributeVO attr : device.getAttributes()) {
                    // The match is model + "_" + code, so model P2_LIGHT_RGBW with code BRIGHTNESS
                    // updates P2_LIGHT_RGBW_BRIGHTNESS. Every matching attribute gets the value,
                    // and no match leaves device unchanged.
                    if (attr.getCode().equals(device.getModel() + "_" + code)) {
                        attr.setValue(value);
                    }
                }
            }

            @Override
            public void onError(ServiceException ex) {

            }

            @Override
            public void rollback() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and undoes the registration each subclass makes in its
        // setupView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(attributeReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish so the slide animations apply to this closing
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

}
