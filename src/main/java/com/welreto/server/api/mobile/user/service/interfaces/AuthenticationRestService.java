/*
 * Declares six account calls: binding a token, changing or resetting a password, checking a
 * username, logging in and registering. Each call takes one request object and returns one
 * response object. AuthenticationRestServiceWrapper holds an instance, adds session headers and a
 * connectivity check around each call, and routes the reply's error code to a typed callback.
 */
package com.welreto.server.api.mobile.user.service.interfaces;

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

/**
 * Implementations may throw: the wrapper catches any Exception from these methods and reports it
 * as a network issue.
 */
public interface AuthenticationRestService {

	/**
	 * Performs binding token to the account
	 */
	BindTokenResponseVO bindToken(BindTokenRequestVO request);
	
	/**
	 * Performs password change
	 */
	ChangePasswordResponseVO changePassword(ChangePasswordRequestVO request);
	
	/**
	 * Performs username check
	 */
	CheckUsernameResponseVO checkUsername(CheckUsernameRequestVO request);
	
	/**
	 * Performs login, delivers token used for authentication in other requests.
	 */
	LoginResponseVO login(LoginRequestVO request);
	
	/**
	 * Performs account password recovery
	 */
	PasswordResetResponseVO passwordReset(PasswordResetRequestVO request);
	
	/**
	 * Performs account registration
	 */
	RegisterResponseVO register(RegisterRequestVO request);
	

}
