/*
 * Builds a labeled on/off button in code. build() runs the constructor and then onFinishInflate.
 * The constructor registers the view with its own notifier, and onFinishInflate inflates the
 * layout once and fires that notifier. onViewChanged then binds the icon, background and label and
 * turns the button off. setIcon and setStatus need build() to have run first, because the fields
 * are null until the binding happens.
 */
package com.welreto.smarthome.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zigberg.smarthome.R;

/**
 * Generated subclass that inflates the labeled button layout and binds its views.
 */
public final class LabeledOnOffButton extends LabeledOnOffButtonView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public static LabeledOnOffButtonView build(Context context) {
        LabeledOnOffButton instance = new LabeledOnOffButton(context);
        instance.onFinishInflate();
        return instance;
    }

    public LabeledOnOffButton(Context context) {
        super(context);
        init_();
    }

    /**
     * Swaps in this view's notifier so the registration lands on it, then restores the previous
     * one.
     */
    private void init_() {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        iconView = (ImageView) hasViews.internalFindViewById(R.id.button_inner_icon);
        backgroundView = (ImageView) hasViews.internalFindViewById(R.id.button_outer_icon);
        statusText = (TextView) hasViews.internalFindViewById(R.id.buttonStatusText);
        // Runs right after binding, so every new button starts in the off state with its off
        // label.
        turnOff();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this layout's own children, with no null guard, so it is meaningful only after
        // inflation.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // A repeated call skips inflation, so the layout's children are not added twice and the
        // views are not bound again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the inflated views as children of the button itself.
            inflate(getContext(), R.layout.activity_p2_switch_device_button_with_label, this);
            onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
        super.onFinishInflate();
    }

}
