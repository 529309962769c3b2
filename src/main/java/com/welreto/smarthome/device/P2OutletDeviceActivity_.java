/*
 * Adds service wiring, view binding, background execution and an intent builder to OutletActivity.
 * onCreate installs a private notifier, injects the device service, rooms repository and session,
 * runs the superclass onCreate, and restores the previous notifier. It then sets the outlet
 * layout. Any setContentView overload fires the notifier, and onViewChanged binds the buttons
 * container to portContainer and calls setupScreen. setAttribute runs the superclass version on
 * BackgroundExecutor, and the home menu item calls navigateUp. Screens are started through
 * intent(context), whose builder targets this subclass.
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
import android.widget.LinearLayout;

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

public final class P2OutletDeviceActivity_
    extends OutletActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The builder points at this subclass, so a launch through it gets the service injection and
     * view binding below.
     */
    public static P2OutletDeviceActivity_.OutletIntentBuilder intent(Context context) {
        return new P2OutletDeviceActivity_.OutletIntentBuilder(context);
    }

    /**
     * Called while onCreate has the private notifier installed, so registration attaches to it.
     * The fields are set before super.onCreate, so the superclass can already use them.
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
        // Returns before the superclass work runs on a BackgroundExecutor thread. Callers cannot
        // count on it having finished, and it must not change views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2OutletDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A Throwable from the task goes to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during injection and super.onCreate attach to this activity's
        // notifier. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so setupScreen, run through the notifier, sees services and
        // superclass state already in place.
        setContentView(R.layout.activity_p2_outlet_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the content is attached, so onViewChanged finds the container.
        // Calling any overload again rebinds it and reruns setupScreen.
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
        // Home is consumed through navigateUp and returns true. Any other item returns the
        // superclass decision.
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
        // portContainer takes the view with id buttonsContainer. It is null when that id is absent
        // from the layout.
        portContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonsContainer));
        setupScreen();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class OutletIntentBuilder
        extends ActivityIntentBuilder<P2OutletDeviceActivity_.OutletIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public OutletIntentBuilder(Context context) {
            super(context, P2OutletDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen as the support fragment first, then the platform fragment,
            // then the context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the activity starts
                    // without one and requestCode is dropped.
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
