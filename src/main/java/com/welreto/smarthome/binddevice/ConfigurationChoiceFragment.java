package com.welreto.smarthome.binddevice;

import com.zigberg.smarthome.R;

/**
 * Shows the smart link configuration instructions and lets the user start sending.
 */
public class ConfigurationChoiceFragment extends android.support.v4.b.k {

    /**
     * This opens WifiSendingFragment_ in the bind_device_fragment container with the slide
     * animations.
     */
    public void openSmartLinkConfiguration() {
        // navigate to the next screen
        d().e().a().a(R.anim.slide_in_right, R.anim.slide_out_right).a(R.id.bind_device_fragment, WifiSendingFragment_.builder().a()).a();
    }
}
