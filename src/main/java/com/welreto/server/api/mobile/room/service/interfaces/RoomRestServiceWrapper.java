/*
 * Sends each room request through the same fixed steps: tie the handler to this wrapper, add
 * session headers, check for a connected network, call the rest service, then turn the response's
 * error code into one handler call. The six callback classes differ only in their response type.
 * Each leaves onSuccess, onError and rollback to the caller and gives default handling for no
 * network, a thrown exception and an outdated client. Those defaults reach context and isAppOpened
 * through a wrapper reference that each call sets first. The four fields are filled from outside,
 * as RoomRestServiceWrapper_ does before it hands an instance out.
 */
package com.welreto.server.api.mobile.room.service.interfaces;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welreto.server.api.mobile.room.message.DeleteRoomRequestVO;
import com.welreto.server.api.mobile.room.message.DeleteRoomResponseVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomResponseVO;
import com.welreto.server.api.mobile.room.message.EditRoomListResponseVO;
import com.welreto.server.api.mobile.room.message.EditRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditRoomResponseVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsRequestVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.message.NewRoomRequestVO;
import com.welreto.server.api.mobile.room.message.NewRoomResponseVO;
import com.welreto.smarthome.LoginActivity_;
import com.welreto.smarthome.NetworkIssueActivity_;
import com.welreto.smarthome.UpdateRequiredActivity_;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;

/**
 * Blocking front for the room REST calls, with the same flow as DeviceRestServiceWrapper: each
 * method sends one request on the caller's thread and reports the outcome to one of the
 * handler's methods, except on INVALID_ACCESS_TOKEN, where no handler method is called.
 */
public class RoomRestServiceWrapper {

    /**
     * Performs the request itself; anything it throws is caught by the calling method and turned
     * into onNetworkIssue.
     */
    RoomRestService restService;

    /**
     * Starts the login screen on INVALID_ACCESS_TOKEN, and the callbacks read it to start the
     * network-issue and update screens.
     */
    Context context;

    /**
     * Adds headers to each request before sending, and is logged out and cleared on
     * INVALID_ACCESS_TOKEN.
     */
    SessionState session;

    /**
     * Queried by checkInternetConnection before every request.
     */
    ConnectivityManager connectivityManager;

    /**
     * Handler for getDevicesByRooms. Subclasses supply onSuccess, onError and rollback. Each of
     * the three default methods runs rollback first and opens a screen only if isAppOpened is
     * true, so rollback runs even while the app is in the background.
     */
    public abstract static class GetDevicesByRoomsCallback {
        public abstract void onSuccess(GetDevicesByRoomsResponseVO response);

        public abstract void onError(ServiceException e);

        public abstract void rollback();

