/*
 * Declares the application class, which adds nothing to Application's default behaviour.
 */
package com.welreto.smarthome;

import android.app.Application;

public class WelreToApplication extends Application
{
}
