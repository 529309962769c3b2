/*
 * Wires DeviceSharingActivity to the device-details layout. onCreate injects the input method
 * manager, the device and authentication REST services, session, toast helper and progress
 * overlay, runs the superclass setup, and then sets the layout. That content change calls
 * onViewChanged, which binds the name and username inputs, the shares list and its container, the
 * empty label and the unbind view, then attaches click handlers and calls setupScreen.
 * checkUsername, unbindDevice and saveDevice run their superclass bodies on a background thread,
 * and onUsernameChecked runs its superclass body on the main thread. The home menu item calls
 * closeScreen.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManagerDetailsActivity_ extends DeviceSharingActivity implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier that each setContentView overload fires to rebind views and handlers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while injecting and running super.onCreate, so the
        // listener registration in injectServices targets this activity. The prior notifier is
        // then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate so the superclass sees ready services. All view
        // fields stay null until setContentView at the end of onCreate.
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_device_manager_details);
    }

    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The cast holds because INPUT_METHOD_SERVICE yields an InputMethodManager.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
        messenger = ContextToastHelper.create(this);
        progress = ProgressOverlay.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change reruns onViewChanged. That re-attaches the click handlers and calls
        // setupScreen again.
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

    public static DeviceManagerDetailsActivity_.IntentBuilder intent(Context context) {
        return new DeviceManagerDetailsActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        // Only home is handled here, calling closeScreen and returning true. Other ids go to the
        // superclass.
        if (id == android.R.id.home) {
            closeScreen();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onUsernameChecked(final boolean available) {
        // The flag is captured as final, so the main-thread runnable applies the value passed at
        // call time, even if it runs later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DeviceManagerDetailsActivity_.super.onUsernameChecked(available);
            }
        }, 0L);
    }

    @Override
    public void checkUsername() {
        // Runs the superclass body on a worker thread and returns immediately. The share-row click
        // handler therefore finishes before the check does.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceManagerDetailsActivity_.super.checkUsername();
                } catch (Throwable e) {
                    // Any failure from the background body is passed to the default
                    // uncaught-exception handler with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void unbindDevice() {
        // Background execution like checkUsername. The unbind button's handler calls
        // confirmUnbind, not this method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceManagerDetailsActivity_.super.unbindDevice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveDevice() {
        // Background execution. The save button's handler calls saveWithProgress, not this method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceManagerDetailsActivity_.super.saveDevice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews container) {
        // Each lookup is null if the layout lacks that id. Only the three clickable views are
        // null-checked below.
        sharesContainer = ((View) container.internalFindViewById(R.id.deviceManagerGrantsListContainer));
        sharesList = ((RecyclerView) container.internalFindViewById(R.id.deviceManagerGrantsList));
        deviceNameInput = ((EditText) container.internalFindViewById(R.id.deviceName));
        usernameInput = ((EditText) container.internalFindViewById(R.id.grantsInput));
        // shareInputRow is bound to the grantsAddButton id, and clicking it calls checkUsername.
        shareInputRow = ((View) container.internalFindViewById(R.id.grantsAddButton));
        sharesEmptyLabel = ((TextView) container.internalFindViewById(R.id.grantsTitle));
        unbindButton = ((View) container.internalFindViewById(R.id.unbind_button));
        // The save button is kept only as a local, since nothing beyond its click handler uses it.
        View view_save_button = (View) container.internalFindViewById(R.id.save_button);
        // When an id is absent, the view simply gets no handler instead of throwing.
        if (shareInputRow!= null) {
            shareInputRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceManagerDetailsActivity_.this.checkUsername();
                }
            });
        }
        if (unbindButton!= null) {
            unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceManagerDetailsActivity_.this.confirmUnbind();
                }
            });
        }
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceManagerDetailsActivity_.this.saveWithProgress();
                }
            });
        }
        // setupScreen runs last, after every field is bound and every handler is attached.
        setupScreen();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<DeviceManagerDetailsActivity_.IntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DeviceManagerDetailsActivity_.class);
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an Activity context. On a
         * plain Context it starts the activity without any result, ignoring requestCode.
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
