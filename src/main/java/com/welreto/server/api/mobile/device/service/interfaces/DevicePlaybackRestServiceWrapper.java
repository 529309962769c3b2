/*
 * Runs the four playback server calls on the calling thread and turns each outcome into a
 * callback: success, server error, outdated client, missing connection or network failure. Each
 * public call binds the callback to this wrapper, applies the session's request headers to the
 * request, checks connectivity, calls restService and then branches on the response's error code.
 * The fields context, session, restService and connectivityManager are not set here;
 * DevicePlaybackRestServiceWrapper_ fills them, so instances come from that subclass. The four
 * callback classes share the same default failure handling: run the caller's rollback, then open a
 * full-screen notice only while the app is visible.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welreto.server.api.mobile.device.message.GetPlaybackRequestVO;
import com.welreto.server.api.mobile.device.message.GetPlaybackResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlResponseVO;
import com.welreto.smarthome.LoginActivity_;
import com.welreto.smarthome.NetworkIssueActivity_;
import com.welreto.smarthome.UpdateRequiredActivity_;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Service wrapper
 **/
public class DevicePlaybackRestServiceWrapper {

	/**
	 * Used to start activities. It may not be an activity, so every launch in this class adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context;

	/**
	 * Supplies the request headers, and is logged out and cleared when the server rejects the
	 * access token.
	 */
	SessionState session;

	DevicePlaybackRestService restService;

	ConnectivityManager connectivityManager;

	/**
	 * Returns false when there is no active network (getActiveNetworkInfo returns null) or when
	 * that network is not connected. The calls below then report onNoInternetConnection without
	 * sending anything.
	 */
	public boolean checkInternetConnection() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Static, so it is shared by every wrapper instance and thread, hence atomic; each call
	 * advances it by one.
	 */
	private static AtomicInteger nextRequestId = new AtomicInteger(1);

	public enum CallbackStatus {
		CREATED, RUNNING, FAILED_QUEUED, DELETED
	}

	public static abstract class RestCallback {
		public CallbackStatus STATUS;
		public Runnable run;
	}

