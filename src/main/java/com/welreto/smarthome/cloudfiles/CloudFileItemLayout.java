/*
 * Builds a cloud-file list row in code. The constructor registers the row with its notifier and
 * fetches the snapshot cache and device service. create then runs onFinishInflate, which inflates
 * the row layout into this view and fires the notifier to bind the name, description and thumbnail
 * views. The thumbnail download runs on a background thread, and setImage posts the decoded image
 * back to the UI thread, so the parent's network call and view update each run on their matching
 * thread.
 */
package com.welreto.smarthome.cloudfiles;

import android.content.Context;
import android.view.View;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.d.DeviceSettings;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloudFileItemLayout extends CloudFileItemView implements HasViews, OnViewChangedListener {

    public CloudFileItemLayout(Context context) {
        super(context);
        setupDependencies();
    }

    public static CloudFileItemView create(Context context) {
        CloudFileItemLayout layout = new CloudFileItemLayout(context);
        // Building a view in code does not trigger onFinishInflate, so it is called here. Without
        // it the child views stay null and bind would fail.
        layout.onFinishInflate();
        return layout;
    }

    private void setupDependencies() {
        // Swapping in injectionHelper makes the registration below attach to this row's notifier.
        // The previous notifier is restored once the dependencies are set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imageRepository = DeviceSettings.getInstance(getContext());
        deviceService = DeviceRestServiceWrapper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    // Downloads the thumbnail on a background thread.
    @Override
    public void loadThumbnail() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calls the parent body directly; calling loadThumbnail() here would re-enter
                    // this override.
                    CloudFileItemLayout.super.loadThumbnail();
                } catch(Throwable e) {
                    // Download failures other than the IOException handled in downloadBytes reach
                    // the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = hasViews.internalFindViewById(R.id.cloud_files_list_item_name);
        descriptionView = hasViews.internalFindViewById(R.id.cloud_files_list_item_description);
        thumbnailView = hasViews.internalFindViewById(R.id.device_list_item_image);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this row's own children, which exist only after onFinishInflate has inflated
        // the layout.
        return ((T) findViewById(id));
    }

    /**
     * Guards against inflating the row layout a second time if onFinishInflate is called again.
     */
    private boolean inflated = false;

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.cloud_files_list_item, this);
            // Fires the notifier right after inflation so onViewChanged can find the new child
            // views.
            injectionHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Posts the bitmap update to the UI thread.
    @Override
    public void setImage(final byte []imageData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // imageData is final so the Runnable can capture it. The delay is zero, so it runs
                // as soon as the UI thread picks it up.
                CloudFileItemLayout.super.setImage(imageData);
            }
        }, 0);
    }

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
}
