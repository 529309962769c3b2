/*
 * Opens the temperature and humidity sensor screen. It fills the inherited service, repository and
 * session fields, shows the P2 sensor layout, then binds three text views and calls setupScreen.
 * onCreate makes this activity the listener of its own notifier, so every setContentView overload
 * leads to onViewChanged, which rebinds the text views. setAttribute defers the superclass work to
 * a background thread. The nested builder starts this activity through a support fragment, a
 * platform fragment or a context, taking the first that is available.
 */
package com.welreto.smarthome.device;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class P2TemperatureHumiditySensorDeviceActivity_
        extends TemperatureHumiditySensorActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity. It carries the view-change callbacks that bind the temperature,
     * humidity and last-update fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ so that the listener registration there goes to this notifier.
        // The old notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigns the dependency fields before super.onCreate so the superclass sees them already
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored straight after super.onCreate, so only registrations made during the steps
        // above are tied to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged. Before this line the three text fields have
        // not been bound.
        setContentView(R.layout.activity_p2_temperature_humidity_sensor_device);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        deviceRepository = RoomsRepositoryImpl.getInstance(this);
        session = AppSession.getInstance(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is attached, since onViewChanged needs the new views to be
        // findable.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // Home/Up goes to navigateUp and returns true, so the superclass never sees it.
            case android.R.id.home:
                navigateUp();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No type check is made here. A layout whose view does not match the expected type fails
        // at the TextView casts below.
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the current layout leaves its field null before setupScreen
        // runs.
        temperatureText = ((TextView) hasViews.internalFindViewById(R.id.roomDeviceTemperatureText));
        humidityText = ((TextView) hasViews.internalFindViewById(R.id.roomDeviceHumidityText));
        updatedText = ((TextView) hasViews.internalFindViewById(R.id.roomDeviceLastUpdateText));
        // Runs after all three fields are assigned, and again each time the content view is
        // replaced.
        setupScreen();
    }

    @Override
    public void setAttribute(final String name, final String value) {
        // Queues the work and returns at once, so the attribute change finishes after this method
        // has returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calls the superclass version on the worker thread. An unqualified call would
                    // loop back into this override and queue the task again.
                    com.welreto.smarthome.device.P2TemperatureHumiditySensorDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A failure is passed on to the default uncaught-exception handler, so it is
                    // not swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static P2TemperatureHumiditySensorDeviceActivityIntentBuilder intent(Context context) {
        return new P2TemperatureHumiditySensorDeviceActivityIntentBuilder(context);
    }

    public static class P2TemperatureHumiditySensorDeviceActivityIntentBuilder
            extends ActivityIntentBuilder<P2TemperatureHumiditySensorDeviceActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public P2TemperatureHumiditySensorDeviceActivityIntentBuilder(Context context) {
            super(context, P2TemperatureHumiditySensorDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment comes first and does not pass lastOptions. The platform
            // fragment is next, and it does pass them.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot get results, so the activity just starts and
                        // requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
