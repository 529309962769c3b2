/*
 * In-memory fields move to and from the client preferences file only through save and restore; the
 * setters change memory alone. Context, device store and rooms repository are package fields that
 * a subclass such as AppSession fills in, and every preference method dereferences the context, so
 * it must be set first.
 */
package com.welreto.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;
import com.welreto.smarthome.d.DeviceStore;
import com.welreto.smarthome.rooms.RoomsRepository;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Session data kept in memory. Login state is saved in the WelretoClient preferences, and the
 * language is saved in WelretoClientStatic.
 */
public class SessionState {

    /**
     * Preference file names; clearPrefs empties only the first, so the language kept in the second
     * survives clearing.
     */
    public final String clientPrefsName = "WelretoClient";
    public final String staticPrefsName = "WelretoClientStatic";
    Context context;
    DeviceStore deviceStore;
    RoomsRepository roomsRepository;
    private String accessToken;
    private String loginName;
    private String lastPage;
    private Set<String> features;
    private Boolean notificationEnabled;
    private Long userId;

    /**
     * The restore result is dropped; call restore directly to learn whether a saved login was
     * found.
     */
    public void reload() {
        restore();
    }

    /**
     * Sets the access token, locale and client version on the request.
     */
    public void applyRequestHeaders(BaseRequestVO request) {
        request.setAccessToken(accessToken);
        // Locale.toString gives forms such as en_US.
        request.setLocale(Locale.getDefault().toString());
        request.setClientVersion("android_brandhome_16_1.2.2");
    }

    public void setNotificationEnabled(Boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setLanguage(String language) {
        SharedPreferences sharedPref = context.getSharedPreferences(staticPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("language", language);
        // apply writes to disk in the background while the in-memory preferences change at once.
        editor.apply();
    }

    public void setFeatures(Set<String> features) {
        this.features = features;
    }

    public String getLanguage() {
        SharedPreferences sharedPref = context.getSharedPreferences(staticPrefsName, Context.MODE_PRIVATE);
        return sharedPref.getString("language", null);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void save() {
        SharedPreferences sharedPref = context.getSharedPreferences(clientPrefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("apiAccessToken", getAccessToken());
        editor.putString("loginName", getLoginName());
        // A null user id is stored as 0, which restore reads as no saved login.
        editor.putLong("userId", getUserId() == null ? 0 : getUserId());
        editor.putString("lastPage", getLastPage());
        // SharedPreferences treats a null value here as removing the key.
        editor.putStringSet("features", getFeatures());
        // The Boolean is unboxed here, so notificationEnabled must be non-null before save; a
        // successful restore and logout both set it.
        editor.putBoolean("notification", getNotificationEnabled());
        editor.apply();
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void clearPrefs() {
        SharedPreferences sharedPref = context.getSharedPreferences(clientPrefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public boolean restore() {
        // Fields change only when both a nonzero id and a token are stored; otherwise restore
        // returns false and leaves memory as it was. Example: after clearPrefs the token reads
        // null, so nothing is copied.
        boolean valid = true;

        SharedPreferences sharedPref = context.getSharedPreferences(clientPrefsName, Context.MODE_PRIVATE);
        final String token = sharedPref.getString("apiAccessToken", null);
        final String loginName = sharedPref.getString("loginName", null);
        final String lastPage = sharedPref.getString("lastPage", null);
        // Missing keys default to notifications on and an empty feature set.
        final Boolean notification = sharedPref.getBoolean("notification", true);
        final Long id = sharedPref.getLong("userId", 0);
        // The returned set belongs to the preferences and must not be modified; setFeatures keeps
        // this same instance.
        final Set<String> features = sharedPref.getStringSet("features", new HashSet<String>());
        if (id == 0 || token == null) {
            valid = false;
        } else {
            setAccessToken(token);
            setUserId(id);
            setLoginName(loginName);
            setLastPage(lastPage);
            setFeatures(features);
            setNotificationEnabled(notification);
        }
        return valid;
    }

    public boolean isLoggedIn() {
        // Depends on the token alone; restore sets it only together with a nonzero id.
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void logout() {
        // Null checks let logout run before the stores are wired in.
        if (deviceStore != null) {
            deviceStore.clear();
        }
        if (roomsRepository != null) {
            roomsRepository.clear();
        }
        // Only memory is reset here; saved preferences stay until save or clearPrefs, and the
        // feature set keeps its value.
        setAccessToken(null);
        setUserId(null);
        setLoginName(null);
        setLastPage(null);
        setNotificationEnabled(true);
    }

    public Long getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLastPage() {
        return lastPage;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public Boolean getNotificationEnabled() {
        return notificationEnabled;
    }
}
