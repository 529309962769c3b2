/*
 * Extends the password-change screen, fed by the profile layout, with dependency wiring, view
 * binding and a background hand-off. onCreate registers the activity on its own notifier while
 * injectDependencies fills notifier, progressIndicator, authService and profileStore, then runs
 * the superclass onCreate and sets the layout. Setting the layout fires onViewChanged, which binds
 * the name and three password fields, hooks the submit button to validateAndSubmit and calls
 * setupView. sendPasswordChange runs its superclass body on a background thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileActivity_
    extends ChangePasswordActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the registration step; the prior notifier returns
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the four fields are still null during the superclass
        // onCreate.
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super.setContentView so internalFindViewById(int) lookups resolve against the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Only valid while this instance's notifier is current, which onCreate arranges around the
     * call.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notifier = ContextToastHelper.create(this);
        progressIndicator = ProgressOverlay.create(this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        profileStore = AppSession.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The Up item is consumed and sent to onCancel; other items go to the superclass.
        if (id == android.R.id.home) {
            onCancel();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null for a missing id, ClassCastException at the assignment for a wrong
        // view type.
        return ((T) findViewById(id));
    }

    public static ProfileActivityIntentBuilder intent(Context context) {
        return new ProfileActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each lookup yields null if the id is missing, and the fields are assigned without
        // checks.
        usernameField = ((EditText) hasViews.internalFindViewById(R.id.profile_loginname));
        currentPasswordField = ((EditText) hasViews.internalFindViewById(R.id.profile_current_password));
        newPasswordField = ((EditText) hasViews.internalFindViewById(R.id.profile_new_password));
        repeatPasswordField = ((EditText) hasViews.internalFindViewById(R.id.profile_new_password_again));
        {
            View view = hasViews.internalFindViewById(R.id.change_password_submit);
            // No listener is attached if the layout lacks the submit button.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        com.welreto.smarthome.ProfileActivity_.this.validateAndSubmit();
                    }

                });
            }
        }
        // Runs only after all four fields are bound.
        setupView();
    }

    @Override
    public void sendPasswordChange() {
        // Returns at once; the superclass sendPasswordChange runs on a background executor with
        // zero delay.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    com.welreto.smarthome.ProfileActivity_.super.sendPasswordChange();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught exception handler, with the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class ProfileActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ProfileActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public ProfileActivityIntentBuilder(Context context) {
            super(context, ProfileActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context via
         * ActivityCompat; any other Context uses startActivity, which ignores requestCode. The
         * fragment fields are never assigned in this builder, so intent(Context) launches always
         * use a context branch.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so a transition can be chained after launch.
            return new PostActivityStarter(context);
        }

    }

}
