/*
 * Registration screen: onRegisterClick checks that all three fields are filled and the passwords
 * match, then register sends the email and password to the authentication service. The callback
 * routes errors to onRegisterError, which turns known server detail codes into specific messages,
 * and success to onRegisterSuccess, which confirms and closes the screen.
 */
package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welreto.server.api.mobile.user.message.RegisterRequestVO;
import com.welreto.server.api.mobile.user.message.RegisterResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

public class NewAccountActivity extends AppCompatActivity
{
    TextView emailField;
    TextView passwordField;
    TextView confirmPasswordField;

    ToastHelper messageNotifier;
    VisibilityToggle loadingIndicator;
    AuthenticationRestServiceWrapper authService;
    SessionState session;

    public void onRegisterError(ServiceException exception)
    {
        // Known server detail codes map to their own messages, and any other code gets the general
        // error. After the switch the spinner is hidden, whichever message was shown.
        switch(exception.getDetail())
        {
            case "INVALID_EMAIL": messageNotifier.showError(getString(R.string.new_account_error_invalid_email)); break;
            case "EMAIL_IS_ALREADY_USED": messageNotifier.showError(getString(R.string.new_account_error_email_already_in_use)); break;
            default: messageNotifier.showError(getString(R.string.error_message_general)); break;
        }

        loadingIndicator.hide();
    }

    /**
     * Every close, from the back action or after success, goes through here and gets the
     * right-slide transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void setupActionBar()
    {
        getSupportActionBar().setTitle(R.string.new_account_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onBackClick()
    {
        finish();
    }

    public void onRegisterClick()
    {
        // Whitespace-only input counts as empty here. The password comparison below uses the
        // untrimmed text, so "abc " and "abc" do not match.
        if(emailField.getText().toString().trim().isEmpty() ||
           passwordField.getText().toString().trim().isEmpty() ||
           confirmPasswordField.getText().toString().trim().isEmpty())
        {
            messageNotifier.showError(getString(R.string.new_account_error_fill_all_fields));
            return;
        }

        if(!passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
        {
            messageNotifier.showError(getString(R.string.new_account_error_confirm_mismatch));
            return;
        }

        register();
    }

    public void register()
    {
        loadingIndicator.show();

        // The email and password are sent exactly as typed, without trimming.
        authService.register(new RegisterRequestVO()
        {{
            setEmail(emailField.getText().toString());
            setPassword(passwordField.getText().toString());
        }},
        new AuthenticationRestServiceWrapper.RegisterCallback()
        {
            @Override
            public void onError(ServiceException exception)
            {
                onRegisterError(exception);
            }

            @Override
            public void onSuccess(RegisterResponseVO response)
            {
                onRegisterSuccess();
            }

            @Override
            public void rollback()
            {
            }
        });
    }

    public void onRegisterSuccess()
    {
        messageNotifier.showInfo("Your account has been created successfully and is ready to use");
        finish();
        loadingIndicator.hide();
    }
}
