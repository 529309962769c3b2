/*
 * HTTP request factory built with a context that applies the inherited read and connect timeouts
 * during construction, so every instance from create already has them.
 */
package com.welreto.smarthome.common;

import android.content.Context;

public final class ContextTimedRequest extends TimedRequest {

    private Context context;

    private ContextTimedRequest(final Context context) {
        this.context = context;
        initialize();
    }

    public static ContextTimedRequest create(final Context context) {
        return new ContextTimedRequest(context);
    }

    private void initialize() {
        applyTimeouts();
    }
}
