/*
 * Runs cloud file calls on the calling thread and routes each outcome to a callback the caller
 * supplies. Each call attaches the wrapper to its callback, stamps session headers on the request,
 * checks the network, calls CloudRestService, and then picks a callback method by the response
 * error code. Default callback handlers roll back the caller's change before showing an update or
 * network screen. An invalid access token logs the user out instead of notifying the callback. The
 * fields are filled by CloudRestServiceWrapper_.
 */
package com.welreto.server.api.mobile.cloud.service.interfaces;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.DeleteFileResponseVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileResponseVO;
import com.welreto.smarthome.LoginActivity_;
import com.welreto.smarthome.NetworkIssueActivity_;
import com.welreto.smarthome.UpdateRequiredActivity_;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;

import java.util.concurrent.atomic.AtomicInteger;

public class CloudRestServiceWrapper {
 
  public static abstract class RestCallback {
    public CallbackStatus STATUS;
    public Runnable run;
  }
  
  public static enum CallbackStatus {
    CREATED, RUNNING, FAILED_QUEUED, DELETED
  }
  
  private static AtomicInteger nextRequestId = new AtomicInteger(1);
  ConnectivityManager connectivityManager;
  Context context;
  CloudRestService restService;
  SessionState session;
    
  /**
   * getActiveNetworkInfo returns null when no network is active, which counts as offline here.
   */
  public boolean checkInternetConnection() {
    NetworkInfo  activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
  
  /**
   * Its default handlers read the wrapper field, so setWrapper must run first; deleteFile does
   * this before any handler can fire. Each default handler calls rollback before it may open a
   * screen.
   */
  public static abstract class DeleteFileCallback extends RestCallback {
    public abstract void onError(ServiceException exception);
    public abstract void onSuccess(DeleteFileResponseVO response);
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
    private CloudRestServiceWrapper wrapper;
    void setWrapper(CloudRestServiceWrapper wrapper) {
      this.wrapper = wrapper;
    }
    public abstract void rollback();
  } 
  /**
   * getMyMemoryState fills in this process's importance, and only FOREGROUND or VISIBLE count as
   * open, so a backgrounded app rolls back without starting an activity.
   */
  public boolean isAppOpened() {
    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(myProcess);
    if(myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) 
      return false;
    
    return true;
  }
  /**
   * The HTTP call runs on the calling thread, so the caller blocks until the service replies or
   * fails.
   */
  public void deleteFile(DeleteFileRequestVO request, final DeleteFileCallback callback) {
    Log.i("restService", "deleteFile called...");
    
    callback.setWrapper(this);
    
    nextRequestId.getAndIncrement();
    session.applyRequestHeaders(request);
    
    
    try {
      // When offline, the request is never sent.
      if (!checkInternetConnection()) {
        callback.onNoInternetConnection();
      } else {
        DeleteFileResponseVO response = restService.deleteFile(request);
        
        // A null or empty error code is the only success signal; any other code goes to one of the
        // three branches below.
        if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {
          if ("OUTDATED_CLIENT_VERSION".equals(response.getErrorCode())) {
            callback.onOutdatedClient();
          } else if ("INVALID_ACCESS_TOKEN".equals(response.getErrorCode())) {
            // A rejected token ends the session and restarts at login with a cleared task; the
            // callback gets no call, so rollback does not run.
            session.logout();
            session.clearPrefs();
            LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
          } else {
            callback.onError(new ServiceException(response.getErrorCode()));
          }
        } else {
          callback.onSuccess(response);
        }
        
      }
      
    } catch (Exception e) {
      // Any exception in the try block is reported as a network issue. This includes an HTTP error
      // from RestTemplate, a null response, or an exception thrown by onSuccess or onError, so
      // rollback can run after a success handler has partly run.
      Log.e(this.getClass().getSimpleName(), "Error2", e);
      callback.onNetworkIssue();
    }
  }
 
  /**
   * Same contract as DeleteFileCallback: setWrapper must precede the default handlers, and each
   * default handler rolls back first.
   */
  public static abstract class SearchFileCallback extends RestCallback {
    public abstract void onError(ServiceException exception);
    public abstract void onSuccess(SearchFileResponseVO response);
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
    private CloudRestServiceWrapper wrapper;
    void setWrapper(CloudRestServiceWrapper wrapper) {
      this.wrapper = wrapper;
    }
    public abstract void rollback();
  } 
  /**
   * Follows the same order of steps and the same error-code rules as deleteFile, with
   * SearchFileResponseVO results.
   */
  public void searchFile(SearchFileRequestVO request, final SearchFileCallback callback) {
    Log.i("restService", "searchFile called...");
    
    callback.setWrapper(this);
    
    nextRequestId.getAndIncrement();
    session.applyRequestHeaders(request);
    
    
    try {
      if (!checkInternetConnection()) {
        callback.onNoInternetConnection();
      } else {
        SearchFileResponseVO response = restService.searchFile(request);
        
        if (response.getErrorCode() != null && !response.getErrorCode().isEmpty()) {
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
          callback.onSuccess(response);
        }
        
      }
      
    } catch (Exception e) {
      Log.e(this.getClass().getSimpleName(), "Error2", e);
      callback.onNetworkIssue();
    }
  }
}
