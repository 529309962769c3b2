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

import org.a.a.a.e;
import org.a.a.b.c;

/**
 * Extends ChangePasswordActivity with dependency setup, view binding and threading. The superclass
 * still does the screen's own work.
 */
public final class ProfileActivity_
    extends ChangePasswordActivity
    implements org.a.a.b.a_2, org.a.a.b.b
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back once super.onCreate returns, which keeps the swap
        // to setup and the superclass onCreate.
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Runs before super.onCreate so that notifier, progressIndicator, authService and
        // profileStore are set first.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The profile layout is set after super.onCreate, so the four password and name fields are
        // unbound during it.
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super.setContentView so b(int) lookups resolve against the new layout.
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
        notifier = ContextToastHelper.create(this);
        progressIndicator = ProgressOverlay.create((Context) this);
        authService = AuthenticationRestServiceWrapper_.getInstance_(this);
        profileStore = AppSession.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Up calls onCancel and consumes the event. Every other item falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onCancel();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public<T extends View> T b(int id) {
        // Unchecked cast. It returns null for an absent id and throws ClassCastException at the
        // caller for a wrong T.
        return ((T) findViewById(id));
    }

    public static ProfileActivityIntentBuilder newBuilder(Context context) {
        return new ProfileActivityIntentBuilder(context);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        usernameField = ((EditText) hasViews.b(R.id.profile_loginname));
        currentPasswordField = ((EditText) hasViews.b(R.id.profile_current_password));
        newPasswordField = ((EditText) hasViews.b(R.id.profile_new_password));
        repeatPasswordField = ((EditText) hasViews.b(R.id.profile_new_password_again));
        {
            View view = hasViews.b(R.id.change_password_submit);
            // No listener is attached if the layout lacks the submit view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        com.welreto.smarthome.ProfileActivity_.this.validateAndSubmit();
                    }

                });
            }
        }
        // setupView runs only after all four EditText fields are bound.
        setupView();
    }

    @Override
    public void sendPasswordChange() {
        // super.sendPasswordChange runs inside this task. A Throwable from it reaches the default
        // uncaught-exception handler.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {


            public void a() {
                try {
                    com.welreto.smarthome.ProfileActivity_.super.sendPasswordChange();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class ProfileActivityIntentBuilder
        extends org.a.a.a.a_2<ProfileActivityIntentBuilder>
    {

        private android.support.v4.b.k supportFragment;
        private Fragment fragment;

        public ProfileActivityIntentBuilder(Context context) {
            super(context, ProfileActivity_.class);
        }

        @Override
        public e a(int requestCode) {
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
