/*
 * Drives the app's Firebase messaging and instance-ID services under Robolectric by building them
 * with intents shaped like the ones Firebase delivers, then checks what follows. The effects
 * checked are system notifications in the shadow NotificationManager, items in the notification
 * store, local broadcasts, the rows of the home activity's notifications list, and the push token
 * the server holds. Most tests log in through the inherited logIn before sending anything, because
 * the services act only with a session. Messages go in through deliver, broadcasts caught by
 * listen pile up in the per-test list, and the helpers at the end read results back.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.fcm.MyFirebaseInstanceIDService_;
import com.welreto.smarthome.fcm.MyFirebaseMessagingService_;
import com.welreto.smarthome.notifications.NotificationStoreSingleton;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Push messages, the notifications page and the push token, delivered as the Firebase host does. */
public class PushTest extends AppTestBase {

    /**
     * Application context used for system services, the singletons and the date and time formats
     * that the expected strings are built with.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Intents caught by receivers registered through listen; JUnit builds a new test instance for
     * each test method, so the list starts empty in every test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Test
    public void customPushNotifiesStoresAndTapOpensNotificationsPage() {
        logIn();
        listen("notificationAdded");
        // The sent time becomes google.sent_time; the expected row time further down is formatted
        // from this same instant.
        deliver(1700000000000L, "command", "CUSTOM", "customTitle", "Door", "customText", "Front door opened", "deviceId", "1");

        // The test expects the CUSTOM message's notification under id 1, with its title and text
        // taken from customTitle and customText.
        Notification posted = notifications().getNotification(1);
        assertEquals("Door", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Front door opened", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, store().size());
        assertEquals(1, broadcasts.size());

        // The intent saved behind the notification's content PendingIntent is what a tap would
        // launch; starting HomeActivity_ with it shows that the tap lands on the notifications
        // list.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, tap).setup().get();
        // The list fills asynchronously, and list(home) stays null until the notifications page is
        // shown, so both conditions are polled.
        waitUntil(() -> list(home) != null && list(home).getChildCount() == 1);
        assertEquals("Front door opened", rowText(home, 0, R.id.notificationText));
        Date sent = new Date(1700000000000L);
        // Expected time text is the device date format and time format of the sent instant joined
        // by one space.
        assertEquals(DateFormat.getDateFormat(app).format(sent) + " " + DateFormat.getTimeFormat(app).format(sent),
                rowText(home, 0, R.id.notificationTime));
    }

    @Test
    public void motionPushPostsItsNotification() {
        logIn();
        // The message carries only deviceName; the title and text asserted below are built by the
        // app from it.
        deliver(1L, "command", "MOTION_DETECTED", "deviceName", "Front door camera");
        Notification posted = notifications().getNotification(1);
        assertEquals("Motion detected", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected on the Front door camera", posted.extras.getString(Notification.EXTRA_TEXT));
        // Motion pushes are shown but not kept in the store.
        assertEquals(0, store().size());
    }

    @Test
    public void attributeChangedSetsValueOnRoomsDeviceAndBroadcasts() {
        logIn();
        RoomsRepositoryImpl rooms = RoomsRepositoryImpl.getInstance(app);
        // Loads rooms so device 21 is cached; the callbacks stay empty because the test polls
        // findDeviceById instead.
        rooms.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            public void onSuccess(GetDevicesByRoomsResponseVO response) { }
            public void onError(ServiceException e) { }
            public void rollback() { }
        });
        waitUntil(() -> rooms.findDeviceById(21L) != null);
        listen("attributeChanged");
        // deviceId arrives as the string "21", yet the broadcast is read as a long extra, so the
        // service must parse it before rebroadcasting.
        deliver(1L, "command", "ATTRIBUTE_CHANGED", "deviceId", "21", "attrName", "P2_LIGHT_RGBW_POWER", "attrValue", "false");

        assertEquals("false", rooms.findDeviceById(21L).getAttributes().stream()
                .filter(a -> a.getCode().equals("P2_LIGHT_RGBW_POWER")).findFirst().get().getValue());
        assertEquals(21L, broadcasts.get(0).getLongExtra("deviceId", 0));
        assertEquals("false", broadcasts.get(0).getStringExtra("attrValue"));
    }

    @Test
    public void notificationsPageNewestFirstRefreshesMutesAndClears() {
        logIn();
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        HomeActivity_ home = controller.get();
        // The notifications page is open before any push arrives, so the rows below show that the
        // open page refreshes itself.
        home.findViewById(R.id.left_menu_notifications).performClick();
        waitUntil(() -> list(home) != null);
        deliver(1000L, "command", "CUSTOM", "customTitle", "A", "customText", "older", "deviceId", "1");
        // Sent times 1000 and 2000 make B the newer item; newest first puts "newer" in row 0.
        deliver(2000L, "command", "CUSTOM", "customTitle", "B", "customText", "newer", "deviceId", "2");
        waitUntil(() -> list(home).getChildCount() == 2);
        assertEquals("newer", rowText(home, 0, R.id.notificationText));
        assertEquals("older", rowText(home, 1, R.id.notificationText));

        // Mute and unmute each flip the session's notification flag and show a toast.
        shadowOf(home).clickMenuItem(R.id.menu_item_mute_notifications);
        assertEquals("Notifications muted", toastText());
        assertFalse(AppSession.getInstance(app).getNotificationEnabled());
        shadowOf(home).clickMenuItem(R.id.menu_item_unmute_notifications);
        assertEquals("Notifications unmuted", toastText());
        assertTrue(AppSession.getInstance(app).getNotificationEnabled());

        // Clearing empties both the store and the system notifications.
        shadowOf(home).clickMenuItem(R.id.menu_item_clear_notifications);
        waitUntil(() -> list(home).getChildCount() == 0);
        assertEquals(0, store().size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushRules() {
        // Logged out: ignored.
        deliver(1L, "command", "CUSTOM", "customTitle", "T", "customText", "x", "deviceId", "1");
        assertEquals(0, store().size());
        assertEquals(0, notifications().size());
        // Without a command: ignored.
        AppSession session = logIn();
        deliver(1L, "customTitle", "T", "customText", "x", "deviceId", "1");
        assertEquals(0, store().size());
        // Muted: no system notification, but the item is still stored.
        session.setNotificationEnabled(false);
        session.save();
        deliver(1L, "command", "CUSTOM", "customTitle", "T", "customText", "x", "deviceId", "1");
        deliver(1L, "command", "MOTION_DETECTED", "deviceName", "Garage camera");
        // Only the CUSTOM item counts: motion pushes are never stored, muted or not.
        assertEquals(1, store().size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void tokenRefreshSendsTokenOnlyWhenLoggedIn() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // startCommand(0, 1) runs the service's onStartCommand with no flags and start id 1, as
        // the platform would for this action.
        Robolectric.buildService(MyFirebaseInstanceIDService_.class, refresh).create().startCommand(0, 1);
        // A send without a session is refused and takes the app to the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        logIn();
        Robolectric.buildService(MyFirebaseInstanceIDService_.class, refresh).create().startCommand(0, 1);
        // After login the demo account's pushToken on the server matches the token
        // FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pushToken().asText());
    }

    /** Delivers one data message as the Firebase host does: string extras are the data. */
    private static void deliver(long sentTime, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // Sent time is a long extra, unlike the data values, which are all strings.
        intent.putExtra("google.sent_time", sentTime);
        // Each call builds and starts a fresh service instance.
        Robolectric.buildService(MyFirebaseMessagingService_.class, intent).create().startCommand(0, 1);
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    private ShadowNotificationManager notifications() {
        // The shadow lets tests fetch posted notifications by id and count them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<?> store() {
        return NotificationStoreSingleton.getInstance_(app).getItems();
    }

    private static RecyclerView list(HomeActivity_ home) {
        // Null while the notifications page is not shown.
        return home.findViewById(R.id.notificationList);
    }

    private static String rowText(HomeActivity_ home, int row, int id) {
        // Row indexes are RecyclerView child positions, which cover only rows laid out on screen.
        return ((TextView) list(home).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static JsonNode pushToken() throws Exception {
        JsonNode state = serverState();
        // Fails the test with AssertionError if no account has the demo email; a missing pushToken
        // field yields a missing node whose asText is empty.
        for (JsonNode a : state.path("accounts")) {
            if ("demo@example.com".equals(a.path("email").asText())) return a.path("pushToken");
        }
        throw new AssertionError("no demo account");
    }
}
