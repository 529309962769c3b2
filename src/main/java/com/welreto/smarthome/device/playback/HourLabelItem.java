/*
 * Builds an hour label row by inflating playback_hour_item into itself and binding hourLabel, in
 * the AndroidAnnotations style. create() is the entry point: it constructs the view, whose
 * constructor registers it as a listener on its own notifier, and then calls onFinishInflate. That
 * inflates the layout once and fires notifyViewChanged, which calls onViewChanged to look up
 * hourLabel. showTime in the parent needs this to have happened first.
 */
package com.welreto.smarthome.device.playback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HourLabelItem extends HourLabelView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Constructor for single argument to support programmatically creating
     * instances.
     */
    public HourLabelItem(Context context) {
        super(context);
        init_();
    }

    public static HourLabelView create(Context context) {
        HourLabelItem instance = new HourLabelItem(context);
        // Built in code rather than from XML, nothing else triggers onFinishInflate, so it is
        // called here to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this one is swapped in and the
        // previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        hourLabel = (TextView) hasViews.internalFindViewById(R.id.hourLabel);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from inflating the layout again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.playback_hour_item, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
