/*
 * Wires the forgotten-password screen on top of ForgotPasswordActivity. onCreate fills the toast
 * helper, progress overlay, authentication service and session before the base onCreate runs, then
 * sets the layout, which fires onViewChanged to bind the email field and the submit button.
 * Tapping submit runs requestReset on a background task, while showResetError and showResetSuccess
 * are sent to the UI thread, so the reset logic can report its outcome from the worker thread. The
 * Up arrow closes the screen, and the nested builder starts this activity.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgottenPasswordActivity_
        extends ForgotPasswordActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; each setContentView overload notifies it after
     * the base call, so onViewChanged only runs once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registers this activity on whichever notifier onCreate has installed, then assigns the
     * collaborators the base class reads; it runs before super.onCreate so those fields are
     * already set there.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messenger = ContextToastHelper.create(this);
        progress = ProgressOverlay.create(this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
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
        // Installing this activity's notifier makes the registration in init_ land on it; putting
        // the previous one back after the base onCreate keeps later registrations elsewhere off
        // this activity's list.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout calls notifyViewChanged, which runs onViewChanged and binds the
        // views; nothing is bound before this point.
        setContentView(R.layout.activity_forgotten_password);
    }

    @Override
    public void showResetError(final String message) {
        // Passes the base method to the main thread, because it may be called from the background
        // task started by requestReset and views may only be changed on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ForgottenPasswordActivity_.super.showResetError(message);
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id, so the click listener is attached
        // only if the button was found.
        emailInput = ((TextView) hasViews.internalFindViewById(R.id.forgotten_password_email));
        View resetButton = hasViews.internalFindViewById(R.id.forgotten_password_submit);
        if (resetButton!= null) {
            resetButton .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestReset();
                }
            });
        }

        // Runs last, after emailInput and the button listener are in place.
        setupActionBar();
    }

    @Override
    public void requestReset() {
        // Runs the base reset request off the UI thread with no delay, so the network call does
        // not block the screen.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ForgottenPasswordActivity_.super.requestReset();
                } catch (Throwable e) {
                    // A failure in the background task is handed, together with the worker thread,
                    // to the process-wide default uncaught-exception handler, so it is reported as
                    // an uncaught error on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void showResetSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ForgottenPasswordActivity_.super.showResetSuccess();
            }
        }, 0L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected_;

        // The home (Up) item closes the screen and reports the event handled; any other item
        // returns the base handler's result.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeScreen();
                onOptionsItemSelected_ = true;
                break;
            default:
                onOptionsItemSelected_ = super.onOptionsItemSelected(item);
                break;
        }

        return onOptionsItemSelected_;
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

    public static ForgottenPasswordActivity_ .ForgottenPasswordActivityBuilder intent(Context context) {
        return new ForgottenPasswordActivity_ .ForgottenPasswordActivityBuilder(context);
    }

    public static class ForgottenPasswordActivityBuilder
            extends ActivityIntentBuilder<ForgottenPasswordActivity_ .ForgottenPasswordActivityBuilder>
    {
        /**
         * Optional launch hosts; startForResult uses the support fragment first, then the platform
         * fragment, then the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public ForgottenPasswordActivityBuilder(Context context) {
            super(context, ForgottenPasswordActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With both fragments null and an Activity context, the result returns to that
            // activity's onActivityResult under requestCode. With any other context, such as the
            // application context, the intent is started without a request code, since only an
            // Activity can receive a result. The support fragment call does not pass lastOptions.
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
