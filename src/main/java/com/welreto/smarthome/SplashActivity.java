/*
 * Start-up screen that applies the saved app language and then routes the user by session. The
 * locale is set before super.onCreate and setContentView, so the first inflated layout already
 * uses it. After session.restore, a stored user id opens the home screen and no user id opens
 * login. The splash screen finishes in both cases, so Back does not return to it.
 */
package com.welreto.smarthome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welreto.smarthome.common.SessionState;
import com.zigberg.smarthome.R;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity
{
    SessionState session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // runs only for zigberg branch
        if ("zigberg".equals("zigberg") && session.getLanguage() != null)
        {
            Locale locale = new Locale(session.getLanguage());
            Configuration config = new Configuration();
            if (!getBaseContext().getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage()))
            {
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session.restore();
        if (session.getUserId() != null)
        {
            HomeActivity_.intent(this).start();
            finish();
        } else
        {
            LoginActivity_.builder(this).start();
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
