/*
 * Handles Firebase Cloud Messaging pushes while a user is logged in, and chooses what to do from
 * the message's "command" data field. A custom message posts a system notification, if
 * notifications are enabled, that opens the home screen. It also appends a NotificationItem to the
 * shared NotificationStore and broadcasts "notificationAdded" locally, so an open notifications
 * list can redraw. A motion message posts a notification with a fixed title. An attribute-change
 * message updates the cached device attribute and broadcasts "attributeChanged" with the device
 * id, name and value. The four fields are not assigned here, and the subclass must set them in
 * onCreate before any message arrives.
 */
package com.welreto.smarthome.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.HomeActivity_;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.notifications.NotificationItem;
import com.welreto.smarthome.notifications.NotificationStore;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zigberg.smarthome.R;

import java.util.Date;
import java.util.Locale;

public class FcmMessageHandler extends FirebaseMessagingService {

    NotificationManager notificationManager;

    SessionState preferences;

    RoomsRepository deviceRepository;

    NotificationStore notificationStore;

    /**
     * Switches the base context's resources to the language saved in the session. It changes the
     * configuration only when the current language differs, and does nothing when no language is
     * saved.
     */
    private void applyLocale() {
        if ("northwind".equals("northwind")) {
            if (preferences.getLanguage() != null) {
                Locale locale = new Locale(preferences.getLanguage());

                Configuration config = new Configuration();

                if (!getBaseContext().getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage())) {
                    Locale.setDefault(locale);
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive for a logged-out session are dropped before any data is read or
        // shown.
        if (!preferences.isLoggedIn()) {
            return;
        }

        Log.d("Casaware", "message: " + remoteMessage.getData());

        String command = remoteMessage.getData().get("command");

        if (command == null) {
            Log.w("Casaware", "FCM command cannot be null.");
            return;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Commands other than the three cases below fall through the switch and have no effect.
        switch (command) {
            case "CUSTOM": {
                String customTitle = remoteMessage.getData().get("customTitle");
                String customText = remoteMessage.getData().get("customText");

                Intent intent = new Intent(this, HomeActivity_.class);
                // The home screen opens on the notifications page for this action.
                intent.setAction("notifications");
                // NEW_TASK together with CLEAR_TASK starts the home screen in a fresh task,
                // replacing whatever stack the app had.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                applyLocale();

                NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(customTitle)
                        .setSound(soundUri)
                        .setVibrate(new long[]{
                                1000, 1000
                        })
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                        .setContentText(customText);

                if (preferences.getNotificationEnabled()) {
                    // The device id doubles as the notification id, so a newer custom message for
                    // the same device replaces the one shown. Integer.parseInt throws
                    // NumberFormatException when "deviceId" is missing or not an int, which ends
                    // this case before the item is stored.
                    notificationManager.notify(Integer.parseInt(remoteMessage.getData().get("deviceId")), notification.build());
                }

                // The item is stored even when notifications are muted, so the in-app list keeps
                // every custom message and only the system notification is suppressed. The
                // timestamp is the message's send time in epoch milliseconds, not the time it was
                // received.
                NotificationItem item = new NotificationItem();
                item.setText(customText);
                item.setTimestamp(new Date(remoteMessage.getSentTime()));

                // The item goes at the end of the shared list, and the list adapter reads that
                // list in reverse to show it first.
                notificationStore.getItems().add(item);

                // The intent carries no data, because receivers redraw straight from the store.
                Intent broadcastIntent = new Intent("notificationAdded");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

            }

            break;
            case "MOTION_DETECTED": {
                String deviceName = remoteMessage.getData().get("deviceName");

                // This notification has no content intent and is not added to the store.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Motion detected")
                        .setSound(soundUri)
                        .setVibrate(new long[]{
                                1000, 1000
                        })
                        .setContentText("Motion detected on the " + deviceName);

                if (preferences.getNotificationEnabled()) {
                    // Fixed id 1: each motion notification replaces the previous one, and also a
                    // custom one for device id 1.
                    notificationManager.notify(1, notification.build());
                }
            }
            break;

            case "ATTRIBUTE_CHANGED": {
                // A device that is not in the repository skips the update, but the broadcast below
                // is still sent. Long.parseLong throws on a missing or non-numeric id.
                DeviceVO device = deviceRepository.findDeviceById(Long.parseLong(remoteMessage.getData().get("deviceId")));

                if (device != null) {

                    for (DeviceAttributeVO attr : device.getAttributes()) {
                        // Every attribute whose code matches gets the new value, because the loop
                        // does not stop at the first match.
                        if (attr.getCode().equals(remoteMessage.getData().get("attrName"))) {
                            attr.setValue(remoteMessage.getData().get("attrValue"));
                        }
                    }
                }

                Intent intent = new Intent("attributeChanged");

                intent.putExtra("deviceId", Long.parseLong(remoteMessage.getData().get("deviceId")));
                intent.putExtra("attrName", remoteMessage.getData().get("attrName"));
                intent.putExtra("attrValue", remoteMessage.getData().get("attrValue"));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            break;
        }
    }
}
