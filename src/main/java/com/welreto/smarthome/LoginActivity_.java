/*
 * Wires the login screen on top of LoginActivity. onCreate fills the message helper, loading
 * overlay, authentication service and session before the base onCreate, then sets activity_login,
 * which fires onViewChanged. That callback binds the container, the username and password fields
 * and the language spinner, and hooks up the login, new-account and forgotten-password buttons and
 * the password field's editor action. attemptLogin runs on a background task, while navigateToHome
 * and showLoginError are sent to the UI thread, so the login result can be acted on from the
 * worker thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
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

public final class LoginActivity_
        extends LoginActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; each setContentView overload notifies it after
     * the base call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate so the base onCreate already sees these collaborators; the
     * registration goes to the notifier onCreate has just installed.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messageNotifier = ContextToastHelper.create(this);
        loadingIndicator = ProgressOverlay.create(this);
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
        // Installing this activity's notifier makes init_'s registration land on it; restoring the
        // previous notifier afterwards keeps later registrations off this activity's list.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds the fields and listeners below.
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the layout lacks the id; only views that were found get
        // listeners.
        container = ((ViewGroup) hasViews.internalFindViewById(R.id.activity_main));
        usernameField = ((TextView) hasViews.internalFindViewById(R.id.login_loginname));
        passwordField = ((TextView) hasViews.internalFindViewById(R.id.login_password));
        languageSpinner = ((Spinner) hasViews.internalFindViewById(R.id.languageSelector));
        View loginButton = hasViews.internalFindViewById(R.id.login_submit);
        View registerButton = hasViews.internalFindViewById(R.id.new_account_button);
        View forgotButton = hasViews.internalFindViewById(R.id.forgotten_password_button);
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });
        }
        if (registerButton!= null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNewAccount();
                }
            });
        }
        if (forgotButton!= null) {
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openForgottenPassword();
                }
            });
        }
        // Any editor action on the password field, such as the keyboard's Done key, calls
        // onLoginClick and returns true, which marks the action handled so the keyboard's default
        // handling does not run.
        if (passwordField!= null) {
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    onLoginClick();
                    return true;
                }
            });
        }

        // Runs last, after languageSpinner has been assigned.
        setupLanguageSpinner();
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

    @Override
    public void navigateToHome() {
        // Sends the base navigation to the main thread, since it may be called from the background
        // task started by attemptLogin.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.navigateToHome();
            }
        }, 0L);
    }

    @Override
    public void showLoginError() {
        // Sends the error display to the main thread, because views may only be changed on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showLoginError();
            }
        }, 0L);
    }

    @Override
    public void attemptLogin() {
        // Runs the base login off the UI thread with no delay, so the network call does not block
        // input.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.attemptLogin();
                } catch (Throwable e) {
                    // A failure in the background task goes, with the worker thread, to the
                    // process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Returns a builder for an intent aimed at this activity class.
     */
    public static LoginActivity_ .LoginActivityBuilder builder(Context context) {
        return new LoginActivity_ .LoginActivityBuilder(context);
    }

    public static class LoginActivityBuilder
            extends ActivityIntentBuilder<LoginActivity_ .LoginActivityBuilder>
    {
        /**
         * Optional launch hosts; the support fragment is used first, then the platform fragment,
         * then the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public LoginActivityBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-Activity context cannot receive a result, so in that case the intent is
            // started without requestCode.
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
