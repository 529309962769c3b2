/*
 * Builds a colour-temperature light row from code. The constructor hooks the view onto its own
 * notifier, and create() triggers one inflation of the row layout. Inflation calls back
 * onViewChanged, which finds the name, icon and status widgets for the inherited fields. bind()
 * relies on those fields being set first.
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

public final class LightTempItemLayout extends LightTempItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public LightTempItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * onFinishInflate is called by hand because the framework sends it only to views inflated from
	 * XML.
	 */
	public static LightTempItemView create(Context context) {
		LightTempItemLayout view = new LightTempItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Temporarily makes this view's notifier the static current one so the listener registers
		// there, then puts the prior notifier back.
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
		// Inflation and the view lookup run only on the first call, however often onFinishInflate
		// is invoked.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_light_temp, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
