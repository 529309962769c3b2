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

import org.a.a.a.e;
import org.a.a.b.c;

/**
 * Extends NewAccountActivity with dependency setup, view binding and threading. Every overridden
 * hook still ends in the superclass version.
 */
public final class NewAccountActivity_
    extends NewAccountActivity
    implements org.a.a.b.a_2, org.a.a.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate, so the swap covers only
        // dependency setup and the superclass onCreate.
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Runs before super.onCreate so that messageNotifier, authService, session and
        // loadingIndicator are already assigned when the superclass onCreate runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set only after super.onCreate returns, so its views cannot be reached
        // inside the superclass onCreate.
        setContentView(R.layout.activity_new_account);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after the layout is set, so id lookups made through b(int) can find the new
        // views.
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        c.a((org.a.a.b.b) this);
        messageNotifier = ContextToastHelper.create(this);
        loadingIndicator = ProgressOverlay.create((Context) this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        session = AppSession.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true consumes the Up press, so the default handling does not run as
                // well.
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
    public<T extends View> T b(int id) {
        // Unchecked cast. A missing id gives null, and a wrong T fails with ClassCastException at
        // the caller's assignment.
        return ((T) findViewById(id));
    }

    public static NewAccountActivityIntentBuilder newBuilder(Context context) {
        return new NewAccountActivityIntentBuilder(context);
    }

    @Override
    public void onRegisterSuccess() {
        // The superclass callback is not called directly here. It runs only when this Runnable is
        // run.
        org.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.NewAccountActivity_.super.onRegisterSuccess();
            }
        }, 0);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        emailField = ((TextView) hasViews.b(R.id.new_account_email));
        passwordField = ((TextView) hasViews.b(R.id.new_account_password));
        confirmPasswordField = ((TextView) hasViews.b(R.id.new_account_confirm_password));
        {
            View view = hasViews.b(R.id.new_account_submit);
            // If the layout has no submit button, no click handler is attached and nothing fails.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        com.welreto.smarthome.NewAccountActivity_.this.onRegisterClick();
                    }

                });
            }
        }
        // Runs last, after the three fields above are bound. Any id missing from the layout leaves
        // its field null.
        setupActionBar();
    }

    @Override
    public void onRegisterError(final ServiceException err) {
        org.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.NewAccountActivity_.super.onRegisterError(err);
            }
        }, 0);
    }

    @Override
    public void register() {
        // super.register runs inside this task. Any Throwable it raises goes to the default
        // uncaught-exception handler instead of ending the task silently.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {


            public void a() {
                try {
                    com.welreto.smarthome.NewAccountActivity_.super.register();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class NewAccountActivityIntentBuilder
        extends org.a.a.a.a_2<NewAccountActivityIntentBuilder>
    {

        private android.support.v4.b.k supportFragment;
        private Fragment fragment;

        public NewAccountActivityIntentBuilder(Context context) {
            super(context, NewAccountActivity_.class);
        }

        @Override
        public e a(int requestCode) {
            // Launch order is support fragment, then platform fragment, then Activity. A plain
            // Context launches without requestCode, so no result comes back.
            if (supportFragment!= null) {
                supportFragment.a(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        Activity activity = ((Activity) b);
                        android.support.v4.b.a_2.a(activity, c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new e(b);
        }

    }

}
