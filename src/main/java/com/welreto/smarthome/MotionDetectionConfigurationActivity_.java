/*
 * Wires the motion-detection settings screen on top of MotionDetectionActivity. onCreate fills the
 * device store, loading overlay, device service, DeviceSettings instance and message helper before
 * the base onCreate, then sets the layout, which fires onViewChanged. That callback binds the
 * grid, mask toggle, help overlay, sensitivity bar and its block, and the enable checkbox, hooks
 * up the select-all, clear-all, save and help buttons plus a tap-to-dismiss overlay, and then
 * calls bindDevice. saveMotionConfig always runs on a background task, and the Up arrow calls
 * closeActivity.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.d.AppDeviceStore;
import com.welreto.smarthome.d.DeviceSettings;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MotionDetectionConfigurationActivity_
        extends MotionDetectionActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; each setContentView overload notifies it after
     * the base call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate so the base onCreate already sees these fields; the registration
     * goes to the notifier onCreate has installed.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceStore = AppDeviceStore.getInstance(this);
        loadingIndicator = ProgressOverlay.create((Context) this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        deviceImageCache = DeviceSettings.getInstance(this);
        messageNotifier = ContextToastHelper.create(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier makes init_'s registration land on it; restoring the
        // previous one keeps later registrations off this activity's list.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds the views and then calls
        // bindDevice.
        setContentView(R.layout.activity_motion_detection_configuration);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are read by the base class and are null if the layout lacks the id;
        // maskToggle and sensitivityContainer are kept as plain View.
        gridView = ((GridView) hasViews.internalFindViewById(R.id.grid_view));
        maskToggle = hasViews.internalFindViewById(R.id.grid_view_select_buttons);
        overlayPanel = ((ViewGroup) hasViews.internalFindViewById(R.id.help_overlay));
        sensitivityBar = ((SeekBar) hasViews.internalFindViewById(R.id.sensitivity_seekbar));
        sensitivityContainer = hasViews.internalFindViewById(R.id.sensitivity_block);
        enabledCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.enableCheckbox));
        View selectAllButton = hasViews.internalFindViewById(R.id.select_all_button);
        View clearAllButton = hasViews.internalFindViewById(R.id.clear_all_button);
        View saveButton = hasViews.internalFindViewById(R.id.save);
        View helpButton = hasViews.internalFindViewById(R.id.help_button);
        if (selectAllButton!= null) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllCells();
                }
            });
        }
        if (clearAllButton!= null) {
            clearAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllCells();
                }
            });
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The save button calls onSaveClick; saveMotionConfig itself, from any caller,
                    // runs on a background thread through the override below.
                    onSaveClick();
                }
            });
        }
        if (helpButton!= null) {
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOverlay();
                }
            });
        }
        // The overlay itself takes the tap that hides it, pairing with the help button that shows
        // it.
        if (overlayPanel!= null) {
            overlayPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideOverlay();
                }
            });
        }

        // Runs after every view is assigned and every listener attached, so the device can be
        // bound to a ready screen.
        bindDevice();
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

    @Override
    public void saveMotionConfig() {
        // Runs the base save off the UI thread with no delay, so the device-service call does not
        // block the screen.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MotionDetectionConfigurationActivity_.super.saveMotionConfig();
                } catch (Throwable e) {
                    // A failure in the background save goes, with the worker thread, to the
                    // process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected_;

        // The home (Up) item calls closeActivity and reports the event handled; any other item
        // returns the base handler's result.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeActivity();
                onOptionsItemSelected_ = true;
                break;
            default:
                onOptionsItemSelected_ = super.onOptionsItemSelected(item);
                break;
        }

        return onOptionsItemSelected_;
    }

    /**
     * Returns a builder for an intent aimed at this activity class.
     */
    public static MotionDetectionConfigurationActivity_ .MotionDetectionConfigurationActivityBuilder builder(Context context)
    {
        return new MotionDetectionConfigurationActivity_ .MotionDetectionConfigurationActivityBuilder(context);
    }

    public static class MotionDetectionConfigurationActivityBuilder
            extends ActivityIntentBuilder<MotionDetectionConfigurationActivity_ .MotionDetectionConfigurationActivityBuilder>
    {
        /**
         * Optional launch hosts; startForResult uses the support fragment first, then the platform
         * fragment, then the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public MotionDetectionConfigurationActivityBuilder(Context context) {
            super(context, MotionDetectionConfigurationActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With both fragments null and an Activity context, the result returns to that
            // activity under requestCode; any other context starts the intent without a request
            // code.
            if (this.fragmentSupport!= null) {
                this.fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (this.fragment!= null) {
                    this.fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
