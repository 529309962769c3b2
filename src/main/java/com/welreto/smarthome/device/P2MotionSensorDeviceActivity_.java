/*
 * Adds service wiring, view binding, background execution and an intent builder to
 * MotionSensorActivity. onCreate installs a private notifier, injects the device service, rooms
 * repository and session, runs the superclass onCreate, and restores the previous notifier. It
 * then sets the motion sensor layout. Each setContentView overload fires the notifier, and
 * onViewChanged binds the last-change and motion-status texts and calls setupScreen. setAttribute
 * pushes the superclass call onto BackgroundExecutor, and the home menu item calls navigateUp.
 * intent(context) gives the builder that launches this subclass.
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

public final class P2MotionSensorDeviceActivity_
    extends MotionSensorActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Launching through this builder, not MotionSensorActivity directly, is what makes the
     * injection and view binding below run.
     */
    public static P2MotionSensorDeviceActivity_.MotionSensorIntentBuilder intent(Context context) {
        return new P2MotionSensorDeviceActivity_.MotionSensorIntentBuilder(context);
    }

    /**
     * Registration happens during onCreate's notifier swap, so it attaches to this activity's
     * notifier. The fields are set before super.onCreate, so they are available to the superclass.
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
        // The caller continues at once while the superclass work runs on a BackgroundExecutor
        // thread. That work must not change views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2MotionSensorDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A Throwable from the background work goes to the default uncaught-exception
                    // handler, so it is reported rather than swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Between these two replaceNotifier calls, listener registrations go to this activity's
        // notifier. The second call restores whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout comes after injection and the superclass onCreate, so setupScreen, triggered
        // by the notifier, finds services and state ready.
        setContentView(R.layout.activity_p2_motion_sensor_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set lets the lookups in onViewChanged find the new views.
        // A repeat call rebinds the texts and reruns setupScreen.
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
        // Home is handled here through navigateUp and reported as consumed. Other items get the
        // superclass result.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.navigateUp();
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
        // The field timeText takes the view with id lastChangeText. If either id is missing, its
        // field is null when setupScreen runs.
        timeText = ((TextView) hasViews.internalFindViewById(R.id.lastChangeText));
        motionText = ((TextView) hasViews.internalFindViewById(R.id.motionStatusText));
        setupScreen();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class MotionSensorIntentBuilder
        extends ActivityIntentBuilder<P2MotionSensorDeviceActivity_.MotionSensorIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public MotionSensorIntentBuilder(Context context) {
            super(context, P2MotionSensorDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is the support fragment, then the platform fragment, then the builder's
            // context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result. Any other context starts the activity
                    // plainly, and requestCode is unused.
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
