/*
 * Login screen that lets the user pick the app language from a spinner and sends the typed
 * credentials to the authentication service. Picking a new language rewrites the resource locale
 * and recreates the activity. The login callback decides the outcome: on success the session
 * receives token, user id, login name and features, is saved, the home screen opens and the push
 * token is bound; on error or rollback the loading indicator is hidden. The two language arrays
 * are read by position, so their order ties each shown name to its code.
 */
package com.welreto.smarthome;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welreto.server.api.mobile.user.message.BindTokenRequestVO;
import com.welreto.server.api.mobile.user.message.BindTokenResponseVO;
import com.welreto.server.api.mobile.user.message.LoginRequestVO;
import com.welreto.server.api.mobile.user.message.LoginResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zigberg.smarthome.R;

import java.util.HashSet;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity
{
    TextView usernameField;
    TextView passwordField;
    Spinner languageSpinner;
    VisibilityToggle loadingIndicator;
    ViewGroup container;
    AuthenticationRestServiceWrapper authService;
    ToastHelper messageNotifier;
    SessionState session;

    /**
     * Runs parallel to languageCodes: index i of both arrays names the same language, and the
     * spinner position is used as that index, so entries must be added or removed in both arrays
     * at the same place.
     */
    private final static String[] languageNames = {"Albanian", "Czech", "English", "Slovak", "Hungarian"};
    private final static String[] languageCodes = {"sq", "cs", "en", "sk", "hu"};

    /**
     * Hides the action bar and fills the language spinner. The initial selection is made after the
     * listener is attached; this does not cause a recreate because the selection matches the
     * current locale.
     */
    public void setupLanguageSpinner()
    {
        getSupportActionBar().hide();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_spinner_item, languageNames);

        // runs only for zigberg branch
        if ("zigberg".equals("zigberg"))
        {
            // The constant string comparison always holds, so the spinner is always shown and
            // wired.
            languageSpinner.setVisibility(View.VISIBLE);
            {
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languageSpinner.setAdapter(spinnerArrayAdapter);

                languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                    {
                        Locale locale = new Locale(languageCodes[position]);
                        Configuration config = new Configuration();
                        // Only a change of language acts; without this check the initial selection
                        // callback would recreate the activity again and again. Example: the
                        // current locale is cs and the user picks English at position 2. The code
                        // en differs, so the default locale and resource configuration become en,
                        // the choice is saved in the session and the screen is recreated with
                        // English texts.
                        if (!getBaseContext().getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage()))
                        {
                            Locale.setDefault(locale);
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            session.setLanguage(locale.getLanguage());
                            recreate();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView)
                    {
                    }

                });

                // Finds the spinner position of the current language code. ArrayUtils.indexOf
                // returns -1 when the code is absent, e.g. a German device gives -1, which is then
                // replaced by the position of en, 2.
                int localeSpinnerSelection = org.apache.commons.lang3.ArrayUtils.indexOf(languageCodes, getBaseContext().getResources().getConfiguration().locale.getLanguage());
                // A language that is not listed shows the default texts, which are English.
                if (localeSpinnerSelection < 0)
                    localeSpinnerSelection = org.apache.commons.lang3.ArrayUtils.indexOf(languageCodes, "en");
                languageSpinner.setSelection(localeSpinnerSelection);
            }
        }
    }

    /**
     * Finishes the login screen after starting home, so Back from home does not return here; the
     * slide animation is applied to this switch.
     */
    public void navigateToHome()
    {
        HomeActivity_.intent(this).start();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void showLoginError()
    {
        loadingIndicator.hide();
        messageNotifier.showError(getString(R.string.login_activity_incorrent_credentials));
    }

    public void onLoginClick()
    {
        attemptLogin();
    }

    /**
     * Sends the entered credentials to the server and stores the session on success.
     */
    public void attemptLogin()
    {
        // Keyboard hiding is posted to the UI thread and uses the container's window token.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(container.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        loadingIndicator.show();
        // Double-brace initializer: an anonymous subclass whose instance block copies the raw
        // field texts, untrimmed, into the request.
        LoginRequestVO loginRequestVO = new LoginRequestVO()
        {{
                setLoginname(usernameField.getText().toString());
                setPassword(passwordField.getText().toString());
            }};

        AuthenticationRestServiceWrapper.LoginCallback loginCallback = new AuthenticationRestServiceWrapper.LoginCallback()
        {
            @Override
            public void onError(ServiceException exception)
            {
                showLoginError();
            }

            @Override
            public void onSuccess(LoginResponseVO response)
            {
                // The session is filled and saved before navigating, so the home screen can read
                // the new token and user id; the login name comes from the field, not from the
                // response.
                session.setAccessToken(response.getAccessToken());
                session.setUserId(response.getUserId());
                session.setLoginName(usernameField.getText().toString());
                // Copies the response feature list into a set, which drops duplicates.
                session.setFeatures(new HashSet<>(response.getFeatures()));
                session.setNotificationEnabled(true);
                session.save();

                navigateToHome();
                // The push token is bound only when Firebase already has one; the bind result,
                // success or failure, is ignored and does not affect the login.
                if (FirebaseInstanceId.getInstance().getToken() != null)
                    authService.bindToken(
                            new BindTokenRequestVO()
                            {{
                                    setToken(FirebaseInstanceId.getInstance().getToken());
                                }},
                            new AuthenticationRestServiceWrapper.BindTokenCallback()
                            {
                                @Override
                                public void onError(ServiceException exception)
                                {
                                }

                                @Override
                                public void onSuccess(BindTokenResponseVO response)
                                {
                                }

                                @Override
                                public void rollback()
                                {
                                }
                            }
                    );
            }

            @Override
            public void rollback()
            {
                // Rollback hides the spinner without showing an error, unlike onError.
                loadingIndicator.hide();
            }
        };

        authService.login(loginRequestVO, loginCallback);
    }

    /**
     * New-account and forgotten-password screens open on top without finishing this one, so the
     * user comes back to it.
     */
    public void openNewAccount()
    {
        NewAccountActivity_.intent(this).start();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void openForgottenPassword()
    {
        ForgottenPasswordActivity_.intent(this).start();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
