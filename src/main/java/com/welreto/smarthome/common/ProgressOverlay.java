/*
 * Show-and-hide control for a progress view found by id when the view-change notifier current at
 * creation reports its views ready; GrantItemViewImpl creates one inside its own notifier, so
 * there it searches that row's layout.
 */
package com.welreto.smarthome.common;

import android.content.Context;

import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressOverlay extends VisibilityToggle implements OnViewChangedListener {
    private Context context;

    private ProgressOverlay(Context context) {
        this.context = context;
        register();
    }

    public static ProgressOverlay create(Context context) {
        return new ProgressOverlay(context);
    }

    private void register() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    // Visibility changes are posted to the UI thread
    @Override
    public void show() {
        // Posted with no delay, so show and hide may be called from any thread; the view must have
        // been found before the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressOverlay.super.show();
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Left null when the layout has no progress_overlay view.
        view = hasViews.internalFindViewById(R.id.progress_overlay);
    }

    @Override
    public void hide() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressOverlay.super.hide();
            }
        }, 0L);
    }
}
