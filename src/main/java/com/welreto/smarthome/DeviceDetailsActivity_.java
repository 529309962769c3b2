/*
 * Extends DeviceEditActivity with dependency setup, view binding and background dispatch. onCreate
 * injects the device service, device store, toast helper and progress overlay before the parent's
 * onCreate, then sets the details layout. Setting the layout triggers onViewChanged, which binds
 * the name field, wires unbind to confirmUnbind and save to saveWithProgress, and then calls
 * loadDevice. unbindDevice and saveName are overridden to run the parent's work on an executor
 * thread, so whichever parent code calls them returns at once.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.d.AppDeviceStore;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceDetailsActivity_
    extends DeviceEditActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before initInjections, because the listener registration there joins
        // the current notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjections(savedInstanceState);
        // All four injected fields are set before the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what fires onViewChanged, through the override below. Until then
        // nameEdit stays unassigned.
        setContentView(R.layout.activity_device_details);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        deviceRepository = AppDeviceStore.getInstance(this);
        notifier = ContextToastHelper.create(this);
        loadingIndicator = ProgressOverlay.create((Context) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is applied, so the name field lookup finds the
        // new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled = true;
        // Up calls close. Every other id is passed to the parent, and the parent's answer is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast throws ClassCastException if the layout's view under this id is not an
        // EditText.
        nameEdit = ((EditText) hasViews.internalFindViewById(R.id.deviceName));
        View _view_unbind_button = hasViews.internalFindViewById(R.id.unbind_button);
        View _view_save_button = hasViews.internalFindViewById(R.id.save_button);
        // Each listener is attached only when the layout has that button. Neither button is kept
        // in a field.
        if (_view_unbind_button!= null) {
            _view_unbind_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceDetailsActivity_.this.confirmUnbind();
                }

            }
            );
        }
        if (_view_save_button!= null) {
            _view_save_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceDetailsActivity_.this.saveWithProgress();
                }

            }
            );
        }
        // loadDevice runs after nameEdit is assigned. If the layout lacks the field, nameEdit is
        // null when loadDevice runs.
        loadDevice();
    }

    @Override
    public void unbindDevice() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DeviceDetailsActivity_.super.unbindDevice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void saveName() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            // The parent's saveName runs off the UI thread. Exceptions are forwarded the same way
            // as in unbindDevice.
            public void execute() {
                try {
                    DeviceDetailsActivity_.super.saveName();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * This is the only factory, and it binds the builder to a context.
     */
    public static DeviceDetailsActivity_.DeviceDetailsIntentBuilder intent(Context context) {
        return new DeviceDetailsActivity_.DeviceDetailsIntentBuilder(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class DeviceDetailsIntentBuilder
        extends ActivityIntentBuilder<DeviceDetailsActivity_.DeviceDetailsIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DeviceDetailsIntentBuilder(Context context) {
            super(context, DeviceDetailsActivity_.class);
        }

        /**
         * With the context-only constructor, neither fragment field is set, so an Activity context
         * launches through ActivityCompat with the requestCode. Any other context falls back to
         * startActivity and returns no result.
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
