/*
 * Extends CameraViewActivity with dependency setup, binding of the camera screen's views and click
 * handlers, and a menu that depends on the device's features. onCreate injects the device service
 * and session before the parent's onCreate runs, then sets the device layout. Setting the layout
 * makes onViewChanged bind the views, wire the record, stop, help and side-panel clicks, and call
 * setupView. The parent's methods are moved between threads here: sendPtz, loadStream,
 * startRecording and stopRecording run on BackgroundExecutor. updateRecordingButtons, showVideo
 * and showOffline are posted to the UI thread. Parent code can therefore call any of them from
 * either thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.device.shared.DeviceFeature;
import com.welreto.smarthome.common.AppSession;
import com.zigberg.smarthome.R;

import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceActivity_
    extends CameraViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before initInjections, because the listener registration there joins
        // the current notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjections(savedInstanceState);
        // The service and session fields are already set when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored. The overridden setContentView
        // still notifies this instance, which binds the views and calls setupView.
        setContentView(R.layout.activity_device);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        preferences = AppSession.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is applied, so the lookups in onViewChanged find
        // the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled = true;
        // Up calls close, details calls openDeviceDetails and motion detection calls
        // openMotionConfig. Other ids go to the parent, and the parent's result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                break;
            case R.id.menu_item_details:
                openDeviceDetails();
                break;
            case R.id.menu_item_motion_detection:
                openMotionConfig();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The device field must already be set when the menu is created, because its feature set
        // is read on the next line. A device whose features include MOTION_DETECTION shows the
        // item; any other device keeps it hidden.
        inflater.inflate(R.menu.device_menu, menu);
        // The menu resource hides motion detection; it shows for a device with that feature.
        menu.findItem(R.id.menu_item_motion_detection).setVisible(device.getDeviceFeatures().contains(DeviceFeature.MOTION_DETECTION));
        // The parent's return value decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoContainer = hasViews.internalFindViewById(R.id.videoContainer);
        serialNumberText = ((TextView) hasViews.internalFindViewById(R.id.device_serial_number));
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.videoSurface));
        controlsView = hasViews.internalFindViewById(R.id.device_elements_below_video);
        progressView = hasViews.internalFindViewById(R.id.videoLoadingProgressBar);
        // Both recording controls are cast to ViewGroup, so a layout that uses a plain view under
        // either id throws ClassCastException.
        recordContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.start_recording_button));
        stopContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.stop_recording_button));
        errorText = ((TextView) hasViews.internalFindViewById(R.id.offlineText));
        panTiltView = hasViews.internalFindViewById(R.id.panTiltCircle);
        upButton = hasViews.internalFindViewById(R.id.panUp);
        downButton = hasViews.internalFindViewById(R.id.panDown);
        rightButton = hasViews.internalFindViewById(R.id.panRight);
        leftButton = hasViews.internalFindViewById(R.id.panLeft);
        sidePanel = ((ViewGroup) hasViews.internalFindViewById(R.id.help_overlay));
        // The help button is only used to attach its listener, so it stays a local variable.
        View _view_help_button = hasViews.internalFindViewById(R.id.help_button);
        // A click on a container calls this class's startRecording or stopRecording override, so
        // the parent's work runs on a background thread, not on the UI thread.
        if (recordContainer!= null) {
            recordContainer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceActivity_.this.startRecording();
                }

            }
            );
        }
        if (stopContainer!= null) {
            stopContainer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceActivity_.this.stopRecording();
                }

            }
            );
        }
        if (_view_help_button!= null) {
            _view_help_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceActivity_.this.showSidePanel();
                }

            }
            );
        }
        // The side panel hides itself when tapped. The help button shows it.
        if (sidePanel!= null) {
            sidePanel.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DeviceActivity_.this.hideSidePanel();
                }

            }
            );
        }
        // setupView runs only after every view field above is assigned. A view missing from the
        // layout leaves its field null.
        setupView();
    }

    @Override
    public void sendPtz(final Set<Direction> directions) {
        // The set is read later on the background thread, so callers pass a copy they no longer
        // modify.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // The parent's sendPtz runs with the same set object the caller passed. Its
                    // exceptions go to the default uncaught-exception handler.
                    DeviceActivity_.super.sendPtz(directions);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateRecordingButtons(final boolean success) {
        // The runnable is posted to the UI thread with zero delay. success is captured as final so
        // the runnable can read it later.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DeviceActivity_.super.updateRecordingButtons(success);
            }

        }
        , 0);
    }

    @Override
    public void showVideo() {
        // The posted runnable calls the parent's showVideo on the UI thread, whatever thread
        // called this method.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DeviceActivity_.super.showVideo();
            }

        }
        , 0);
    }

    @Override
    public void loadStream() {
        // Stream loading runs on an executor thread, so this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DeviceActivity_.super.loadStream();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void startRecording() {
        // The record click reaches this override, and the request is moved off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DeviceActivity_.super.startRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showOffline() {
        // The offline view change is posted to the UI thread. A background task in the parent can
        // therefore call this directly.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DeviceActivity_.super.showOffline();
            }

        }
        , 0);
    }

    @Override
    public void stopRecording() {
        // The stop request is moved off the UI thread, the same way as startRecording.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DeviceActivity_.super.stopRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * This is the only factory, and it binds the builder to a context.
     */
    public static DeviceActivity_.DeviceIntentBuilder intent(Context context) {
        return new DeviceActivity_.DeviceIntentBuilder(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class DeviceIntentBuilder
        extends ActivityIntentBuilder<DeviceActivity_.DeviceIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * Given an Activity context, startForResult launches through ActivityCompat with the
         * requestCode. Given any other context, it falls back to startActivity and no result is
         * returned.
         */
        public DeviceIntentBuilder(Context context) {
            super(context, DeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With this builder's context-only constructor, both fragment fields are null, so
            // control reaches the context check below.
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
