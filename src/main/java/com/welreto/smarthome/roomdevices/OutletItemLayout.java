/*
 * Builds an outlet row in code. The constructor registers the view on its private notifier, and
 * create() performs the single inflation. Inflation calls onViewChanged, which looks up the name,
 * icon and status widgets into the fields OutletItemView.bind() writes to. Without create(), those
 * fields remain null.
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

public final class OutletItemLayout extends OutletItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public OutletItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * The framework delivers onFinishInflate only after XML inflation, so a view made with new
	 * needs this explicit call.
	 */
	public static OutletItemView create(Context context) {
		OutletItemLayout view = new OutletItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Registration uses a static current notifier, so this view's notifier is swapped in for
		// that call and the previous one is restored.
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
		// Prevents a second inflation and a second widget lookup when onFinishInflate runs again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_motion_sensor, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
