package com.welreto.smarthome.binddevice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

/**
 * The ssidInput, passwordInput and wifiManager fields are not declared here and are assigned by
 * this subclass.
 */
public final class NetworkDetailsFragment extends WifiCredentialsFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View contentView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept when it returns one. This layout is inflated only when the
        // parent returns null.
        contentView = super.a(inflater, container, savedInstanceState);

        if ((contentView == null)) {
            contentView = inflater.inflate(R.layout.fragment_smart_link_configuration_network_details, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        injectionHelper.a((org.a.a.b.a_2) this);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        // Either input is null if the layout has no view with that id.
        ssidInput = hasViews.b(R.id.bind_device_wifi_ssid_input);
        passwordInput = hasViews.b(R.id.bind_device_wifi_password_input);

        View view = hasViews.b(R.id.next_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitCredentials();
                }
            });
        }
        // Runs after both inputs are assigned, so fillCurrentSsid can read ssidInput.
        fillCurrentSsid();
    }

    @Override
    public <T extends View> T b(int id) {
        return ((contentView) == null) ? null : ((T) contentView.findViewById(id));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Keeps the helper that was current and restores it after the parent's call, so this
        // fragment's helper does not stay current afterwards.
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(injectionHelper);
        setupDependencies(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        // The Wi-Fi service is looked up through the application context.
        wifiManager = (WifiManager) d().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void o() {
        super.o();
        // Clears the view references so none are held after this call.
        contentView = null;
        ssidInput = null;
        passwordInput = null;
    }

    public static NetworkDetailsFragmentBuilder createBuilder() {
        return new NetworkDetailsFragmentBuilder();
    }

    public static class NetworkDetailsFragmentBuilder extends org.a.a.a.c<NetworkDetailsFragmentBuilder, WifiCredentialsFragment> {

        public WifiCredentialsFragment a() {
            NetworkDetailsFragment fragment = new NetworkDetailsFragment();
            fragment.b(a);
            return fragment;
        }

    }

    private final org.a.a.b.c injectionHelper = new org.a.a.b.c();
}
