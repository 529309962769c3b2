/*
 * Wires DeviceHubActivity to the device wrapper layout. onCreate injects the device REST service
 * and session, runs the superclass setup, and then sets the layout. That content change calls
 * onViewChanged, which binds the content container and serial-number label and calls initContent.
 * The options menu comes from the device menu resource and is handed to setupMenu. The home,
 * details, motion-detection and playback items call closeScreen, openDetails, openMotionSettings
 * and openPlayback.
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

public final class DevicePlaybackWrapperActivity_ extends DeviceHubActivity implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier that each setContentView overload fires to rebind contentView and
     * titleLabel.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier only for injection and super.onCreate, so the registration in
        // injectServices reaches this activity. It then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services exist before super.onCreate runs, but the views are bound only after
        // setContentView at the end.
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
        // Each content change reruns onViewChanged, so initContent runs again.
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

    public static DevicePlaybackWrapperActivity_.IntentBuilder intent(Context context) {
        return new DevicePlaybackWrapperActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_menu, menu);
        // setupMenu receives the already inflated items before the superclass hook runs.
        setupMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        // The four listed ids return true after their action. Any other id returns the superclass
        // result.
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
        // The generic lookup takes its type from the contentView field, so no explicit cast is
        // needed.
        contentView = container.internalFindViewById(R.id.container);
        titleLabel = ((TextView) container.internalFindViewById(R.id.device_serial_number));
        // initContent runs after both views are bound. Neither view is null-checked.
        initContent();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<DevicePlaybackWrapperActivity_.IntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DevicePlaybackWrapperActivity_.class);
        }

        /**
         * Tries a support fragment, then a platform fragment, then an Activity context. A plain
         * Context gets startActivity with no result, and requestCode is dropped.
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
