/*
 * Constructs an RGBW light row without XML. The constructor registers the view with its private
 * notifier, and create() forces a single inflation. The inflation notifies onViewChanged, which
 * looks up the name, icon and status widgets into the inherited fields. Only after that can bind()
 * be called safely.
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

public final class LightRgbwItemLayout extends LightRgbwItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public LightRgbwItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * A code-built view gets no onFinishInflate callback from the framework, so it is invoked here
	 * before the view is handed back.
	 */
	public static LightRgbwItemView create(Context context) {
		LightRgbwItemLayout view = new LightRgbwItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Registering goes through the static current notifier, so it is pointed at this view's
		// notifier for one call and then put back.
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
		// Guards against inflating twice when the framework also calls onFinishInflate later.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_light_rgbw, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
