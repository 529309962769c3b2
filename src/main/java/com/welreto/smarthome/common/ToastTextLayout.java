/*
 * Linear layout for toast text whose label is bound by ToastTextLayoutImpl after inflation;
 * setText needs that binding first.
 */
package com.welreto.smarthome.common;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Toast Text Layout
 */

public class ToastTextLayout extends LinearLayout {

    TextView label;

    public ToastTextLayout(Context context) {
        super(context);
    }

    public void setText(String s) {
        label.setText(s);
    }
}
