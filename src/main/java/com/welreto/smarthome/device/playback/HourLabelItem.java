package com.welreto.smarthome.device.playback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.a.a.b.c;

/**
 * Built in code rather than from XML, so create inflates the layout and binds hourLabel itself.
 */
public final class HourLabelItem extends HourLabelView implements org.a.a.b.a_2, org.a.a.b.b {
    private boolean inflated = false;

    private final org.a.a.b.c presenter = new org.a.a.b.c();

    /**
     * Constructor for single argument to support programmatically creating
     * instances.
     */
    public HourLabelItem(Context context) {
        super(context);
        setupPresenter();
    }

    public static HourLabelView create(Context context) {
        HourLabelItem instance = new HourLabelItem(context);
        // Nothing inflates a view built in code, so this is called by hand. The inflated flag
        // stops a second inflation if it is called again.
        instance.onFinishInflate();
        return instance;
    }

    private void setupPresenter() {
        org.a.a.b.c deviceholderView = c.a(presenter);
        c.a((org.a.a.b.b) this);
        c.a(deviceholderView);
    }

    @Override
    public void a(org.a.a.b.a_2 deviceholderView) {
        // Only finds the view once playback_hour_item has been inflated into this view.
        hourLabel = (TextView) deviceholderView.b(R.id.hourLabel);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.playback_hour_item, this);
            presenter.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }
}
