/*
 * Creates a door-sensor row in code. The constructor registers the view for view-change events,
 * and create() inflates the row layout once. Inflation fires onViewChanged, which binds the name
 * and status text widgets used by bind(). There is no icon field to wire for this row.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DoorSensorItemLayout extends DoorSensorItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public DoorSensorItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * Views built in code never get onFinishInflate from the framework, so the call is made here
	 * to inflate the layout and wire the fields before the view is returned.
	 */
	public static DoorSensorItemView create(Context context) {
		DoorSensorItemLayout view = new DoorSensorItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// The static current notifier is swapped only for the registration and is then restored,
		// so this listener ends up on this view's notifier alone.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		nameView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceName);
		statusView = (TextView) hasViews.internalFindViewById(R.id.statusText);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onFinishInflate() {
		// The flag keeps a later framework call from inflating the layout again and firing the
		// field lookup twice.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_door_sensor, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