        /**
         * Called when the network check, the request or a handler method throws.
         * FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an Activity.
         */
        public void onNetworkIssue() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Called when no connected network is found, before anything is sent; it shows the same
         * screen as onNetworkIssue.
         */
        public void onNoInternetConnection() {
            rollback();
            if (wrapper.isAppOpened())
                NetworkIssueActivity_.builder(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Called on OUTDATED_CLIENT_VERSION; it opens the update screen instead.
         */
        public void onOutdatedClient() {
            rollback();
            if (wrapper.isAppOpened())
                UpdateRequiredActivity_.intent(wrapper.context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }

        /**
         * Set by the wrapper at the start of each call and null until then, so calling a default
         * method directly would throw NullPointerException.
         */
        private RoomRestServiceWrapper wrapper;

        /**
         * Package-private, so only code in this package, such as the wrapper, sets it.
         */
        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Same contract as GetDevicesByRoomsCallback, typed for the newRoom response; newRoom sets its
     * wrapper before any of its methods run.
     */
    public abstract static class NewRoomCallback {
        public abstract void onSuccess(NewRoomResponseVO response);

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

        private RoomRestServiceWrapper wrapper;

        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Same contract as GetDevicesByRoomsCallback, typed for the editRoom response; editRoom sets
     * its wrapper first.
     */
    public abstract static class EditRoomCallback {
        public abstract void onSuccess(EditRoomResponseVO response);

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

        private RoomRestServiceWrapper wrapper;

        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Same contract as GetDevicesByRoomsCallback, typed for the deleteRoom response; deleteRoom
     * sets its wrapper first.
     */
    public abstract static class DeleteRoomCallback {
        public abstract void onSuccess(DeleteRoomResponseVO response);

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

        private RoomRestServiceWrapper wrapper;

        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Same contract as GetDevicesByRoomsCallback, typed for the editDeviceInRoom response;
     * editDeviceInRoom sets its wrapper first.
     */
    public abstract static class EditDeviceInRoomCallback {
        public abstract void onSuccess(EditDeviceInRoomResponseVO response);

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

        private RoomRestServiceWrapper wrapper;

        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Same contract as GetDevicesByRoomsCallback, typed for the editRoomList response;
     * editRoomList sets its wrapper first.
     */
    public abstract static class EditRoomListCallback {
        public abstract void onSuccess(EditRoomListResponseVO response);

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

        private RoomRestServiceWrapper wrapper;

        void setWrapper(RoomRestServiceWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Returns false when there is no active network or it is not connected. A connected network
     * does not prove the server answers; a failure there shows up later as an exception and
     * onNetworkIssue.
     */
    public boolean checkInternetConnection() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Fills a fresh RunningAppProcessInfo with this process's current state and counts only
     * foreground or visible importance as opened. Any lower importance, such as a background
     * process, gives false, and the callbacks then skip their screens.
     */
    public boolean isAppOpened() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Setup runs outside the try block, so an exception from setWrapper or applyRequestHeaders
     * reaches the caller, and no handler method runs.
     */
    public void getDevicesByRooms(GetDevicesByRoomsRequestVO vo, GetDevicesByRoomsCallback handler) {
        Log.i("restService", "getDevicesByRooms called...");
        // Must come before any handler method, because the default callbacks use the wrapper's
        // context and isAppOpened.
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            // With no connection nothing is sent, and onNoInternetConnection is the only handler
            // method that runs.
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                GetDevicesByRoomsResponseVO result = restService.getDevicesByRooms(vo);
                // A null or empty error code means success. Otherwise OUTDATED_CLIENT_VERSION
                // calls onOutdatedClient and INVALID_ACCESS_TOKEN ends the session. Any other
                // code, one this client does not know included, goes to onError wrapped in a
                // ServiceException.
                if (result.getErrorCode() != null && !result.getErrorCode().isEmpty()) {
                    if ("OUTDATED_CLIENT_VERSION".equals(result.getErrorCode())) {
                        handler.onOutdatedClient();
                    } else if ("INVALID_ACCESS_TOKEN".equals(result.getErrorCode())) {
                        // Logs out and clears the stored prefs before the login screen starts, so
                        // that screen opens with the session already ended.
                        session.logout();
                        session.clearPrefs();
                        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
                        // back navigation cannot return to a screen of the ended session.
                        LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        handler.onError(new ServiceException(result.getErrorCode()));
                    }
                } else {
                    // An exception thrown inside onSuccess or onError is caught below as well, so
                    // onNetworkIssue and rollback can follow a handler that ran only partway.
                    handler.onSuccess(result);
                }
            }
        } catch (Exception e) {
            // Catches any Exception in the try, including a null result whose getErrorCode call
            // throws NullPointerException. Every method here logs the same message, so only the
            // stack trace tells which call failed.
            Log.e(getClass().getSimpleName(), "Error2", e);
            handler.onNetworkIssue();
        }
    }

    /**
     * Same steps as getDevicesByRooms, sending through restService.newRoom and reporting to a
     * NewRoomCallback; setup before the try can still throw to the caller.
     */
    public void newRoom(NewRoomRequestVO vo, NewRoomCallback handler) {
        Log.i("restService", "newRoom called...");
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                NewRoomResponseVO result = restService.newRoom(vo);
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
     * Same steps as getDevicesByRooms, sending through restService.editRoom and reporting to an
     * EditRoomCallback.
     */
    public void editRoom(EditRoomRequestVO vo, EditRoomCallback handler) {
        Log.i("restService", "editRoom called...");
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                EditRoomResponseVO result = restService.editRoom(vo);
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
     * Same steps as getDevicesByRooms, sending through restService.deleteRoom and reporting to a
     * DeleteRoomCallback.
     */
    public void deleteRoom(DeleteRoomRequestVO vo, DeleteRoomCallback handler) {
        Log.i("restService", "deleteRoom called...");
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                DeleteRoomResponseVO result = restService.deleteRoom(vo);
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
     * Same steps as getDevicesByRooms, sending through restService.editDeviceInRoom and reporting
     * to an EditDeviceInRoomCallback.
     */
    public void editDeviceInRoom(EditDeviceInRoomRequestVO vo, EditDeviceInRoomCallback handler) {
        Log.i("restService", "editDeviceInRoom called...");
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                EditDeviceInRoomResponseVO result = restService.editDeviceInRoom(vo);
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
     * Takes the same EditRoomRequestVO as editRoom, but sends it through restService.editRoomList
     * and reports to an EditRoomListCallback with its own response type.
     */
    public void editRoomList(EditRoomRequestVO vo, EditRoomListCallback handler) {
        Log.i("restService", "editRoomList called...");
        handler.setWrapper(this);

        session.applyRequestHeaders(vo);

        try {
            if (!checkInternetConnection()) {
                handler.onNoInternetConnection();
            } else {
                EditRoomListResponseVO result = restService.editRoomList(vo);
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
}
