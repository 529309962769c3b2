/*
 * Reads the new Firebase instance token when it changes and, for a logged-in session, posts it to
 * the server in a bind request.
 */
package com.welreto.smarthome.fcm;

import com.welreto.server.api.mobile.user.message.BindTokenRequestVO;
import com.welreto.server.api.mobile.user.message.BindTokenResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Sends a refreshed push token to the server while logged in, as the login screen sends it. When
 * logged out, the next login sends it.
 */
public class TokenRefreshService extends FirebaseInstanceIdService {

    SessionState session;

    AuthenticationRestServiceWrapper authService;

    @Override
    public void onTokenRefresh() {
        // The token is read inside the callback, so it is the value current at refresh time.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (session.isLoggedIn()) {
            // The double-brace initializer builds an anonymous request subclass that captures
            // refreshedToken, which is effectively final. Success, error and rollback are all
            // ignored, so a failed send is neither retried nor reported.
            authService.bindToken(new BindTokenRequestVO() {{ setToken(refreshedToken); }}, new AuthenticationRestServiceWrapper.BindTokenCallback() {
                @Override
                public void onError(ServiceException exception) {
                }

                @Override
                public void onSuccess(BindTokenResponseVO response) {
                }

                @Override
                public void rollback() {
                }
            });
        }
    }
}
