/*
 * Adds service wiring, view binding, background execution and an intent builder to
 * LightTempControlActivity. onCreate installs a private notifier, injects the device service,
 * rooms repository and session, runs the superclass onCreate, and restores the previous notifier.
 * It then sets the temperature light layout. Each setContentView overload fires the notifier, and
 * onViewChanged binds the brightness and color sliders, the brightness text and the power view.
 * onViewChanged also attaches a click listener that calls togglePower, then calls setupScreen.
 * setAttribute runs the superclass call on BackgroundExecutor, and the home menu item calls
 * navigateUp.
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
import android.widget.SeekBar;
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

public final class P2LightTempDeviceActivity_
    extends LightTempControlActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The returned builder launches this subclass, so the injection and binding below take effect.
     */
    public static P2LightTempDeviceActivity_.TempLightIntentBuilder intent(Context context) {
        return new P2LightTempDeviceActivity_.TempLightIntentBuilder(context);
    }

    /**
     * onCreate has the private notifier installed when this runs, so registration reaches it. The
     * fields are assigned before super.onCreate, so the superclass sees them set.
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
        // The superclass work runs later on a BackgroundExecutor thread. The caller does not wait
        // for it, and that work must not touch views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2LightTempDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A Throwable from the background work is handed to the default
                    // uncaught-exception handler instead of ending silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made between the two replaceNotifier calls attach to this activity's
        // notifier. Afterwards, the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the superclass onCreate means setupScreen, reached through
        // onViewChanged, runs with services and state in place.
        setContentView(R.layout.activity_p2_light_temp_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the content is attached, so onViewChanged can look up the
        // views. A later call rebinds them, adds a new click listener and reruns setupScreen.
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
        // Home is handled here through navigateUp and returns true. Other items return the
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
        // Only powerView is null-checked; a missing slider or text id leaves that field null when
        // setupScreen runs.
        brightnessBar = ((SeekBar) hasViews.internalFindViewById(R.id.brightnessSlider));
        colorBar = ((SeekBar) hasViews.internalFindViewById(R.id.colorSlider));
        brightnessText = ((TextView) hasViews.internalFindViewById(R.id.brightnessValue));
        // onOffButton must be an OnOffButtonView or a subclass, or this cast throws
        // ClassCastException.
        powerView = ((OnOffButtonView) hasViews.internalFindViewById(R.id.onOffButton));
        // Without an onOffButton in the layout, no click listener is set, so togglePower is never
        // called from a tap.
        if (powerView!= null) {
            powerView.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The qualified this calls the activity's togglePower, not a member of the
                    // anonymous listener.
                    P2LightTempDeviceActivity_.this.togglePower();
                }

            }
            );
        }
        setupScreen();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class TempLightIntentBuilder
        extends ActivityIntentBuilder<P2LightTempDeviceActivity_.TempLightIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public TempLightIntentBuilder(Context context) {
            super(context, P2LightTempDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is used first if set, then the platform fragment, and otherwise
            // the context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A result can only come back to an Activity. For other contexts the activity
                    // starts without one, and requestCode has no effect.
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
