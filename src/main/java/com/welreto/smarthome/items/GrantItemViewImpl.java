/*
 * Concrete share row built in code: create inflates device_manager_grants_list_item once and its
 * private view-change notifier then binds the name view and the remove icon's click to
 * onRemoveClick. The toast helper and progress overlay are created while that notifier is current.
 */
package com.welreto.smarthome.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrantItemViewImpl extends GrantItemView implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public GrantItemViewImpl(Context context) {
		super(context);
		init_();
	}

	public static GrantItemView create(Context context) {
		GrantItemViewImpl instance = new GrantItemViewImpl(context);
		// Called by hand since the row is not inflated from XML.
		instance.onFinishInflate();
		return instance;
	}

	private void init_() {
		OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		toastHelper = ContextToastHelper.create(getContext());
		// Created while the private notifier is current, so the overlay registers there and finds
		// progress_overlay in this row's layout, or null if absent.
		progressOverlay = ProgressOverlay.create(getContext());
		OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		nameView = (TextView) hasViews.internalFindViewById(R.id.deviceManagerGrantsItemName);
		{
			View view = hasViews.internalFindViewById(R.id.removeIcon);
			// The click is wired only when the layout has a removeIcon view.
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						onRemoveClick();
					}
				});
			}
		}
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onFinishInflate() {
		// Inflate the layout only once, then bind its views
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.device_manager_grants_list_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
