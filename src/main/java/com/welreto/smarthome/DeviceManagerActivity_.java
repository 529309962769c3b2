/*
 * Wires DeviceManagerActivity into its runtime. onCreate injects the device REST service, session,
 * progress overlay and toast helper, runs the superclass setup, and then loads the device-manager
 * layout. Setting any content view calls onViewChanged, which binds the device list RecyclerView
 * and calls initList, so views are usable only after setContentView. loadDevices runs its
 * superclass body on a background thread, and setDevices runs its superclass body on the main
 * thread. The home, add and refresh menu items call close, openBindDevice and refresh.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManagerActivity_ extends DeviceManagerActivity implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier. Every setContentView overload fires it so that onViewChanged runs
     * against the current layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current during injection and super.onCreate, so the
        // listener registered in injectServices attaches to it. The previous notifier is restored
        // right after, so other instances keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are injected before super.onCreate so the superclass can use them there. The
        // layout is not set until the end of this method, so deviceList is still unbound during
        // super.onCreate.
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds deviceList and runs initList.
        setContentView(R.layout.activity_device_manager);
    }

    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        preferences = AppSession.getInstance(this);
        loadingIndicator = ProgressOverlay.create(this);
        notifier = ContextToastHelper.create(this);
    }

    @Override
    public void setDevices(final List<ManagedDeviceVO> devices) {
        // Posts the superclass body to the main thread, so any thread may call this. The call
        // returns before the list is applied.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DeviceManagerActivity_.super.setDevices(devices);
            }
        }, 0L);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change reruns onViewChanged, so view binding and initList repeat on every
        // call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DeviceManagerActivity_.IntentBuilder intent(Context context) {
        return new DeviceManagerActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated before the superclass hook runs, so that hook already sees them.
        getMenuInflater().inflate(R.menu.device_manager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        // Home, add and refresh are consumed here and return true. Any other id returns whatever
        // the superclass decides.
        if (id == android.R.id.home) {
            close();
        } else if (id == R.id.menu_item_add) {
            openBindDevice();
        } else if (id == R.id.menu_item_refresh) {
            refresh();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void loadDevices() {
        // Returns at once. The superclass loading body runs on a worker thread, off the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceManagerActivity_.super.loadDevices();
                } catch (Throwable e) {
                    // Any Throwable from the background body goes to the process-wide default
                    // uncaught-exception handler, together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews container) {
        // initList is called right after this lookup, with no null check on deviceList.
        deviceList = ((RecyclerView) container.internalFindViewById(R.id.deviceManagerList));
        initList();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<DeviceManagerActivity_.IntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DeviceManagerActivity_.class);
        }

        /**
         * Launches for a result. It prefers a support fragment, then a platform fragment, then an
         * Activity context. A plain Context cannot receive results, so it falls back to
         * startActivity and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
