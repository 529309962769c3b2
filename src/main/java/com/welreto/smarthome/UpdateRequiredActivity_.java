/*
 * Subclass of UpdateRequiredActivity that sets its layout, wires the open-Google-Play button to
 * openGooglePlay, and offers an intent builder for launching it. onCreate swaps its own notifier
 * in while fields are injected and the superclass runs, then restores the earlier notifier and
 * sets the layout. Each setContentView overload calls the superclass first and then notifies
 * viewInjector, which calls onViewChanged with this activity. The click listener is therefore
 * attached only once the views exist.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateRequiredActivity_ extends UpdateRequiredActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Returned by intent(context) and bound to UpdateRequiredActivity_.class. startForResult picks
     * its launch path from whichever of supportFragment, fragment or context is usable.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<UpdateRequiredActivity_.IntentBuilder>
    {

        /**
         * Dispatch order is support fragment, then platform fragment, then an Activity context.
         * Only these branches pass the request code; the final startActivity drops it, so no
         * result comes back in that case.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if ((context instanceof Activity)) {
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter wraps the same context, so follow-up calls after the launch act
            // on the caller's context.
            return new PostActivityStarter(context);
        }

        /**
         * Nothing in this file assigns either fragment field, so when this builder is used as
         * shown, startForResult goes to one of the two context branches.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, UpdateRequiredActivity_.class);
        }
    }


    public UpdateRequiredActivity_() {
        // Assigned in the constructor because the field is final, and so that it exists before
        // onCreate hands it to replaceNotifier.
        viewInjector = new OnViewChangedNotifier();
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private void injectFields(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewChanged(HasViews hasViews) {
        // The null check means a layout without this id simply gets no click listener instead of
        // failing.
        View view = hasViews.internalFindViewById(R.id.open_google_play_button);
        if (view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1) {
                    UpdateRequiredActivity_.this.openGooglePlay();
                }

            });
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onCreate(Bundle bundle) {
        // The notifier returned here is put back right after super.onCreate, so only injectFields
        // and the superclass onCreate run with viewInjector installed.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_update_required);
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

    private final OnViewChangedNotifier viewInjector;

}
