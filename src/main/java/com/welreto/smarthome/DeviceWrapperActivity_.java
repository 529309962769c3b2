/*
 * Wires DeviceMenuActivity to the device wrapper layout. onCreate injects the device REST service
 * and session, runs the superclass setup, and then sets the layout. That content change calls
 * onViewChanged, which binds the content container and serial-number label and calls initContent.
 * The device menu is inflated and passed to updateMenuItems, and its home, details,
 * motion-detection and playback items are routed to their handlers. Besides the Context builder,
 * intentForFragment lets a support fragment launch this screen so the result returns to that
 * fragment.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceWrapperActivity_ extends DeviceMenuActivity implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier that each setContentView overload fires to rebind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only during injection and super.onCreate, so the listener
        // registered in injectServices is this activity. The prior notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injected before super.onCreate. The view fields stay unbound until setContentView at the
        // end.
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_device_wrapper);
    }

    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change reruns onViewChanged and therefore initContent.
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

    public static DeviceWrapperActivity_.IntentBuilder intent(Context context) {
        return new DeviceWrapperActivity_.IntentBuilder(context);
    }

    /**
     * The fragment must be attached, because its activity becomes the builder's context.
     * startForResult then delivers the result to this fragment.
     */
    public static DeviceWrapperActivity_.IntentBuilder intentForFragment(android.support.v4.app.Fragment supportFragment) {
        return new DeviceWrapperActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_menu, menu);
        // updateMenuItems works on the freshly inflated items before the superclass hook.
        updateMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        // The four handled ids return true. Other ids defer to the superclass.
        if (id == android.R.id.home) {
            closeScreen();
        } else if (id == R.id.menu_item_details) {
            openDetails();
        } else if (id == R.id.menu_item_motion_detection) {
            openMotionSettings();
        } else if (id == R.id.menu_item_playback) {
            openPlayback();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onViewChanged(HasViews container) {
        // The lookup's type is inferred from the contentView field, so no cast is written.
        contentView = container.internalFindViewById(R.id.container);
        titleLabel = ((TextView) container.internalFindViewById(R.id.device_serial_number));
        // initContent runs after both fields are assigned. Neither is null-checked.
        initContent();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<DeviceWrapperActivity_.IntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DeviceWrapperActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The fragment's activity supplies the Context. For an unattached fragment that value
            // is null.
            super(fragment.getActivity(), DeviceWrapperActivity_.class);
            // Setting supportFragment makes startForResult take its first branch.
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // On this branch lastOptions is not passed along; only the intent and requestCode
                // reach the fragment.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Without a fragment, an Activity context can receive the result. A plain
                    // Context falls back to startActivity and ignores requestCode.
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
