/*
 * Builds the toast text layout in code: create inflates toast_custom into it once and passes it to
 * a private view-change notifier that this layout registered with, which then looks up the label.
 * The label is null until that has run.
 */
package com.welreto.smarthome.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Toast Text Layout
 */

public final class ToastTextLayoutImpl extends ToastTextLayout
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToastTextLayoutImpl(Context context) {
        super(context);
        init_();
    }

    public static ToastTextLayout create(Context context) {
        ToastTextLayoutImpl instance = new ToastTextLayoutImpl(context);
        // Called by hand because the view is not inflated from XML, so the framework would not
        // call it.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes the private notifier current just while registering, so the listener goes to it
        // and not to the caller's; the previous notifier is restored after.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        label = (TextView) hasViews.internalFindViewById(
                R.id.toast_text);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the children twice if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.toast_custom, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
