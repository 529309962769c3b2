// Stand-in for the native smart-link library that broadcasts Wi-Fi credentials to a device being
// set up: the radio is the host's part, so it records what it is asked to broadcast.
package com.wifiMode.wifiJni;

public class NativeWifiJni {

    private static String[] ssidInfo;
    private static boolean sending;

    public static int WifiEnvInit(String key) {
        return 0;
    }

    public static synchronized int WifiBrodcastSSIDInfo(String ssid, String password, String security, String key) {
        ssidInfo = new String[] { ssid, password, security, key };
        return 0;
    }

    public static synchronized int StartSendWifiInfo(int mode) {
        sending = ssidInfo != null;
        return sending ? 0 : -1;
    }

    public static synchronized int listenModeStop() {
        sending = false;
        return 0;
    }

    /** The last SSID info (ssid, password, security, key) and whether it is being sent. */
    public static synchronized String[] getSsidInfo() {
        return ssidInfo;
    }

    public static synchronized boolean isSending() {
        return sending;
    }
}