	/**
	 * Remote Service call result handler method.
	 */
	public void playbackGetIntervals(PlaybackGetIntervalsRequestVO request, PlaybackGetIntervalsCallback callback) {
		Log.i("restService", "playbackGetIntervals called...");

		// Must come first: the default onOutdatedClient, onNoInternetConnection and onNetworkIssue
		// handlers dereference the callback's wrapper field and would throw NullPointerException
		// if it were unset.
		callback.setWrapper(this);

		nextRequestId.getAndIncrement();
		// Runs before the connectivity check, so the request object is modified even when nothing
		// is sent.
		session.applyRequestHeaders(request);

		// The try also covers the callback calls, so an exception thrown inside onSuccess or
		// onError reaches the catch below and triggers onNetworkIssue too.
		try {

			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {

				// try to send request to the service
				PlaybackGetIntervalsResponseVO response = restService.playbackGetIntervals(request);

				// data recieved from the server
				if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {

					// error code returned from server
					if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
						// Reached only for a non-empty code. A null or empty code counts as
						// success: errorCode "" goes to onSuccess, while "OUTDATED_CLIENT_VERSION"
						// comes here and the default handler rolls back and shows the update
						// screen.
						callback.onOutdatedClient();
					} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
						// An invalid token is handled here rather than in the callback: log out,
						// clear stored preferences, then start login with CLEAR_TASK so the
						// existing back stack is dropped. The callback receives no call on this
						// path, so its rollback does not run.
						session.logout();
						session.clearPrefs();

						LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
					} else {
						// Every other non-empty code reaches the caller wrapped in a
						// ServiceException that carries the code string.
						callback.onError(new ServiceException(response.getErrorCode()));
					}
				} else {
					// everything IS OK, return response to the caller
					callback.onSuccess(response);
				}
			}
		} catch (Exception e) {
			// Reached for exceptions thrown by restService, which include HTTP error statuses
			// raised by RestTemplate. It is also reached for a null response, because calling
			// getErrorCode on it throws.
			Log.e(getClass().getSimpleName(), "Error2", e);

			callback.onNetworkIssue();
		}
	}

	/**
	 * Fills a RunningAppProcessInfo for this process through getMyMemoryState and counts only
	 * FOREGROUND or VISIBLE importance as open. Failures in the background therefore still roll
	 * back but start no screen.
	 */
	public boolean isAppOpened() {
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(myProcess);
		return (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				|| myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}

	/**
	 * The caller supplies onError, onSuccess and rollback. The three failure handlers below are
	 * defaults that call rollback before anything else, so caller state is restored even when no
	 * screen is shown.
	 */
	public static abstract class PlaybackGetIntervalsCallback extends RestCallback {

		/**
		 * Set by the wrapper at the start of each call and null before the first one.
		 */
		private DevicePlaybackRestServiceWrapper wrapper;

		public abstract void onError(ServiceException wse);

		public abstract void onSuccess(PlaybackGetIntervalsResponseVO response);

		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}

		/**
		 * Shows the same screen as onNetworkIssue. Only the cause differs: no active connection
		 * before sending, versus an exception during the call.
		 */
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

		/** defines roll back behavior for the service call failure */
		public abstract void rollback();

		/**
		 * Package-private, so only the wrapper binds it. Reusing a callback points it at whichever
		 * wrapper ran last.
		 */
		void setWrapper(DevicePlaybackRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

	/**
	 * Remote Service call result handler method.
	 */
	public void playbackSeek(PlaybackSeekRequestVO request, PlaybackSeekCallback callback) {
		Log.i("restService", "playbackSeek called...");

		// Same sequence as playbackGetIntervals: bind, apply headers, check connectivity, send,
		// then branch on the error code.
		callback.setWrapper(this);

		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);

		try {

			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {

				// try to send request to the service
				PlaybackSeekResponseVO response = restService.playbackSeek(request);

				// data recieved from the server
				if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {

					// error code returned from server
					if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
						callback.onOutdatedClient();
					} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
						// As in every call here, an invalid token skips the callback entirely and
						// restarts at login.
						session.logout();
						session.clearPrefs();

						LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
					} else {
						callback.onError(new ServiceException(response.getErrorCode()));
					}
				} else {
					// everything IS OK, return response to the caller
					callback.onSuccess(response);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);

			callback.onNetworkIssue();
		}
	}

	/**
	 * Same default failure handling as PlaybackGetIntervalsCallback, typed for seek responses.
	 */
	public static abstract class PlaybackSeekCallback extends RestCallback {

		private DevicePlaybackRestServiceWrapper wrapper;

		public abstract void onError(ServiceException wse);

		public abstract void onSuccess(PlaybackSeekResponseVO response);

		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}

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

		/** defines roll back behavior for the service call failure */
		public abstract void rollback();

		void setWrapper(DevicePlaybackRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

	/**
	 * Remote Service call result handler method.
	 */
	public void playbackSpeedControl(PlaybackSpeedControlRequestVO request, PlaybackSpeedControlCallback callback) {
		Log.i("restService", "playbackSpeedControl called...");

		// Same sequence as the other calls; the callback must be bound before any of its default
		// handlers can run.
		callback.setWrapper(this);

		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);

		try {

			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {

				// try to send request to the service
				PlaybackSpeedControlResponseVO response = restService.playbackSpeedControl(request);

				// data recieved from the server
				if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {

					// error code returned from server
					if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
						callback.onOutdatedClient();
					} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
						session.logout();
						session.clearPrefs();

						LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
					} else {
						callback.onError(new ServiceException(response.getErrorCode()));
					}
				} else {
					// everything IS OK, return response to the caller
					callback.onSuccess(response);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);

			callback.onNetworkIssue();
		}
	}

	/**
	 * Same default failure handling, typed for speed-control responses.
	 */
	public static abstract class PlaybackSpeedControlCallback extends RestCallback {

		private DevicePlaybackRestServiceWrapper wrapper;

		public abstract void onError(ServiceException wse);

		public abstract void onSuccess(PlaybackSpeedControlResponseVO response);

		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}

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

		/** defines roll back behavior for the service call failure */
		public abstract void rollback();

		void setWrapper(DevicePlaybackRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

	/**
	 * Remote Service call result handler method.
	 */
	public void getPlayback(GetPlaybackRequestVO request, GetPlaybackCallback callback) {
		Log.i("restService", "getPlayback called...");

		// Same sequence as the other calls, using the getPlayback endpoint.
		callback.setWrapper(this);

		nextRequestId.getAndIncrement();
		session.applyRequestHeaders(request);

		try {

			if (!checkInternetConnection()) {
				callback.onNoInternetConnection();
			} else {

				// try to send request to the service
				GetPlaybackResponseVO response = restService.getPlayback(request);

				// data recieved from the server
				if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {

					// error code returned from server
					if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
						callback.onOutdatedClient();
					} else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
						session.logout();
						session.clearPrefs();

						LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
					} else {
						callback.onError(new ServiceException(response.getErrorCode()));
					}
				} else {
					// everything IS OK, return response to the caller
					callback.onSuccess(response);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error2", e);

			// Any exception, including one thrown from onSuccess or onError, ends up here.
			callback.onNetworkIssue();
		}
	}

	/**
	 * Same default failure handling, typed for getPlayback responses.
	 */
	public static abstract class GetPlaybackCallback extends RestCallback {

		private DevicePlaybackRestServiceWrapper wrapper;

		public abstract void onError(ServiceException wse);

		public abstract void onSuccess(GetPlaybackResponseVO response);

		public void onOutdatedClient() {
			rollback();
			if (wrapper.isAppOpened()) {
				UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
		}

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

		/** defines roll back behavior for the service call failure */
		public abstract void rollback();

		void setWrapper(DevicePlaybackRestServiceWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

}
