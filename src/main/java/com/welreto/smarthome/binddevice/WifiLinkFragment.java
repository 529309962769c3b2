package com.welreto.smarthome.binddevice;

import android.support.v4.b.k;

import com.welreto.smarthome.DeviceBindingActivity;
import com.wifiMode.wifiJni.NativeWifiJni;
import com.zigberg.smarthome.R;

public class WifiLinkFragment extends k {

    /**
     * Throws ClassCastException if the host is not a DeviceBindingActivity.
     */
    public DeviceBindingActivity getWifiActivity(){
        return ((DeviceBindingActivity)d());
    }

    public void proceedToNext() {
        d().e().a().a(R.anim.slide_in_right, R.anim.slide_out_right).a(R.id.bind_device_fragment, DoneFragmentWrapper.builder().a()).a();
    }

    public void onWifiReady(){

    }

    // Hands the entered network credentials to the native smart-link broadcaster.
    public void sendWifiConfig(){
        String bindKey = getWifiActivity().getBindKey();
        // The environment is initialised with the bind key before the SSID info is broadcast. The
        // same key goes to both calls.
        NativeWifiJni.WifiEnvInit(bindKey);
        NativeWifiJni.WifiBrodcastSSIDInfo(getWifiActivity().getWifiConfig().getSsid(), getWifiActivity().getWifiConfig().getPassword(), getWifiActivity().getWifiConfig().getSecurity(), bindKey);
        NativeWifiJni.StartSendWifiInfo(0);
    }

    @Override
    public void k() {
        super.k();
        // Sending starts every time k() runs, after the parent's call.
        sendWifiConfig();
    }

    @Override
    public void n() {
        // Native listening stops before the parent's call.
        NativeWifiJni.listenModeStop();
        super.n();
    }

}
