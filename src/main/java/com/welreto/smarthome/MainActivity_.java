/*
 * Prepares SplashActivity for display: onCreate sets the session before the base onCreate, then
 * shows activity_main. This class implements HasViews but registers no view listener of its own;
 * its notifier is installed around the base onCreate and notified on each setContentView.
 */
package com.welreto.smarthome;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.smarthome.common.AppSession;
import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
        extends SplashActivity
        implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so session is set when the base onCreate uses it.
     */
    private void init_(Bundle savedInstanceState) {
        session = AppSession.getInstance(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while init_ and the base onCreate run; the previous one is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

}
