/*
 * Base step of device binding. It broadcasts the Wi-Fi settings held by the hosting
 * DeviceBindingActivity through the native library each time the fragment starts, and stops native
 * listening when it stops. proceedToNext swaps in the done screen.
 */
package com.welreto.smarthome.binddevice;

import android.support.v4.app.Fragment;

import com.welreto.smarthome.DeviceBindingActivity;
import com.wifiMode.wifiJni.NativeWifiJni;
import com.zigberg.smarthome.R;

public class WifiLinkFragment extends Fragment {

    public DeviceBindingActivity getWifiActivity(){
        return ((DeviceBindingActivity)getActivity());
    }

    public void proceedToNext() {
        // Replaces whatever is in the bind_device_fragment container, with slide animations. The
        // transaction is not added to the back stack, so Back does not return to this step.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.bind_device_fragment, DoneFragmentWrapper.builder().build()).commit();
    }

    public void onWifiReady(){

    }

    // Hands the entered network credentials to the native smart-link broadcaster.
    public void sendWifiConfig(){
        String bindKey = getWifiActivity().getBindKey();
        // Initialisation with the bind key runs before the credentials are handed over and before
        // sending starts.
        NativeWifiJni.WifiEnvInit(bindKey);
        NativeWifiJni.WifiBrodcastSSIDInfo(getWifiActivity().getBindingState().getSsid(), getWifiActivity().getBindingState().getPassword(), getWifiActivity().getBindingState().getSecurity(), bindKey);
        NativeWifiJni.StartSendWifiInfo(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sending starts every time onStart() runs, after the parent's call.
        sendWifiConfig();
    }

    @Override
    public void onStop() {
        NativeWifiJni.listenModeStop();
        super.onStop();
    }

}
