package com.welreto.smarthome;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Every setContentView overload hands this activity to viewInjector only after the superclass
 * call, so the views exist when onViewChanged(hasViews) runs.
 */
public final class SubActivity_ extends PlaceholderActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public SubActivity_() {
    }

    private void injectFields(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Looks up sub_content_frame into rootView and then calls setup(). rootView is null if the
     * current layout lacks that id.
     */
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        rootView = hasViews.internalFindViewById(R.id.sub_content_frame);
        setup();
    }

    /**
     * The cast is unchecked: the caller picks T, and a mismatched view type fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onCreate(Bundle bundle) {
        // The value returned here goes back into replaceNotifier right after super.onCreate, so injectFields
        // and the superclass onCreate are bracketed by that pair of calls.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The layout is set only after that restore, so the setContentView override below runs
        // with the value replaceNotifier was given back.
        setContentView(R.layout.activity_sub);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }
}
