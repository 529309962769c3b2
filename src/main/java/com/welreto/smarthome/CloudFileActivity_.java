/*
 * Adds dependency setup, view binding and menu handling to VideoPlayerActivity. onCreate first
 * fills the parent's service, session, overlay, toast and repository fields while this instance's
 * notifier is current, then runs the parent's onCreate, then sets the cloud file layout. Setting
 * the layout triggers onViewChanged, which binds the player views, wires the download button to
 * openExternal and finally calls setupView. The options menu adds delete and up handling.
 * deleteCloudFile is routed onto a background thread, so the parent's delete work never blocks the
 * UI thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welreto.server.api.mobile.cloud.service.interfaces.CloudRestServiceWrapper_;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.cloudfiles.CloudFileRepository;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of VideoPlayerActivity that adds injection, view binding and menu handling. It is
 * launched only from a support fragment.
 */
public final class CloudFileActivity_
    extends VideoPlayerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier belongs to this instance. Each setContentView override fires it, and that call
     * reaches onViewChanged below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before initInjections, because the static registration there joins
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // All six fields are assigned before super.onCreate, so the parent's onCreate can already
        // use them.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set. The notification still
        // reaches this activity, because it goes through the instance field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_cloud_file);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
        loadingToggle = ProgressOverlay.create(this);
        toastHelper = ContextToastHelper.create(this);
        cloudService = CloudRestServiceWrapper_.getInstance_(this);
        cloudFileStore = CloudFileRepository.getInstance(this);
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
        // Up calls closeScreen and delete calls confirmDelete. Any other id falls through to the
        // parent, and the parent's answer is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            case R.id.menu_item_delete:
                confirmDelete();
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
        // The menu is inflated before the parent's method runs, so the parent sees the cloud file
        // items. The parent's return value decides whether the menu is shown.
        inflater.inflate(R.menu.cloud_file_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.videoProgressBar));
        // The untyped lookups are assigned without a cast. The typed ones throw ClassCastException
        // if the layout uses another view class under that id.
        videoContainer = hasViews.internalFindViewById(R.id.videoContainer);
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.videoSurface));
        headerView = hasViews.internalFindViewById(R.id.device_elements_below_video);
        loadingIndicator = hasViews.internalFindViewById(R.id.videoLoadingProgressBar);
        currentTimeText = ((TextView) hasViews.internalFindViewById(R.id.positionText));
        totalTimeText = ((TextView) hasViews.internalFindViewById(R.id.durationText));
        View _view_download_button = hasViews.internalFindViewById(R.id.download_button);
        // The click listener is attached only when the layout has the button. The button is not
        // stored in a field.
        if (_view_download_button!= null) {
            _view_download_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    CloudFileActivity_.this.openExternal();
                }

            }
            );
        }
        // setupView runs after every field above is assigned. A view missing from the layout
        // leaves its field null at that point.
        setupView();
    }

    /**
     * This is the only way to obtain a builder.
     */
    public static CloudFileActivity_.CloudFileIntentBuilder intentForFragment(android.support.v4.app.Fragment supportFragment) {
        return new CloudFileActivity_.CloudFileIntentBuilder(supportFragment);
    }

    @Override
    public void deleteCloudFile(final Long id) {
        // The delete request runs on a background thread and returns at once; the parent's
        // callbacks post their view work to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            // This runs on an executor thread with zero delay. The parent's deleteCloudFile does
            // the actual work.
            public void execute() {
                try {
                    CloudFileActivity_.super.deleteCloudFile(id);
                } catch (Throwable e) {
                    // An exception is not thrown back to the caller, who has already returned. It
                    // is passed to the process's default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class CloudFileIntentBuilder
        extends ActivityIntentBuilder<CloudFileActivity_.CloudFileIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public CloudFileIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            // The only constructor calls supportFragment.getActivity(), so a null fragment fails
            // here. Any builder that gets past this line has a non-null supportFragment.
            super(supportFragment.getActivity(), CloudFileActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Because the constructor guarantees a fragment, this first branch is the one taken.
            // The result goes to the fragment, and lastOptions is not passed.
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
