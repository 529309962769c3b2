package com.welreto.smarthome.binddevice;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.welreto.smarthome.DeviceBindingActivity;
import com.welreto.smarthome.binddevice.model.DeviceBindingState;
import com.zigberg.smarthome.R;

/**
 * This {@link android.support.v4.app.Fragment} asks user to enter WiFi credentials
 * for device to use. It then navigates to the next with this data set.
 */
public class WifiCredentialsFragment extends android.support.v4.app.Fragment {

    EditText ssidInput;

    EditText passwordInput;

    WifiManager wifiManager;

    /**
     * The field is filled only when Wi-Fi is fully associated (COMPLETED) and the SSID is wrapped
     * in quotes. For example, "\"Home\"" (length 6) becomes substring(1, 5) = Home. Any other case
     * leaves the field unchanged.
     */
    public void fillCurrentSsid(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        if (SupplicantState.COMPLETED == wifiInfo.getSupplicantState()){
            // currently connected
            String ssid = wifiInfo.getSSID();
            if (ssid == null) {
                return;
            }

            if (ssid.endsWith("\"") && ssid.startsWith("\"")){
                // formatted, so remove quotes

                ssid = ssid.substring(1, ssid.length() - 1);
                ssidInput.setText(ssid);
            }

        }
    }

    /**
     * @return main activity instance as {@link DeviceBindingActivity}
     */
    public DeviceBindingActivity getMainActivity() {
        return (DeviceBindingActivity)getActivity();
    }

    public void submitCredentials(){

        // The security type is always "WPA2-PSK", whatever the network uses. Both inputs are taken
        // as typed, including empty text.
        DeviceBindingState state = new DeviceBindingState(
                ssidInput.getText().toString(), passwordInput.getText().toString(), "WPA2-PSK");

        // The state is stored on the activity before navigating, so later screens read it from
        // there.
        getMainActivity().setBindingState(state);

        // navigate to the next screen
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.bind_device_fragment, SmartLinkInstructionWrapper.builder().build()).commit();
    }
}
