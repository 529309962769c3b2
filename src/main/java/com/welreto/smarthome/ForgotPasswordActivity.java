/*
 * Asks the authentication service to start a password reset for the entered email and reports the
 * outcome in a toast. requestReset shows the progress toggle. The callback then routes success to
 * showResetSuccess, which closes the screen, and errors to showResetError, which maps the server's
 * detail code to a message. Each of the two hides the toggle itself.
 */
package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welreto.server.api.mobile.user.message.PasswordResetRequestVO;
import com.welreto.server.api.mobile.user.message.PasswordResetResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

public class ForgotPasswordActivity extends AppCompatActivity {

    TextView emailInput;

    AuthenticationRestServiceWrapper authService;

    SessionState session;

    ToastHelper messenger;

    VisibilityToggle progress;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void setupActionBar() {
        getSupportActionBar().setTitle(R.string.forgotten_password_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void closeScreen() {
        finish();
    }

    public void requestReset() {

        progress.show();
        authService.passwordReset(new PasswordResetRequestVO() {{
            // The email is sent exactly as typed, with no trimming or format check.
            setEmail(emailInput.getText().toString());
        }}, new AuthenticationRestServiceWrapper.PasswordResetCallback(){

            @Override
            public void onSuccess(PasswordResetResponseVO response) {
                showResetSuccess();
            }

            @Override
            public void onError(ServiceException error) {
                // The error's detail string is used as the code that selects the message.
                showResetError(error.getDetail());
            }

            @Override
            public void rollback() {
                progress.hide();
            }
        });
    }

    public void showResetSuccess() {

        messenger.showInfo(getString(R.string.forgotten_password_success));
        // The screen is finished before the toggle is hidden, so the info toast is what remains
        // visible after it closes.
        finish();
        progress.hide();
    }

    public void showResetError(String errorCode) {
        // errorCode must not be null, since a switch on a null String throws NullPointerException.
        // Any code other than the three known ones falls through to the generic message.
        switch (errorCode) {
            case "EMAIL_NOT_FOUND":
                messenger.showError(getString(R.string.forgotten_password_error_email_doesnt_exists));
                break;
            case "PROCESS_IN_PROGRESS":
                messenger.showError(getString(R.string.forgotten_password_error_process_in_progress));
                break;
            case "TIMELIMIT_REACHED":
                messenger.showError(getString(R.string.forgotten_password_error_timelimit_reached));
                break;
            default:
                messenger.showError(getString(R.string.forgotten_password_error));
                break;
        }
        progress.hide();
    }
}
