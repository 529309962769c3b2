/*
 * Adds view wiring and dependency setup to WifiCredentialsFragment, the form where the user enters
 * a network name and password. onCreate registers this fragment with its own notifier and looks up
 * the system Wi-Fi service. onCreateView inflates the network-details layout if the parent returns
 * no view. onViewCreated then fires the notifier, which calls onViewChanged to bind both input
 * fields, hook the next button to submitCredentials and call fillCurrentSsid. The found views are
 * cleared in onDestroyView and looked up again for the next view.
 */
package com.welreto.smarthome.binddevice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkDetailsFragment extends WifiCredentialsFragment implements HasViews, OnViewChangedListener {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view, and the bundled layout is used only
        // when it returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if ((contentView == null)) {
            contentView = inflater.inflate(R.layout.fragment_smart_link_configuration_network_details, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ssidInput = hasViews.internalFindViewById(R.id.bind_device_wifi_ssid_input);
        passwordInput = hasViews.internalFindViewById(R.id.bind_device_wifi_password_input);

        View view = hasViews.internalFindViewById(R.id.next_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitCredentials();
                }
            });
        }
        // Called last, after ssidInput and passwordInput have been assigned above.
        fillCurrentSsid();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null while no view exists, such as before onCreateView or after onDestroyView.
        return ((contentView) == null) ? null : ((T) contentView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in setupDependencies attach this fragment
        // to injectionHelper. The earlier notifier is put back afterwards so later registrations
        // are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        setupDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs a non-null activity, which holds during onCreate. The service is obtained through
        // the application context rather than the activity itself.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        ssidInput = null;
        passwordInput = null;
    }

    public static NetworkDetailsFragmentBuilder createBuilder() {
        return new NetworkDetailsFragmentBuilder();
    }

    public static class NetworkDetailsFragmentBuilder extends FragmentBuilder<NetworkDetailsFragmentBuilder, WifiCredentialsFragment> {

        /**
         * Copies the arguments collected by the builder onto the new fragment before returning it.
         */
        public WifiCredentialsFragment build() {
            NetworkDetailsFragment fragment = new NetworkDetailsFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }

    /**
     * Field initialisers run in the constructor, so injectionHelper already exists when onCreate
     * swaps it in.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
}
