package com.welreto.smarthome.binddevice;

import com.zigberg.smarthome.R;

/**
 * Shows the smart link configuration instructions and lets the user start sending.
 */
public class ConfigurationChoiceFragment extends android.support.v4.app.Fragment {

    /**
     * This opens WifiSendingFragment in the bind_device_fragment container with the slide
     * animations.
     */
    public void openSmartLinkConfiguration() {
        // navigate to the next screen
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.bind_device_fragment, WifiSendingFragment.createBuilder().build()).commit();
    }
}
