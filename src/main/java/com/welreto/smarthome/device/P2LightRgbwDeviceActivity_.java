/*
 * Adds service wiring, view binding, background execution and an intent builder to
 * LightControlActivity. onCreate installs a private notifier, injects the device service, rooms
 * repository and session, runs the superclass onCreate, and restores the previous notifier. It
 * then sets the RGBW light layout. Any setContentView call fires the notifier, and onViewChanged
 * binds the brightness, color and saturation sliders, the brightness label and the power button.
 * onViewChanged also attaches the button's click listener and finally calls setupView.
 * setAttribute defers the superclass call to BackgroundExecutor, and the home menu item calls
 * closeActivity.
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

public final class P2LightRgbwDeviceActivity_
    extends LightControlActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Launching through this builder targets this subclass, so the screen gets its services and
     * bound views.
     */
    public static P2LightRgbwDeviceActivity_.RgbwLightIntentBuilder intent(Context context) {
        return new P2LightRgbwDeviceActivity_.RgbwLightIntentBuilder(context);
    }

    /**
     * Runs inside onCreate's notifier swap, so registration lands on this activity's notifier. The
     * fields are set before super.onCreate reads any of them.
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
        // Returns before the superclass work runs on a BackgroundExecutor thread. Slider or button
        // updates that depend on that work cannot assume it has finished, and the work itself must
        // not change views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2LightRgbwDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A failure in the background task is handed to the default uncaught-exception
                    // handler, as for a crash on any thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registrations made between the two replaceNotifier calls go to this activity's
        // notifier. Restoring the previous notifier after super.onCreate undoes the swap.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the views are bound and setupView runs only after services
        // and the superclass state are ready.
        setContentView(R.layout.activity_p2_light_rgbw_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the new content is attached, so the lookups in
        // onViewChanged succeed. A repeat call rebinds the views, re-attaches the click listener
        // and reruns setupView.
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
        // The home item is reported as handled. Other items fall through to the superclass result.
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
        // A slider or label missing from the layout leaves its field null; only the power button
        // is checked for null below.
        brightnessBar = ((SeekBar) hasViews.internalFindViewById(R.id.brightnessSlider));
        colorBar = ((SeekBar) hasViews.internalFindViewById(R.id.colorSlider));
        saturationBar = ((SeekBar) hasViews.internalFindViewById(R.id.saturationSlider));
        brightnessLabel = ((TextView) hasViews.internalFindViewById(R.id.brightnessValue));
        // onOffButton must inflate as an OnOffButtonView or a subclass such as OnOffButtonView_,
        // or this cast throws.
        powerButton = ((OnOffButtonView) hasViews.internalFindViewById(R.id.onOffButton));
        // The click listener is attached only when the layout contains onOffButton; without it
        // powerButton() is never wired.
        if (powerButton!= null) {
            powerButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The qualified this calls the activity's powerButton method, not a member of
                    // the anonymous listener.
                    P2LightRgbwDeviceActivity_.this.powerButton();
                }

            }
            );
        }
        // setupView runs after the listener is attached, so the button is already clickable when
        // setup starts.
        setupView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class RgbwLightIntentBuilder
        extends ActivityIntentBuilder<P2LightRgbwDeviceActivity_.RgbwLightIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public RgbwLightIntentBuilder(Context context) {
            super(context, P2LightRgbwDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen from the support fragment first, then the platform fragment,
            // then the context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity context can get a result back. Any other context starts the
                    // activity plainly, and requestCode is ignored.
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
