/*
 * Concrete device row that builds itself in code: create inflates device_manager_list_item once,
 * then its private view-change notifier calls onViewChanged, which fills the four child view
 * fields that bind and the receiver use. Those views are null until that has run.
 */
package com.welreto.smarthome.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceItemViewImpl extends DeviceItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DeviceItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static DeviceItemView create(Context context) {
        DeviceItemViewImpl instance = new DeviceItemViewImpl(context);
        // Needed because the row is not inflated from XML, so nothing else triggers the inflation.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The private notifier is current only while this row registers, so the listener is kept
        // by it; the caller's notifier is restored after.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = (TextView) hasViews.internalFindViewById(R.id.deviceManagerItemName);
        parentIcon = (View) hasViews.internalFindViewById(R.id.deviceManagerSubItemIcon);
        deviceIcon = (ImageView) hasViews.internalFindViewById(R.id.deviceManagerDeviceIcon);
        activityIcon = (View) hasViews.internalFindViewById(R.id.deviceManagerItemActivityIcon);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type at the call site fails there with ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Inflate the layout only once, then bind its views
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.device_manager_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
