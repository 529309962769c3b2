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
        implements org.a.a.b.a_2, org.a.a.b.b {
    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    /**
     * Buttons created in code must come from here. The onFinishInflate call inflates the layout
     * and binds the views; without it the fields stay null.
     */
    public static LabeledOnOffButtonView build(Context context) {
        LabeledOnOffButton instance = new LabeledOnOffButton(context);
        instance.onFinishInflate();
        return instance;
    }

    public LabeledOnOffButton(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(onViewChangedNotifier_);
        org.a.a.b.c.a((org.a.a.b.b) this);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        iconView = (ImageView) hasViews.b(R.id.button_inner_icon);
        backgroundView = (ImageView) hasViews.b(R.id.button_outer_icon);
        statusText = (TextView) hasViews.b(R.id.buttonStatusText);
        // Every button starts in the off state as soon as its views are bound.
        turnOff();
    }

    @Override
    public <T extends View> T b(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_p2_switch_device_button_with_label, this);
            onViewChangedNotifier_.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }

}
