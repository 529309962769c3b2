/*
 * Sends device-management requests through a DeviceRestService and turns each reply into a call on
 * a callback typed for that operation. Each request method binds the callback to this wrapper,
 * bumps a process-wide counter, stamps session headers on the request, checks for an active
 * connection, then calls the service synchronously and branches on the reply's error code. The
 * callback classes share default reactions to being offline, to exceptions and to an outdated
 * client: they undo local changes through rollback, then open a notice screen if the app is
 * visible. An invalid access token is handled by the wrapper itself, which logs the session out
 * and restarts at the login screen.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welreto.server.api.mobile.device.message.BindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.BindDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingRequestVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingResponseVO;
import com.welreto.server.api.mobile.device.message.DeviceManagerRequestVO;
import com.welreto.server.api.mobile.device.message.DeviceManagerResponseVO;
import com.welreto.server.api.mobile.device.message.EditDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.EditDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.GetDevicesRequestVO;
import com.welreto.server.api.mobile.device.message.GetDevicesResponseVO;
import com.welreto.server.api.mobile.device.message.GetSnapshotRequestVO;
import com.welreto.server.api.mobile.device.message.GetSnapshotResponseVO;
import com.welreto.server.api.mobile.device.message.GetStreamRequestVO;
import com.welreto.server.api.mobile.device.message.GetStreamResponseVO;
import com.welreto.server.api.mobile.device.message.PtzRequestVO;
import com.welreto.server.api.mobile.device.message.PtzResponseVO;
import com.welreto.server.api.mobile.device.message.RecordSnapshotRequestVO;
import com.welreto.server.api.mobile.device.message.RecordSnapshotResponseVO;
import com.welreto.server.api.mobile.device.message.RestartDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.RestartDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.SetAttributeRequestVO;
import com.welreto.server.api.mobile.device.message.SetAttributeResponseVO;
import com.welreto.server.api.mobile.device.message.SetMotionDetectionRequestVO;
import com.welreto.server.api.mobile.device.message.SetMotionDetectionResponseVO;
import com.welreto.server.api.mobile.device.message.StartRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StartRecordingResponseVO;
import com.welreto.server.api.mobile.device.message.StopRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StopRecordingResponseVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceResponseVO;
import com.welreto.smarthome.LoginActivity_;
import com.welreto.smarthome.NetworkIssueActivity_;
import com.welreto.smarthome.UpdateRequiredActivity_;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The four instance fields are package-private, and this class has no constructor or setter that
 * assigns them. Whoever creates the wrapper must fill restService, context, session and
 * connectivityManager before the first request, because each request method dereferences session,
 * connectivityManager and restService in that order. All work happens on the calling thread: a
 * request method returns only after the service call and the chosen callback have finished.
 */
public class DeviceRestServiceWrapper {

    /**
     * Each request method calls one operation on this service and reads getErrorCode from the
     * value it returns. If the service returns null, that read throws NullPointerException inside
     * the try block, so the callback gets onNetworkIssue rather than onError.
     */
    DeviceRestService restService;

    /**
     * The counter is static, so every wrapper in the process shares it. It starts at 1, and each
     * request method adds one before checking connectivity, so attempts made while offline are
     * counted too. Example: after bindDevice and then getDevices with no network, it holds 3.
     */
    private static AtomicInteger nextRequestId = new AtomicInteger(1);


    /**
     * Used as the launch context for the login, network-issue and update screens. It is not
     * required to be an Activity, so each launch adds FLAG_ACTIVITY_NEW_TASK, which Android needs
     * when an activity is started from a non-Activity context.
     */
    Context context;

    /**
     * Stamps headers onto each request before it is sent. On an INVALID_ACCESS_TOKEN reply it is
     * logged out and then has its preferences cleared, in that order, before the login screen
     * starts.
     */
    SessionState session;

    /**
     * Queried by checkInternetConnection at the start of each request; its answer decides between
     * onNoInternetConnection and actually calling the service.
     */
    ConnectivityManager connectivityManager;

    /**
     * Common base of the per-operation callbacks. The request methods dispatch through subclass
     * methods and do not touch run or STATUS, so whatever those public fields mean is up to the
     * code that creates and holds the callbacks.
     */
    public abstract static class RestCallback {
        public Runnable run;
        public CallbackStatus STATUS;
    }

    /**
     * Values that RestCallback.STATUS can hold; nothing in the request flow of this class assigns
     * them.
     */
    public enum CallbackStatus {
        CREATED, RUNNING, FAILED_QUEUED, DELETED;


    }

