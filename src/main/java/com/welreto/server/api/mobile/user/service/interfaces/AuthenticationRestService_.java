/*
 * Sends six account operations to the server: token binding, password change, username check,
 * login, password reset and registration. Each one is a JSON POST to its own path under one base
 * URL, and the call returns the response body. The constructor sets up the shared RestTemplate and
 * the final base URL once, so every method relies on that setup.
 */
package com.welreto.server.api.mobile.user.service.interfaces;

import android.content.Context;

import com.welreto.server.api.mobile.user.message.BindTokenRequestVO;
import com.welreto.server.api.mobile.user.message.BindTokenResponseVO;
import com.welreto.server.api.mobile.user.message.ChangePasswordRequestVO;
import com.welreto.server.api.mobile.user.message.ChangePasswordResponseVO;
import com.welreto.server.api.mobile.user.message.CheckUsernameRequestVO;
import com.welreto.server.api.mobile.user.message.CheckUsernameResponseVO;
import com.welreto.server.api.mobile.user.message.LoginRequestVO;
import com.welreto.server.api.mobile.user.message.LoginResponseVO;
import com.welreto.server.api.mobile.user.message.PasswordResetRequestVO;
import com.welreto.server.api.mobile.user.message.PasswordResetResponseVO;
import com.welreto.server.api.mobile.user.message.RegisterRequestVO;
import com.welreto.server.api.mobile.user.message.RegisterResponseVO;
import com.welreto.server.api.mobile.common.RootUrl;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public final class AuthenticationRestService_
    implements AuthenticationRestService
{

    /**
     * One template serves every call. The constructor replaces its converters and its request
     * factory before any method can run.
     */
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * This is only the starting value. The constructor replaces it with the result of
     * RootUrl.apply, and each method appends its path to that result. For example, login posts to
     * rootUrl + "/login".
     */
    private String rootUrl = "https://api.homeservice.example/api/rest/authenticationRestService";

    public AuthenticationRestService_(Context context) {
        rootUrl = RootUrl.apply(rootUrl);
        // The list is cleared before Jackson is added, so JSON is the only body format the
        // template can write or read. A response in any other content type cannot be converted
        // into the VO class.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // The HTTP connections come from a factory built from the Android context passed to the
        // constructor.
        restTemplate.setRequestFactory(ContextTimedRequest.create(context));
    }

    @Override
    public BindTokenResponseVO bindToken(BindTokenRequestVO requestVO) {
        HttpEntity<BindTokenRequestVO> _request = new HttpEntity<BindTokenRequestVO>(requestVO);
        // exchange returns a ResponseEntity, and only its body is handed back, so a response
        // without a body yields null. With RestTemplate's default error handler, a 4xx or 5xx
        // status throws instead of returning.
        return restTemplate.exchange((rootUrl + "/bindToken"), HttpMethod.POST, _request, BindTokenResponseVO.class).getBody();
    }

    @Override
    public ChangePasswordResponseVO changePassword(ChangePasswordRequestVO requestVO) {
        HttpEntity<ChangePasswordRequestVO> _request = new HttpEntity<ChangePasswordRequestVO>(requestVO);
        // This follows the same pattern as bindToken: the request VO is wrapped in an entity with
        // no extra headers and posted to its own path. Only the path and the response class differ
        // between methods.
        return restTemplate.exchange((rootUrl + "/changePassword"), HttpMethod.POST, _request, ChangePasswordResponseVO.class).getBody();
    }

    @Override
    public CheckUsernameResponseVO checkUsername(CheckUsernameRequestVO checkUsernameRequestVO) {
        HttpEntity<CheckUsernameRequestVO> _request = new HttpEntity<CheckUsernameRequestVO>(checkUsernameRequestVO);
        return restTemplate.exchange((rootUrl + "/checkUsername"), HttpMethod.POST, _request, CheckUsernameResponseVO.class).getBody();
    }

    @Override
    public LoginResponseVO login(LoginRequestVO requestVO) {
        HttpEntity<LoginRequestVO> _request = new HttpEntity<LoginRequestVO>(requestVO);
        return restTemplate.exchange((rootUrl + "/login"), HttpMethod.POST, _request, LoginResponseVO.class).getBody();
    }

    @Override
    public PasswordResetResponseVO passwordReset(PasswordResetRequestVO requestVO) {
        HttpEntity<PasswordResetRequestVO> _request = new HttpEntity<PasswordResetRequestVO>(requestVO);
        return restTemplate.exchange((rootUrl + "/passwordReset"), HttpMethod.POST, _request, PasswordResetResponseVO.class).getBody();
    }

    @Override
    public RegisterResponseVO register(RegisterRequestVO requestVO) {
        HttpEntity<RegisterRequestVO> _request = new HttpEntity<RegisterRequestVO>(requestVO);
        return restTemplate.exchange((rootUrl + "/register"), HttpMethod.POST, _request, RegisterResponseVO.class).getBody();
    }

}
