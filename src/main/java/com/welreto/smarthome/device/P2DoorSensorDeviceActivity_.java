/*
 * Adds service wiring, view binding, background execution and an intent builder to
 * DoorSensorActivity. onCreate installs a private notifier, injects the device service, rooms
 * repository and session, runs the superclass onCreate, and restores the previous notifier. It
 * then sets the door sensor layout. Every setContentView overload fires the notifier, and
 * onViewChanged binds the status and last-change texts and then calls setupView. setAttribute runs
 * the superclass version on BackgroundExecutor, and the home menu item calls closeActivity.
 * intent(context) returns a builder that launches this subclass.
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

public final class P2DoorSensorDeviceActivity_
    extends DoorSensorActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The builder is bound to this subclass, so a launch through it gets the injection and binding
     * below instead of a bare DoorSensorActivity.
     */
    public static P2DoorSensorDeviceActivity_.DoorSensorIntentBuilder intent(Context context) {
        return new P2DoorSensorDeviceActivity_.DoorSensorIntentBuilder(context);
    }

    /**
     * Registration only reaches this activity's notifier because onCreate installs it before
     * calling here. The fields are filled before super.onCreate, so the superclass sees them
     * there.
     */
    private void injectServices_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        deviceRepository = RoomsRepositoryImpl.getInstance(this);
        session = AppSession.getInstance(this);
    }

    // Runs the superclass implementation on a background thread
    @Override
    public void setAttribute(final String name, final String value) {
        // The caller returns before the superclass work runs; that work happens on a
        // BackgroundExecutor thread, so it must not change views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2DoorSensorDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler rather
                    // than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the private notifier is installed, listener registrations attach to it. Restoring
        // the previous notifier afterwards keeps any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after injection and the superclass onCreate, so setupView,
        // reached through the notifier, has its services ready.
        setContentView(R.layout.activity_p2_door_sensor_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the content is set, so onViewChanged sees the new views; each
        // later call binds the views and runs setupView again.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home item reports as handled. For any other item, the superclass
        // result is returned.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.closeActivity();
                break;
            }
            default: {
                result_ = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both texts are null when the layout lacks statusText or lastChangeText; setupView then
        // runs with those null fields.
        doorStatusText = ((TextView) hasViews.internalFindViewById(R.id.statusText));
        lastChangeText = ((TextView) hasViews.internalFindViewById(R.id.lastChangeText));
        setupView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class DoorSensorIntentBuilder
        extends ActivityIntentBuilder<P2DoorSensorDeviceActivity_.DoorSensorIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public DoorSensorIntentBuilder(Context context) {
            super(context, P2DoorSensorDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a platform fragment, and only then the
            // builder's context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the activity starts
                    // without one and requestCode is lost.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
