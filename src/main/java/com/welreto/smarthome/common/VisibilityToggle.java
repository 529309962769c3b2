/*
 * Toggles a package-set view between VISIBLE and GONE; view must be assigned before either call.
 */
package com.welreto.smarthome.common;

import android.view.View;

public class VisibilityToggle {
    View view;

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
