/*
 * Constructs a temperature and humidity sensor row in code. The constructor registers the view
 * with its own notifier, and create() runs the single inflation. Inflation fires onViewChanged,
 * which fills four fields: name, temperature text, humidity text and the offline icon.
 * TemperatureHumidityItemView.bind() writes to all four, so the view must come from create().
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

public final class TemperatureHumidityItemLayout extends TemperatureHumidityItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TemperatureHumidityItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * The framework sends onFinishInflate only to XML-inflated views, so the call here does the
	 * inflation and field wiring for a code-built view.
	 */
	public static TemperatureHumidityItemView create(Context context) {
		TemperatureHumidityItemLayout view = new TemperatureHumidityItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// Points the shared static notifier at this view's notifier just for the registration,
		// then puts the previous one back.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		nameView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceName);
		temperatureView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceTemperatureText);
		humidityView = (TextView) hasViews.internalFindViewById(R.id.roomDeviceHumidityText);
		offlineIcon = (ImageView) hasViews.internalFindViewById(R.id.roomDeviceOfflineIcon);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onFinishInflate() {
		// Makes inflation idempotent, so the children are added once even if onFinishInflate is
		// called again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_temperature_and_humidity_sensor, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
