/*
 * Shows the network-issue screen on top of BaseActivity: onCreate installs this activity's
 * notifier around the base onCreate and then sets activity_network_issue. No fields are filled and
 * no view listener is registered, so what the screen does comes from the base class and the
 * layout. The nested builder, obtained from builder(context), starts this activity.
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
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkIssueActivity_
        extends BaseActivity
        implements HasViews
{

    /**
     * Holds this activity's view-change listeners; each setContentView overload notifies it after
     * the base call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
    }

    @SuppressWarnings("deprecation")
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while init_ and the base onCreate run; the previous one is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here calls the setContentView override above, which notifies this
        // activity's notifier.
        setContentView(R.layout.activity_network_issue);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

    /**
     * Returns a builder for an intent aimed at this activity class.
     */
    public static NetworkIssueActivity_ .NetworkIssueActivityBuilder builder(Context context)
    {
        return new NetworkIssueActivity_ .NetworkIssueActivityBuilder(context);
    }

    public static class NetworkIssueActivityBuilder
            extends ActivityIntentBuilder<NetworkIssueActivity_ .NetworkIssueActivityBuilder>
    {
        /**
         * Optional launch hosts; startForResult uses the support fragment first, then the platform
         * fragment, then the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public NetworkIssueActivityBuilder(Context context) {
            super(context, NetworkIssueActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With both fragments null and an Activity context, the result returns to that
            // activity's onActivityResult under requestCode. With any other context the intent is
            // started without a request code, because only an Activity can receive a result. The
            // support fragment call does not pass lastOptions.
            if (this.fragmentSupport!= null) {
                this.fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (this.fragment!= null) {
                    this.fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
