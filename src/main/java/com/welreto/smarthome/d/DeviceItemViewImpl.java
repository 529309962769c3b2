/*
 * Wires DeviceItemView to its layout and services. The constructor fills in the snapshot cache and
 * the REST wrapper, and create inflates the row layout into the view. The inflate step notifies
 * the view-change listener, which looks up the child views and stores them in the inherited
 * fields. setImage is moved onto the UI thread because loadSnapshot issues its request from a
 * background task.
 */
package com.welreto.smarthome.d;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceItemViewImpl extends DeviceItemView implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier viewChangeHelper = new OnViewChangedNotifier();

    public DeviceItemViewImpl(Context context) {
        super(context);
        this.injectDependencies();
    }

    /**
     * Use this factory rather than the bare constructor, because only onFinishInflate inflates the
     * layout and fills the view fields that bind needs.
     */
    public static DeviceItemView create(Context context) {
        DeviceItemViewImpl instance = new DeviceItemViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    private void injectDependencies() {
        // This instance's notifier is made current so the listener registers on viewChangeHelper;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangeHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.snapshotCache = DeviceSettings.getInstance(this.getContext());
        this.service = DeviceRestServiceWrapper_.getInstance_(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.nameView = ((TextView) hasViews.internalFindViewById(R.id.devices_list_item_name));
        this.onlineIcon = hasViews.internalFindViewById(R.id.onlineIcon);
        this.offlineIcon = hasViews.internalFindViewById(R.id.offlineIcon);
        this.imageView = ((ImageView) hasViews.internalFindViewById(R.id.device_list_item_image));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the layout inflate only once, even if onFinishInflate runs more than
        // once.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.devices_list_item, this);
            // Triggers onViewChanged, which reads the child views from the layout just inflated.
            viewChangeHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void setImage(final byte[] data) {
        // Posts the decode and draw to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DeviceItemViewImpl.super.setImage(data);
            }
        }, 0L);
    }
}
