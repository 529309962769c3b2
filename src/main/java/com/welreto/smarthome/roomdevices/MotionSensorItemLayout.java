/*
 * Creates a motion-sensor row in code. The constructor registers the view for its own view-change
 * event, and create() runs the one-time inflation. Inflation fires onViewChanged, which stores the
 * name, icon and status widgets in the inherited fields. bind() depends on these fields, so the
 * view should be obtained through create().
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MotionSensorItemLayout extends MotionSensorItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MotionSensorItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * Code-created views skip the framework's onFinishInflate, so it is called here to inflate and
	 * wire the view.
	 */
	public static MotionSensorItemView create(Context context) {
		MotionSensorItemLayout view = new MotionSensorItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Swaps the shared static notifier to register on this view's own one, then restores it so
		// other views are untouched.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		nameView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceName);
		iconView = (ImageView) hasViews.internalFindViewById(R.id.roomDeviceIcon);
		statusView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceStatus);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onFinishInflate() {
		// The flag keeps repeated onFinishInflate calls from inflating the children twice.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_motion_sensor, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
