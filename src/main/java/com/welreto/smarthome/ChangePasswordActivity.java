/*
 * Collects the current password and a new password typed twice, checks them locally, and sends a
 * change request to the authentication service. validateAndSubmit runs first: only when the local
 * checks pass does it show the progress indicator and call sendPasswordChange. The service
 * callback then either hides the indicator and shows an error chosen from the server's detail
 * code, or shows a success message and closes the screen. Every close, whether from cancel or from
 * success, plays the right-slide transition set in finish.
 */
package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.welreto.server.api.mobile.user.message.ChangePasswordRequestVO;
import com.welreto.server.api.mobile.user.message.ChangePasswordResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

import org.springframework.util.StringUtils;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Filled from the session's login name in setupView. The change request never reads it.
     */
    EditText usernameField;
    EditText currentPasswordField;
    EditText newPasswordField;
    EditText repeatPasswordField;

    ToastHelper notifier;
    VisibilityToggle progressIndicator;
    AuthenticationRestServiceWrapper authService;
    SessionState profileStore;

    /**
     * The exit animation is set after super.finish, so it replaces the default transition for
     * every close of this screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void setupView() {
        getSupportActionBar().setTitle(R.string.profile_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usernameField.setText(profileStore.getLoginName());
    }

    public void validateAndSubmit() {
        // The match check and the request run only when all three fields pass StringUtils.hasText. Otherwise the
        // empty-fields error is shown and nothing is sent.
        if(StringUtils.hasText(currentPasswordField.getText()) && StringUtils.hasText(newPasswordField.getText()) && StringUtils.hasText(repeatPasswordField.getText())) {
            // The comparison is exact, so surrounding spaces count. For example, "secret" and
            // "secret " fail here, while a field holding only spaces has already failed hasText
            // above.
            if(!newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
                notifier.showError(R.string.profile_change_password_error_new_passwords_doesnt_match);
            } else {
                progressIndicator.show();
                sendPasswordChange();
            }
        } else {
            notifier.showError(R.string.profile_change_password_error_empty_fields);
        }
    }

    /**
     * Sends only the current and new passwords. The repeat field serves only the local match
     * check. Toasts and finish are posted with runOnUiThread because the callback may not arrive
     * on the UI thread.
     */
    public void sendPasswordChange() {
        authService.changePassword(new ChangePasswordRequestVO() {{
                setCurrentPassword(currentPasswordField.getText().toString());
                setNewPassword(newPasswordField.getText().toString());
        }}, new AuthenticationRestServiceWrapper.ChangePasswordCallback() {
            @Override
            public void onError(final ServiceException exception) {
                // Hides the progress indicator before the error message is posted.
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Map the server's error code to a message
                        if("NEW_PASSWORD_IS_TOO_WEAK".equals(exception.getDetail())) {
                            notifier.showError(R.string.profile_change_password_error_new_password_is_too_weak);
                        } else if("CURRENT_PASSWORD_DOESNT_MATCH".equals(exception.getDetail())) {
                            notifier.showError(R.string.profile_change_password_error_current_password_doesnt_match);
                        } else {
                            notifier.showError(R.string.unknown_error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(ChangePasswordResponseVO responseVO) {
                // The progress indicator is left showing here because the screen closes right
                // after the success message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showInfo(R.string.profile_change_password_success);
                        finish();
                    }
                });
            }

            @Override
            public void rollback() {
                progressIndicator.hide();
            }
        });
    }

    /**
     * Closes the screen without sending anything.
     */
    public void onCancel() {
        finish();
    }

}
