/*
 * Toast helper that copies the given context into the inherited context field during construction,
 * so its show methods work as soon as create returns.
 */
package com.welreto.smarthome.common;

import android.content.Context;

public final class ContextToastHelper extends ToastHelper {

    private Context hostContext;

    private ContextToastHelper(final Context context) {
        this.hostContext = context;
        attachContext();
    }

    public static ContextToastHelper create(final Context context) {
        return new ContextToastHelper(context);
    }

    private void attachContext() {
        this.context = hostContext;
    }
}
