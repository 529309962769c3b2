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

import org.a.a.b_2;

/**
 * Wires the services and views into DeviceListFragment. loadDevices runs off the UI thread, while
 * refreshDevices and onDevicesLoaded run on it.
 */
public final class DeviceListFragmentImpl
    extends DeviceListFragment
    implements org.a.a.b.a_2, org.a.a.b.b
{

    private View rootView;
    private final org.a.a.b.c viewInjector = new org.a.a.b.c();

    public static DeviceListFragmentBuilder newBuilder() {
        return new DeviceListFragmentBuilder();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Must run before super.d so the services exist by the time creation code in the base
        // class runs.
        org.a.a.b.c.a(((org.a.a.b.b) this));
        userSession = ContextToastHelper.create(d());
        deviceSession = AppSession.getInstance(d());
        deviceService = DeviceRestServiceWrapper_.getInstance_(d());
    }

    // Runs on the UI thread.
    public void onDevicesLoaded() {
        b_2.a("", new Runnable() {

            public void run() {
                DeviceListFragmentImpl.super.onDevicesLoaded();
            }

        }
             , 0);
    }

    // Runs on the UI thread.
    public void refreshDevices() {
        b_2.a("", new Runnable() {

            public void run() {
                // refreshDevices hops to the UI thread and then calls loadDevices, which leaves it
                // again. A refresh from any thread therefore ends with the request in the
                // background.
                DeviceListFragmentImpl.super.refreshDevices();
            }

        }
             , 0);
    }

    // Runs the request off the UI thread.
    public void loadDevices() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            public void a() {
                try {
                    DeviceListFragmentImpl.super.loadDevices();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
          );
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returns no view of its own.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_routines, container, false);
        }
        return rootView;
    }

    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Injection waits until the view exists, because the finder looks views up in rootView.
        viewInjector.a((org.a.a.b.a_2) this);
    }

    public void a(org.a.a.b.a_2 finder) {
        deviceList = ((ListView) finder.b(R.id.routines_list));
        refreshLayout = ((SwipeRefreshLayout) finder.b(R.id.routines_swipe_refresh));
        emptyView = ((TextView) finder.b(R.id.no_cloud_files));
        View _view_devices_floating_add_button = finder.b(R.id.devices_floating_add_button);
        if (_view_devices_floating_add_button!= null) {
            _view_devices_floating_add_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(android.view.View view) {
                    openBindDevice();
                }

            }
                                                                );
        }
        // setupView runs last, after every view field is set, because it uses refreshLayout and
        // deviceList.
        setupView();
    }

    public <T extends android.view.View> T b(int id) {
        // Returns null once o() has cleared rootView, so lookups after that find nothing.
        return (rootView == null)?null:((T) rootView.findViewById(id));
    }

    public void d(Bundle savedInstanceState) {
        // The value returned here is put back after creation, so whatever was set before is set
        // again afterwards.
        org.a.a.b.c restore = org.a.a.b.c.a(viewInjector);
        injectDependencies(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(restore);
    }

    public void o() {
        super.o();
        // View references are dropped with the view; the devices list and services are kept.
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
        extends org.a.a.a.c<DeviceListFragmentBuilder, DeviceListFragment>
    {


        public DeviceListFragment build() {
            // Every built fragment is the Impl subclass, so the wiring above always applies.
            DeviceListFragmentImpl fragment_ = new DeviceListFragmentImpl();
            fragment_.b(a);
            return fragment_;
        }

    }

}
