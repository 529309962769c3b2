/*
 * Creates a switch row in code. The constructor registers this view with its own notifier, and
 * create() triggers one inflation of the row layout. Inflation dispatches onViewChanged, which
 * assigns the name, icon and status widgets used by SwitchItemView.bind(). Those fields are null
 * before that point.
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

public final class SwitchItemLayout extends SwitchItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public SwitchItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * Views built in code do not receive onFinishInflate from the framework, so create() calls it
	 * to finish setup.
	 */
	public static SwitchItemView create(Context context) {
		SwitchItemLayout view = new SwitchItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// The static current notifier is replaced only long enough to register this listener on
		// the view's notifier, then restored.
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
		// The first call inflates and wires the fields. Later calls skip straight to the
		// superclass.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_motion_sensor, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
