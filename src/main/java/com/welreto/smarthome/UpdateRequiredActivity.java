package com.welreto.smarthome;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown when the server reports OUTDATED_CLIENT_VERSION. Its one button opens this app's page in
 * the store.
 */
public class UpdateRequiredActivity extends AppCompatActivity
{
    void openGooglePlay()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
