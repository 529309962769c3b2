/*
 * Builds wrappers and fills the four fields the parent's call methods depend on: the connectivity
 * manager and session from the given context, the context itself, and a new
 * AuthenticationRestService_. getInstance_ returns a fresh instance on each call, and rebind swaps
 * the context and rebuilds every field, including the REST service.
 */
package com.welreto.server.api.mobile.user.service.interfaces;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welreto.smarthome.common.AppSession;

public final class AuthenticationRestServiceWrapper_ extends AuthenticationRestServiceWrapper {
    private Context context_;

    private AuthenticationRestServiceWrapper_(Context context) {
        context_ = context;
        init_();
    }

    public static AuthenticationRestServiceWrapper_ getInstance_(Context context) {
        return new AuthenticationRestServiceWrapper_(context);
    }

    private void init_() {
        connectivityManager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
        session = AppSession.getInstance(context_);
        context = context_;
        restService = new AuthenticationRestService_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
