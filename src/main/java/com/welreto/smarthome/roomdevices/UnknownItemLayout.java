/*
 * Builds the row for unrecognised devices in code. The constructor registers the view with its own
 * notifier, and create() inflates the row once. That inflation calls onViewChanged, which sets
 * only the name and icon fields that UnknownItemView.bind() uses.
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

public final class UnknownItemLayout extends UnknownItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public UnknownItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * onFinishInflate is called explicitly because a view created with new never receives it from
	 * the framework.
	 */
	public static UnknownItemView create(Context context) {
		UnknownItemLayout view = new UnknownItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Registers on this view's notifier by swapping the static current notifier in, then
		// restoring the previous one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		nameView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceName);
		iconView = (ImageView) hasViews.internalFindViewById(R.id.roomDeviceIcon);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onFinishInflate() {
		// The flag stops a repeat call from inflating a second copy of the children.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_unknown, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
