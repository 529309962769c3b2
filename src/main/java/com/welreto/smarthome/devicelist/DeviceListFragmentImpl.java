/*
 * Fragment subclass that wires DeviceListFragment with the AndroidAnnotations runtime helpers.
 * onCreate injects the toast helper, session and device service; onCreateView inflates the layout;
 * onViewCreated fires onViewChanged, which finds the list, refresh layout, empty view and add
 * button and then calls setupView. refreshDevices and onDevicesLoaded are posted to the UI thread,
 * and loadDevices starts the base request from a background task. onDestroyView clears the view
 * fields that the base onDevicesLoaded checks before it touches views.
 */
package com.welreto.smarthome.devicelist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceListFragmentImpl
    extends DeviceListFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * The builder's build() returns this subclass, which is where the injection and view lookups
     * below take place.
     */
    public static DeviceListFragmentBuilder newBuilder() {
        return new DeviceListFragmentBuilder();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Must run before super.onCreate so the services exist by the time creation code in the base
        // class runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toastHelper = ContextToastHelper.create(getActivity());
        deviceSession = AppSession.getInstance(getActivity());
        deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    }

    // Runs on the UI thread.
    public void onDevicesLoaded() {
        // Whatever thread the device callback arrives on, the base list and spinner update runs on
        // the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                DeviceListFragmentImpl.super.onDevicesLoaded();
            }

        }
             , 0);
    }

    // Runs on the UI thread.
    public void refreshDevices() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                DeviceListFragmentImpl.super.refreshDevices();
            }

        }
             , 0);
    }

    // Runs the request off the UI thread.
    public void loadDevices() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    // Any throwable from starting the request is handed to the thread's default
                    // uncaught exception handler.
                    DeviceListFragmentImpl.super.loadDevices();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
          );
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class is kept; otherwise the layout is inflated without
        // attaching it, because the fragment's container attaches the returned view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_routines, container, false);
        }
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookups run after super.onViewCreated, when rootView is already set, so
        // internalFindViewById can find the views.
        viewInjector.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews finder) {
        // setupView at the end relies on deviceList and refreshLayout being assigned here. If the
        // add button is missing from the layout, it simply gets no listener.
        deviceList = ((ListView) finder.internalFindViewById(R.id.routines_list));
        refreshLayout = ((SwipeRefreshLayout) finder.internalFindViewById(R.id.routines_swipe_refresh));
        emptyView = ((TextView) finder.internalFindViewById(R.id.no_cloud_files));
        View _view_devices_floating_add_button = finder.internalFindViewById(R.id.devices_floating_add_button);
        if (_view_devices_floating_add_button!= null) {
            _view_devices_floating_add_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(android.view.View view) {
                    openBindDevice();
                }

            }
                                                                );
        }
        setupView();
    }

    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns null once onDestroyView() has cleared rootView, so lookups after that find nothing.
        return (rootView == null)?null:((T) rootView.findViewById(id));
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while dependencies are injected, so the
        // register call attaches the fragment to viewInjector; the previous notifier is then
        // restored.
        OnViewChangedNotifier restore = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(restore);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference set in onViewChanged, matching the three null checks in the
        // base onDevicesLoaded.
        rootView = null;
        deviceList = null;
        refreshLayout = null;
        emptyView = null;
    }

    /**
     * Builder for the device list fragment.
     * 
     */
    public static class DeviceListFragmentBuilder
        extends FragmentBuilder<DeviceListFragmentBuilder, DeviceListFragment>
    {


        public DeviceListFragment build() {
            // Only the arguments collected by the builder are applied here; the services and views
            // are set later by the fragment's own onCreate and onViewCreated.
            DeviceListFragmentImpl fragment_ = new DeviceListFragmentImpl();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
