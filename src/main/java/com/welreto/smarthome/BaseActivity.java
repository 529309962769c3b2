package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity holding a shared static activity flag.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * Static, so one flag is shared by every instance and subclass.
     */
    public static boolean active = false;
}
