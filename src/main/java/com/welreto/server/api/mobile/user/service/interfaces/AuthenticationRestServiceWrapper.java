/*
 * Runs each account call on the calling thread and reports the outcome through a callback object
 * instead of a return value. Every call method follows the same order: it logs, links the callback
 * to this wrapper, bumps a shared counter and lets the session put its headers on the request. It
 * then either reports a missing connection or calls restService and sorts the reply by its error
 * code. An empty or null code means success, two codes get special handling, the rest go to
 * onError, and any thrown Exception becomes onNetworkIssue. The nested callback classes supply
 * default handling for connectivity and version failures.
 */
package com.welreto.server.api.mobile.user.service.interfaces;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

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
import com.welreto.smarthome.LoginActivity_;
import com.welreto.smarthome.NetworkIssueActivity_;
import com.welreto.smarthome.UpdateRequiredActivity_;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthenticationRestServiceWrapper {

	/**
	 * None of these four fields is set in this class; AuthenticationRestServiceWrapper_.init_
	 * assigns them. Every call method needs session and connectivityManager, the invalid-token
	 * path needs context, and the default callback handlers read context through the wrapper.
	 */
	AuthenticationRestService restService;
	ConnectivityManager connectivityManager;
	SessionState session;
	Context context;
	
	/**
	 * Static, so one counter is shared by every wrapper instance. Each call method adds one
	 * regardless of outcome, e.g. a login followed by a register leaves it at 3. AtomicInteger
	 * keeps concurrent increments from being lost.
	 */
	private static AtomicInteger nextRequestId = new AtomicInteger(1);
	
	/**
	 * Performs binding token to the account
	 */
	public void bindToken(BindTokenRequestVO request, BindTokenCallback callback) {
		
		Log.i("restService", "bindToken called...");
		// Must come before anything reaches the callback, because its default
		// onNoInternetConnection, onNetworkIssue and onOutdatedClient read wrapper.isAppOpened()
		// and wrapper.context.
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		// This runs before the try, so an exception thrown here reaches the caller directly
		// instead of being turned into onNetworkIssue.
		session.applyRequestHeaders(request);
		
		try {
			
			// When no connected network is active, the request is never sent and restService is
			// not touched.
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				BindTokenResponseVO response = restService.bindToken(request);
				// A null or empty code counts as success, so "" and null both go to onSuccess. A
				// null reply instead throws NullPointerException here, which the catch below
				// reports as a network issue.
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					// No callback method runs for an invalid token, so rollback is not called. The
					// session is logged out and its prefs cleared, then the login screen starts
					// with NEW_TASK plus CLEAR_TASK, which empties the existing task so no earlier
					// screen stays behind it.
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					// Any code other than the two literals above, e.g. one differing only in
					// letter case, goes to onError inside a ServiceException built from that
					// string.
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			// Catches every Exception from the try, including one thrown by a callback method such
			// as onSuccess, so a failure inside the caller's own success handling is also reported
			// as a network issue.
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	/**
	 * Performs password change
	 */
	public void changePassword(ChangePasswordRequestVO request, ChangePasswordCallback callback) {
		
		// Same steps and error-code routing as bindToken, with the password-change request and
		// response types.
		Log.i("restService", "changePassword called...");
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);
		
		try {
			
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				ChangePasswordResponseVO response = restService.changePassword(request);
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active, so the null check guards
	 * isConnected; a network that exists but is still connecting also counts as offline.
	 */
	public boolean checkInternetConnection() {
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo!=null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Performs username check
	 */
	public void checkUsername(CheckUsernameRequestVO request, CheckUsernameCallback callback) {
		
		// Follows the same sequence as bindToken, so an outdated client or an invalid token is
		// handled here just as for any other call.
		Log.i("restService", "checkUsername called...");
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);
		
		try {
			
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				CheckUsernameResponseVO response = restService.checkUsername(request);
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	public boolean isAppOpened() {
		// getMyMemoryState fills the passed-in object with this process's state. Only foreground
		// and visible importance count as opened, so the callbacks start no screen while the app
		// runs only in the background.
		ActivityManager.RunningAppProcessInfo myProcess = new RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(myProcess);
		return (myProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				|| (myProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}
	
	/**
	 * Performs login, delivers token used for authentication in other requests.
	 */
	public void login(LoginRequestVO request, LoginCallback callback) {
		
		Log.i("restService", "login called...");
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);
		
		try {
			
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				LoginResponseVO response = restService.login(request);
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					// The whole LoginResponseVO, including its access token and user id, goes to
					// onSuccess; the wrapper keeps nothing from it, so storing the token is left
					// to the callback.
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	/**
	 * Performs account password recovery
	 */
	public void passwordReset(PasswordResetRequestVO request, PasswordResetCallback callback) {
		
		// Same steps and routing as bindToken, with the password-reset types.
		Log.i("restService", "passwordReset called...");
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);
		
		try {
			
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				PasswordResetResponseVO response = restService.passwordReset(request);
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	/**
	 * Performs account registration
	 */
	public void register(RegisterRequestVO request, RegisterCallback callback) {
		
		// Same steps and routing as bindToken, with the registration types.
		Log.i("restService", "register called...");
		callback.setWrapper(this);
		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);
		
		try {
			
			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {
				RegisterResponseVO response = restService.register(request);
				if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
					callback.onSuccess(response);
				} else if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
					callback.onOutdatedClient();
				} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
					session.logout();
					session.clearPrefs();
					LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
				} else {
					callback.onError(new ServiceException(response.getErrorCode()));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);
			callback.onNetworkIssue();
		}
	}
	
	/**
	 * The type of RestCallback.STATUS; none of the wrapper's call methods reads or sets that
	 * field.
	 */
	public static enum CallbackStatus {CREATED, RUNNING, FAILED_QUEUED, DELETED};
	
	/**
	 * Base of the six callback types; STATUS and run are public, start as null, and are managed by
	 * callers rather than by this wrapper.
	 */
	public static abstract class RestCallback {
		public CallbackStatus STATUS;
		public Runnable run;
	}

	/**
	 * Subclasses supply onSuccess, onError and rollback. The three handlers given here each call
	 * rollback first, then start a screen only when isAppOpened is true. They use NEW_TASK because
	 * wrapper.context need not be an Activity.
	 */
	public static abstract class BindTokenCallback extends RestCallback {

		/**
		 * Null until setWrapper runs; the call methods set it on entry, so invoking a default
		 * handler on a callback never passed to the wrapper throws NullPointerException.
		 */
		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(BindTokenResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		/**
		 * Receives every error code except the outdated-client and invalid-token ones; the wrapper
		 * calls no rollback on this path, so the subclass does any undoing itself.
		 */
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		/**
		 * Called first by each of the three default handlers and on no other path: not on success,
		 * on onError, or on an invalid token.
		 */
		public abstract void rollback();
		
		/**
		 * Package-private, so only code in this package, such as the wrapper's call methods, can
		 * link a callback to a wrapper.
		 */
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	/**
	 * Same contract as BindTokenCallback, typed for ChangePasswordResponseVO.
	 */
	public static abstract class ChangePasswordCallback extends RestCallback {

		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(ChangePasswordResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void rollback();
		
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	/**
	 * Same contract as BindTokenCallback, typed for CheckUsernameResponseVO.
	 */
	public static abstract class CheckUsernameCallback extends RestCallback {

		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(CheckUsernameResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void rollback();
		
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	/**
	 * Same contract as BindTokenCallback; a subclass that overrides onNoInternetConnection,
	 * onNetworkIssue or onOutdatedClient replaces both the rollback and the screen start.
	 */
	public static abstract class LoginCallback extends RestCallback {

		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(LoginResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void rollback();
		
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	/**
	 * Same contract as BindTokenCallback, typed for PasswordResetResponseVO.
	 */
	public static abstract class PasswordResetCallback extends RestCallback {

		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(PasswordResetResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void rollback();
		
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	/**
	 * Same contract as BindTokenCallback, typed for RegisterResponseVO.
	 */
	public static abstract class RegisterCallback extends RestCallback {

		private AuthenticationRestServiceWrapper wrapper;
	
		public abstract void onSuccess(RegisterResponseVO response);
	
		public void onNoInternetConnection() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public void onNetworkIssue() {
			rollback();
			if (wrapper.isAppOpened()) {
				NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void onError(ServiceException e);
	
		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}
	
		public abstract void rollback();
		
		/**
		 * Called on entry to every call method, so a callback reused across calls points at the
		 * wrapper that ran it last.
		 */
		void setWrapper(AuthenticationRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	
	}

	
}
