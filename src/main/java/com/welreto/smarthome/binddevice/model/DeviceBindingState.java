package com.welreto.smarthome.binddevice.model;

/**
 * The Wi-Fi credentials entered in the binding wizard, handed to the smart-link broadcast.
 */
public class DeviceBindingState {

    private final String ssid;

    private final String password;

    private final String security;

    public DeviceBindingState(String ssid, String password, String security) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurity() {
        return security;
    }
}
