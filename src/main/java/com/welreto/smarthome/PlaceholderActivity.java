/*
 * Bare activity holding a root view and an empty setup method.
 */
package com.welreto.smarthome;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class PlaceholderActivity extends AppCompatActivity {

    View rootView;

    public void setup() {

    }



}
