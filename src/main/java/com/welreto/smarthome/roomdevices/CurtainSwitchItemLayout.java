/*
 * Builds a curtain-switch list row in code and connects its child widgets to the fields that the
 * parent class reads in bind(). The constructor registers this view as a listener on its own
 * notifier. create() then forces inflation, which fires that notifier so onViewChanged can look up
 * the name, icon and status widgets. Go through create(): after the bare constructor those fields
 * stay null until onFinishInflate runs.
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

public final class CurtainSwitchItemLayout extends CurtainSwitchItemView implements HasViews, OnViewChangedListener {

	private boolean inflated = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public CurtainSwitchItemLayout(Context context) {
		super(context);
		init_();
	}

	/**
	 * The framework calls onFinishInflate only for views inflated from XML, so a view built in
	 * code has to call it itself here.
	 */
	public static CurtainSwitchItemView create(Context context) {
		CurtainSwitchItemLayout view = new CurtainSwitchItemLayout(context);
		view.onFinishInflate();
		return view;
	}

	private void init_() {
		// The notifier is held in shared static state, so this swaps in the view's own notifier,
		// registers on it, and puts the previous one back.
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
		// Without the flag, a second onFinishInflate call would inflate the row layout again and
		// add a second set of children.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.room_devices_list_item_p2_curtain_switch, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