    /**
     * Receives the outcome of bindDevice; subclasses supply onSuccess, onError and rollback. On
     * the invalid-token path none of these is called. The wrapper does not run rollback before
     * onError, so undoing work after an error-code reply is left to onError. If onSuccess or
     * onError throws, the wrapper's catch calls onNetworkIssue, so rollback can follow a handler
     * that had already started.
     */
    public abstract static class BindDeviceCallback extends RestCallback {
        public abstract void onSuccess(BindDeviceResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        /**
         * Called when an exception escapes the service call or the dispatched handler. rollback
         * runs first, whether or not the app is visible, so local state is restored even when no
         * screen is shown.
         */
        public void onNetworkIssue() {
            rollback();
            // isAppOpened is true only while this process is foreground or visible. A request that
            // fails in the background therefore restores state silently instead of pushing a
            // screen in front of whatever the user is doing.
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Reached before any service call when the connectivity check fails. It opens the same
         * screen as onNetworkIssue; keeping a separate method lets a subclass react differently to
         * being offline than to a failed call.
         */
        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Reached when the reply's error code is OUTDATED_CLIENT_VERSION. It rolls back and then,
         * if the app is visible, opens the update-required screen in a new task, for the same
         * reason as the network screen.
         */
        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Stays null until a request method calls setWrapper. The three default handlers
         * dereference it, so calling one of them directly on a callback that has never been passed
         * to a request method throws NullPointerException.
         */
        private DeviceRestServiceWrapper wrapper;

        /**
         * Package-private, so code outside this package cannot bind a callback; each request
         * method calls it as its first real step. A callback reused with a second wrapper
         * afterwards refers to that wrapper and its context.
         */
        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of checkDeviceForBinding. It has the same contract and default
     * reactions as BindDeviceCallback, with the reply typed as CheckDeviceForBindingResponseVO.
     */
    public abstract static class CheckDeviceForBindingCallback extends RestCallback {
        public abstract void onSuccess(CheckDeviceForBindingResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of deviceManager. Its default handlers read wrapper.context at the
     * moment of failure, so the screen is launched with whatever context the bound wrapper holds
     * then.
     */
    public abstract static class DeviceManagerCallback extends RestCallback {
        public abstract void onSuccess(DeviceManagerResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of editDevice. rollback is not invoked on the onError path, so an edit
     * applied locally before the request stays applied unless onError undoes it.
     */
    public abstract static class EditDeviceCallback extends RestCallback {
        public abstract void onSuccess(EditDeviceResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of getDevices. onSuccess gets the exact reply object the service
     * returned, with nothing copied or filtered by the wrapper.
     */
    public abstract static class GetDevicesCallback extends RestCallback {
        public abstract void onSuccess(GetDevicesResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of getSnapshot. The default handlers are ordinary public methods, so a
     * subclass may override any of them; an override replaces both the rollback call and the
     * screen launch.
     */
    public abstract static class GetSnapshotCallback extends RestCallback {
        public abstract void onSuccess(GetSnapshotResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of getStream, with the same contract; the reply is typed as
     * GetStreamResponseVO.
     */
    public abstract static class GetStreamCallback extends RestCallback {
        public abstract void onSuccess(GetStreamResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of ptz. rollback and the screen launch run on the thread that made the
     * request, because the wrapper calls them synchronously.
     */
    public abstract static class PtzCallback extends RestCallback {
        public abstract void onSuccess(PtzResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of recordSnapshot; the defaults match the other callback classes.
     */
    public abstract static class RecordSnapshotCallback extends RestCallback {
        public abstract void onSuccess(RecordSnapshotResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of restartDevice. A reply carrying INVALID_ACCESS_TOKEN produces no
     * call on this callback, so a caller waiting for one of its methods is not notified.
     */
    public abstract static class RestartDeviceCallback extends RestCallback {
        public abstract void onSuccess(RestartDeviceResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of saveManagedDevice; the reply is typed as
     * SaveManagedDeviceResponseVO.
     */
    public abstract static class SaveManagedDeviceCallback extends RestCallback {
        public abstract void onSuccess(SaveManagedDeviceResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of setAttribute. A value shown locally before the request is undone by
     * rollback on connectivity failure, on exceptions or on an outdated client, but not on
     * onError.
     */
    public abstract static class SetAttributeCallback extends RestCallback {
        public abstract void onSuccess(SetAttributeResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of setMotionDetection; the contract is identical to the other callback
     * classes.
     */
    public abstract static class SetMotionDetectionCallback extends RestCallback {
        public abstract void onSuccess(SetMotionDetectionResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of startRecording, with the reply typed as StartRecordingResponseVO.
     */
    public abstract static class StartRecordingCallback extends RestCallback {
        public abstract void onSuccess(StartRecordingResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of stopRecording, with the reply typed as StopRecordingResponseVO.
     */
    public abstract static class StopRecordingCallback extends RestCallback {
        public abstract void onSuccess(StopRecordingResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Receives the outcome of unbindDevice. Like the handlers of every callback class in this
     * wrapper, its defaults call rollback before the visibility check.
     */
    public abstract static class UnbindDeviceCallback extends RestCallback {
        public abstract void onSuccess(UnbindDeviceResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        private DeviceRestServiceWrapper wrapper;

        void setWrapper(DeviceRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Sends a bind request and reports the outcome through handler. The steps run in this order:
     * bind the handler, count the attempt, stamp headers, check connectivity, call the service,
     * then classify the error code. The other request methods repeat this sequence with their own
     * types, so a change to the flow here has to be made in each of them.
     */
    public void bindDevice(BindDeviceRequestVO vo, BindDeviceCallback handler) {
        Log.i("restService", "bindDevice called...");
        // Must come before any handler call, because the default handlers read wrapper. A null
        // handler throws here, outside the try, so the exception goes straight to the caller.
        handler.setWrapper(this);

        // Incremented atomically, so concurrent requests from several threads each add exactly
        // one.
        nextRequestId.getAndIncrement();
        // Runs before the try. An exception from header stamping therefore reaches the caller
        // instead of onNetworkIssue, and the request is stamped even when the device turns out to
        // be offline.
        session.applyRequestHeaders(vo);

        try {
            // When offline, the service is never called and onNoInternetConnection is the outcome;
            // if that handler itself throws, the catch below turns it into onNetworkIssue.
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // Blocks the calling thread until the service returns; any exception it throws
                // goes to the catch below.
                BindDeviceResponseVO result = restService.bindDevice(vo);
                // A null or empty error code means success. For example, "" goes to onSuccess,
                // while "OUTDATED_CLIENT_VERSION" takes the first branch. The codes are compared
                // exactly, so case matters.
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        // On INVALID_ACCESS_TOKEN the handler gets no call at all, so rollback
                        // does not run. The session is logged out, then its preferences are
                        // cleared, then the login screen starts.
                        session.logout();
                        session.clearPrefs();
                        // NEW_TASK combined with CLEAR_TASK starts login as the root of a fresh
                        // task and removes the app's existing screens from the back stack. Unlike
                        // the callback screens, it starts whether or not the app is visible.
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        // Any other non-empty code is wrapped in a ServiceException that carries
                        // the code string and is passed to onError.
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    // Runs inside the try, so an exception thrown by the success handler is logged
                    // and followed by onNetworkIssue, which rolls back.
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            // Logged with the class's simple name as tag, together with the stack trace.
            Log.e(getClass().getSimpleName(), "Error2", e);
            // Any Exception lands here, including NullPointerException from a null reply and
            // runtime exceptions from the handler itself; Errors are not caught.
            handler.onNetworkIssue();
        }
    }

    /**
     * Asks the service whether a device can be bound. It follows bindDevice's sequence, and
     * CheckDeviceForBindingCallback receives the outcome.
     */
    public void checkDeviceForBinding(CheckDeviceForBindingRequestVO vo, CheckDeviceForBindingCallback handler) {
        Log.i("restService", "checkDeviceForBinding called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // A reply with error code null goes to onSuccess unchanged; a reply with
                // "OUTDATED_CLIENT_VERSION" goes to onOutdatedClient.
                CheckDeviceForBindingResponseVO result = restService.checkDeviceForBinding(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Returns true only when the connectivity manager reports an active default network that is
     * also connected. When there is no default network, getActiveNetworkInfo returns null and the
     * result is false.
     */
    public boolean checkInternetConnection() {
        // Reflects the state at the moment of the call. A connection that drops right afterwards
        // is not seen here; it shows up as an exception from the service and is routed to
        // onNetworkIssue.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Both conditions are needed. A network can be present while still connecting, and
        // isConnected is false in that state.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a device-manager request through bindDevice's sequence and reports to
     * DeviceManagerCallback.
     */
    public void deviceManager(DeviceManagerRequestVO vo, DeviceManagerCallback handler) {
        Log.i("restService", "deviceManager called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // The reply reaches onSuccess unchanged when its error code is null or empty.
                DeviceManagerResponseVO result = restService.deviceManager(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Sends an edit request through bindDevice's sequence; EditDeviceCallback receives the
     * outcome, and an error-code reply reaches onError without a rollback.
     */
    public void editDevice(EditDeviceRequestVO vo, EditDeviceCallback handler) {
        Log.i("restService", "editDevice called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // If the service throws, for example because the connection dropped after the
                // check, the catch routes the failure to onNetworkIssue.
                EditDeviceResponseVO result = restService.editDevice(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Fetches devices through bindDevice's sequence. Each call writes one info log line under tag
     * restService before anything else happens.
     */
    public void getDevices(GetDevicesRequestVO vo, GetDevicesCallback handler) {
        Log.i("restService", "getDevices called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // The whole reply, including whatever device data it carries, goes to onSuccess;
                // the wrapper reads nothing from it but the error code.
                GetDevicesResponseVO result = restService.getDevices(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Requests a snapshot through bindDevice's sequence and reports to GetSnapshotCallback.
     */
    public void getSnapshot(GetSnapshotRequestVO vo, GetSnapshotCallback handler) {
        Log.i("restService", "getSnapshot called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // Synchronous, so a slow reply holds up the calling thread for its full duration.
                GetSnapshotResponseVO result = restService.getSnapshot(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Requests a stream through bindDevice's sequence and reports to GetStreamCallback.
     */
    public void getStream(GetStreamRequestVO vo, GetStreamCallback handler) {
        Log.i("restService", "getStream called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                GetStreamResponseVO result = restService.getStream(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        // The login screen starts from the wrapper's context even if no activity
                        // of the app is in front.
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Reports whether this process is currently in the foreground or visible. getMyMemoryState
     * fills the passed RunningAppProcessInfo with the calling process's own state, so no list of
     * running processes is scanned.
     */
    public boolean isAppOpened() {
        // A fresh object serves as the target that getMyMemoryState fills in.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        // A process with a focused activity has IMPORTANCE_FOREGROUND, and one with a visible but
        // unfocused activity has IMPORTANCE_VISIBLE. Any lower importance returns false, so notice
        // screens are skipped.
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Sends a ptz request through bindDevice's sequence. PtzCallback receives the outcome on the
     * calling thread.
     */
    public void ptz(PtzRequestVO vo, PtzCallback handler) {
        Log.i("restService", "ptz called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                PtzResponseVO result = restService.ptz(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Asks the service to record a snapshot through bindDevice's sequence and reports to
     * RecordSnapshotCallback.
     */
    public void recordSnapshot(RecordSnapshotRequestVO vo, RecordSnapshotCallback handler) {
        Log.i("restService", "recordSnapshot called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                RecordSnapshotResponseVO result = restService.recordSnapshot(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        // The ServiceException holds only the code string; nothing else from the
                        // reply reaches onError.
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Asks the service to restart a device through bindDevice's sequence and reports to
     * RestartDeviceCallback.
     */
    public void restartDevice(RestartDeviceRequestVO vo, RestartDeviceCallback handler) {
        Log.i("restService", "restartDevice called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                RestartDeviceResponseVO result = restService.restartDevice(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        // After this launch the method returns normally, with the handler
                        // untouched.
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Saves a managed device through bindDevice's sequence and reports to
     * SaveManagedDeviceCallback.
     */
    public void saveManagedDevice(SaveManagedDeviceRequestVO vo, SaveManagedDeviceCallback handler) {
        Log.i("restService", "saveManagedDevice called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                // Nothing is retried: a thrown exception goes straight to onNetworkIssue, and a
                // returned error code goes to its branch once.
                SaveManagedDeviceResponseVO result = restService.saveManagedDevice(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Sets an attribute through bindDevice's sequence and reports to SetAttributeCallback.
     */
    public void setAttribute(SetAttributeRequestVO vo, SetAttributeCallback handler) {
        Log.i("restService", "setAttribute called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                SetAttributeResponseVO result = restService.setAttribute(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Changes motion detection through bindDevice's sequence and reports to
     * SetMotionDetectionCallback.
     */
    public void setMotionDetection(SetMotionDetectionRequestVO vo, SetMotionDetectionCallback handler) {
        Log.i("restService", "setMotionDetection called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                SetMotionDetectionResponseVO result = restService.setMotionDetection(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Starts recording through bindDevice's sequence and reports to StartRecordingCallback.
     */
    public void startRecording(StartRecordingRequestVO vo, StartRecordingCallback handler) {
        Log.i("restService", "startRecording called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                StartRecordingResponseVO result = restService.startRecording(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Stops recording through bindDevice's sequence and reports to StopRecordingCallback.
     */
    public void stopRecording(StopRecordingRequestVO vo, StopRecordingCallback handler) {
        Log.i("restService", "stopRecording called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                StopRecordingResponseVO result = restService.stopRecording(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Unbinds a device through bindDevice's sequence and reports to UnbindDeviceCallback.
     */
    public void unbindDevice(UnbindDeviceRequestVO vo, UnbindDeviceCallback handler) {
        Log.i("restService", "unbindDevice called...");
        handler.setWrapper(this);

        nextRequestId.getAndIncrement();
        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                UnbindDeviceResponseVO result = restService.unbindDevice(vo);
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        // Logout comes before clearPrefs here as in every request method, so the
                        // session is ended before its stored preferences are wiped.
                        session.logout();
                        session.clearPrefs();
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

}
