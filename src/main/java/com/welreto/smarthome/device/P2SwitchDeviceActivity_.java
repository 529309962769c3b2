/*
 * Opens the switch-device screen: it fills the inherited service, repository and session fields,
 * shows the P2 switch layout, then binds the button container and builds the screen. onCreate puts
 * this activity's notifier in place and registers the activity as its listener. Each later
 * setContentView call then fires onViewChanged, which looks up the views and calls setupScreen.
 * setAttribute hands the superclass work to a background thread. The nested builder makes intents
 * that start this activity, with or without a request code.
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

public final class P2SwitchDeviceActivity_
        extends SwitchActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Only listeners registered while this notifier is the current static one get this activity's
     * view-change events.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to come before init_ so that registerOnViewChangedListener attaches this
        // activity to its own notifier and not to whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the service, repository and session fields are already set
        // when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting back the earlier notifier stops later registrations elsewhere from attaching to
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call leads through notifyViewChanged to onViewChanged, so portContainer stays
        // unbound until this line.
        setContentView(R.layout.activity_p2_switch_device);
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
        // Notifies only after super has installed the layout, so the lookups in onViewChanged find
        // the new views.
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
            // The Up button is handled here and reported as consumed with true. Every other item
            // goes to the superclass.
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
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's cast in onViewChanged.
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no such id, portContainer is null when setupScreen runs. The rebinding
        // and setupScreen repeat on every setContentView overload.
        portContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonsContainer));
        setupScreen();
    }

    @Override
    public void setAttribute(final String name, final String value) {
        // Returns at once, and the superclass update runs later on a background thread. Callers
        // cannot assume the attribute has been applied when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super reaches the superclass method from inside the anonymous
                    // task. A plain setAttribute call would reach this override again and queue
                    // yet another task.
                    com.welreto.smarthome.device.P2SwitchDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // Any failure goes to the worker thread's default uncaught-exception handler
                    // instead of being dropped silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static P2SwitchDeviceActivityIntentBuilder intent(Context context) {
        return new P2SwitchDeviceActivityIntentBuilder(context);
    }

    public static class P2SwitchDeviceActivityIntentBuilder
            extends ActivityIntentBuilder<P2SwitchDeviceActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public P2SwitchDeviceActivityIntentBuilder(Context context) {
            super(context, P2SwitchDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is picked in this order: support fragment (without lastOptions), then
            // platform fragment, then an Activity context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context the request code is dropped, so no result
                        // comes back to the caller.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
