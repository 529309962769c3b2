/*
 * Extends the new-account screen with dependency wiring, view binding and thread hand-offs.
 * onCreate swaps in this instance's notifier while injectDependencies registers the activity and
 * fills the helpers, then runs the superclass onCreate and sets the layout. Every setContentView
 * overload fires onViewChanged, which binds the fields, hooks the submit button to onRegisterClick
 * and calls setupActionBar. register runs its superclass body on a background thread, and both
 * registration callbacks are posted back to the UI thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.common.ServiceException;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewAccountActivity_
    extends NewAccountActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the listener registered in injectDependencies
        // attaches to it; the old one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Applied after super.onCreate, so the bound fields are still null while the superclass
        // onCreate runs; this call is what triggers onViewChanged.
        setContentView(R.layout.activity_new_account);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after the layout is set, so id lookups made through internalFindViewById(int) can find the new
        // views.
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

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messageNotifier = ContextToastHelper.create(this);
        loadingIndicator = ProgressOverlay.create(this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // android.R.id.home is the action bar's Up item; it is consumed and sent to onBackClick,
        // and any other id goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: returns null for an id not in the layout, and a mismatched view type
        // throws ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    public static NewAccountActivityIntentBuilder intent(Context context) {
        return new NewAccountActivityIntentBuilder(context);
    }

    @Override
    public void onRegisterSuccess() {
        // Zero-delay post to the main thread, so the superclass handling runs there whichever
        // thread calls this.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.NewAccountActivity_.super.onRegisterSuccess();
            }
        }, 0);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        emailField = ((TextView) hasViews.internalFindViewById(R.id.new_account_email));
        passwordField = ((TextView) hasViews.internalFindViewById(R.id.new_account_password));
        confirmPasswordField = ((TextView) hasViews.internalFindViewById(R.id.new_account_confirm_password));
        {
            View view = hasViews.internalFindViewById(R.id.new_account_submit);
            // If the layout lacks the submit button, no click handler is attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        com.welreto.smarthome.NewAccountActivity_.this.onRegisterClick();
                    }

                });
            }
        }
        setupActionBar();
    }

    @Override
    public void onRegisterError(final ServiceException err) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.NewAccountActivity_.super.onRegisterError(err);
            }
        }, 0);
    }

    @Override
    public void register() {
        // Runs the superclass registration on a background executor with zero delay and returns at
        // once, keeping that work off the UI thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    com.welreto.smarthome.NewAccountActivity_.super.register();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler, together
                    // with the background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class NewAccountActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<NewAccountActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public NewAccountActivityIntentBuilder(Context context) {
            super(context, NewAccountActivity_.class);
        }

        /**
         * Launch path: support fragment, then platform fragment, then an Activity context through
         * ActivityCompat; any other Context falls back to startActivity, which ignores requestCode
         * and returns no result. Neither fragment field is assigned in this builder, so one built
         * by intent(Context) takes a context branch.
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
            // Lets the caller chain a transition animation after the launch.
            return new PostActivityStarter(context);
        }

    }

}
