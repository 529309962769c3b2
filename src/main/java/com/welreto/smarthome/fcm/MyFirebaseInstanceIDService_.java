package com.welreto.smarthome.fcm;

/**
 * Adds nothing to TokenRefreshService.
 */
public final class MyFirebaseInstanceIDService_ extends TokenRefreshService {
}
