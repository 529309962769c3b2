/*
 * Opens the water-sensor screen. It fills the inherited service, repository and session fields,
 * shows the P2 water layout, then binds the status and last-change text views and calls
 * setupScreen. onCreate sets up this activity's notifier, registers the activity on it, then sets
 * the content view, which triggers onViewChanged. The three setContentView overloads all fire the
 * same rebind. setAttribute runs the superclass update off the calling thread, and the nested
 * builder launches this activity with or without a request code.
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

public final class P2WaterSensorDeviceActivity_
        extends WaterSensorActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Gives view-change events only to listeners registered while it was the current static
     * notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to come first so that init_ registers this activity on its own notifier and not on a
        // shared earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigns the inherited dependency fields before the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the earlier notifier so later registrations do not attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, which binds waterText and timeText and then calls
        // setupScreen.
        setContentView(R.layout.activity_p2_water_sensor_device);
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
        // Notifies only after the layout is in place, so the view lookups succeed.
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
            // Up is handled locally with navigateUp and returns true. Other ids go to the
            // superclass result.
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
        // An unchecked generic cast. A type mismatch only shows up as a ClassCastException where
        // the result is cast in onViewChanged.
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing statusText or lastChangeText id leaves the matching field null when
        // setupScreen runs.
        waterText = ((TextView) hasViews.internalFindViewById(R.id.statusText));
        timeText = ((TextView) hasViews.internalFindViewById(R.id.lastChangeText));
        setupScreen();
    }

    @Override
    public void setAttribute(final String name, final String value) {
        // Asynchronous: the method returns before the superclass has applied the attribute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super is needed inside the anonymous task. Calling
                    // setAttribute directly would re-enter this override and queue endlessly.
                    com.welreto.smarthome.device.P2WaterSensorDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // Errors are sent to the default uncaught-exception handler for the current
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static P2WaterSensorDeviceActivityIntentBuilder intent(Context context) {
        return new P2WaterSensorDeviceActivityIntentBuilder(context);
    }

    public static class P2WaterSensorDeviceActivityIntentBuilder
            extends ActivityIntentBuilder<P2WaterSensorDeviceActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public P2WaterSensorDeviceActivityIntentBuilder(Context context) {
            super(context, P2WaterSensorDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins over the platform fragment, and both win over the context.
            // Only the support path leaves out lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it just
                        // starts the activity and drops requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
