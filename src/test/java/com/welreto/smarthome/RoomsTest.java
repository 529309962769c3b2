/*
 * Exercises the room screens end to end under Robolectric against a local ApiServer seeded with
 * demo data: the rooms grid in HomeActivity_, RoomActivity_, the new and edit room forms, the
 * rooms editor and the add-device screen. Tests drive the UI with clicks, typed text and synthetic
 * touch drags, then check the views, the server's recorded rooms through stateRooms, and the
 * RoomsRepositoryImpl cache. Several failure tests depend on an order of steps: rooms load into
 * the cache, demoRooms restarts the server on a new port, and one server-side change makes the
 * first request refused while the reload that follows an accepted request fails. Helpers at the
 * end wrap the repeated steps.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.DeleteRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditRoomRequestVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestService_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.device.P2LightRgbwDeviceActivity_;
import com.welreto.smarthome.roomdevices.DoorSensorItemLayout;
import com.welreto.smarthome.roomdevices.LightRgbwItemLayout;
import com.welreto.smarthome.roomdevices.MotionSensorItemLayout;
import com.welreto.smarthome.roomdevices.SwitchItemLayout;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.welreto.stub.server.ApiServer;
import com.zigberg.smarthome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The rooms page, a room, new room, edit room, the rooms list editor and add/move a device, against the server stand-in. */
public class RoomsTest extends AppTestBase {

    /**
     * Set by openRoomsPage and by the in-flight-load test; kept as a controller so tests can click
     * menu items and pause, resume or destroy the home page.
     */
    private ActivityController<HomeActivity_> home;

    /** Every test starts from the demo rooms (Living room 100: 21, 24, 26, 27; Bedroom 101: 22, 23, 29). */
    @Before
    public void demoRooms() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets fresh demo data and server
        // edits never carry over; api.url then points the app at the new base URL, and logIn must
        // come after so the session exists on this server.
        server.stop();
        server = ApiServer.start(0, ApiServer.DEMO_DATA);
        System.setProperty("api.url", server.baseUrl());
        logIn();
    }

    @Test
    public void roomsPageShowsRoomsOpensARoomAndItsMenuScreens() {
        RecyclerView grid = openRoomsPage();
        assertEquals("Rooms", home.get().getActionBar().getTitle());
        assertEquals(Arrays.asList("Living room", "Bedroom"), names(grid, R.id.roomName));
        // The second card is Bedroom, so it must carry the bedroom drawable.
        assertEquals(R.drawable.room_icon_bedroom, iconRes(grid.getChildAt(1), R.id.roomIcon));

        grid.getChildAt(1).performClick();
        Intent room = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RoomActivity_.class.getName(), room.getComponent().getClassName());
        // Tapping the Bedroom card passes its id, 101, to RoomActivity_.
        assertEquals(101L, room.getLongExtra("roomId", 0));

        shadowOf(home.get()).clickMenuItem(R.id.menu_item_edit);
        assertEquals(RoomsEditActivity_.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home.get()).clickMenuItem(R.id.menu_item_add);
        assertEquals(NewRoomActivity_.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roomScreenShowsRowsByModelFollowsBroadcastsRefreshesAndOpensScreens() {
        // openRoom loads the cache first because the room screen reads room 100 from it.
        AppCompatActivity screen = openRoom(100);
        RecyclerView rows = screen.findViewById(R.id.roomDevicesGrid);
        assertEquals("Living room", screen.getSupportActionBar().getTitle());
        assertEquals(R.drawable.room_icon_livingroom, iconRes(screen.getWindow().getDecorView(), R.id.roomIcon));
        // The row layout class is chosen per device model; Living room's four devices 21, 24, 26
        // and 27 give these four rows in order.
        assertEquals(Arrays.asList(LightRgbwItemLayout.class, SwitchItemLayout.class, MotionSensorItemLayout.class, DoorSensorItemLayout.class),
                Arrays.asList(rows.getChildAt(0).getClass(), rows.getChildAt(1).getClass(), rows.getChildAt(2).getClass(), rows.getChildAt(3).getClass()));
        // The door sensor row shows its state under statusText, not roomDeviceStatus, so row 3 is
        // read through a different id.
        assertEquals(Arrays.asList("On", "No motion", "Closed"), Arrays.asList(status(rows, 0, R.id.roomDeviceStatus),
                status(rows, 2, R.id.roomDeviceStatus), status(rows, 3, R.id.statusText)));

        // A push changes the cached attribute and broadcasts; the row redraws.
        for (DeviceAttributeVO a : repository().findDeviceById(27L).getAttributes())
            if (a.getCode().equals("P2_DOOR_SENSOR_CONTACT")) a.setValue("false");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("attributeChanged").putExtra("deviceId", 27L));
        waitUntil(() -> "Open".equals(status(rows, 3, R.id.statusText)));

        // Renamed straight through RoomRestService_, so only the server changes; the title becomes
        // Lounge only if refresh refetches.
        renameOnServer(100, "Lounge");
        shadowOf(screen).clickMenuItem(R.id.menu_item_refresh);
        waitUntil(() -> "Lounge".equals(screen.getSupportActionBar().getTitle()));
        // The overlay shown during refresh must be hidden again once it ends.
        waitUntil(() -> screen.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);

        rows.getChildAt(0).performClick();
        Intent device = shadowOf(screen).getNextStartedActivity();
        assertEquals(P2LightRgbwDeviceActivity_.class.getName(), device.getComponent().getClassName());
        // The device travels as a serializable DeviceVO extra; Ceiling light in row 0 is device
        // 21.
        assertEquals(21L, (long) ((DeviceVO) device.getSerializableExtra("device")).getId());
        shadowOf(screen).clickMenuItem(R.id.menu_item_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditRoomActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(100L, edit.getLongExtra("roomId", 0));
        shadowOf(screen).clickMenuItem(R.id.menu_item_add);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomAddDeviceActivity_.class.getName(), add.getComponent().getClassName());
        assertEquals(100L, add.getLongExtra("roomId", 0));
    }

    @Test
    public void newRoomIsSentAndTheRoomsPageThenShowsIt() throws Exception {
        RecyclerView grid = openRoomsPage();
        shadowOf(home.get()).clickMenuItem(R.id.menu_item_add);
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        // Built from the started intent so the form runs exactly as launched from the home page.
        Activity form = Robolectric.buildActivity(NewRoomActivity_.class, started).setup().get();
        type(form, R.id.roomName, "Kitchen nook");
        RecyclerView icons = form.findViewById(R.id.roomsGrid);
        // The icon at index 6 is the one the assertions below expect to be sent as KITCHEN.
        icons.getChildAt(6).performClick();
        form.findViewById(R.id.new_room_submit).performClick();
        // Submit finishes the form only after the server accepts the room.
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The new room is appended after the two demo rooms, at index 2.
        JsonNode created = stateRooms().get(2);
        assertEquals("Kitchen nook", created.path("name").asText());
        assertEquals("KITCHEN", created.path("imageCode").asText());

        // Handing RESULT_OK back to the home page makes it reload the grid, which then reaches
        // three cards.
        shadowOf(home.get()).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("Kitchen nook", names(grid, R.id.roomName).get(2));
        assertEquals(R.drawable.room_icon_kitchen, iconRes(grid.getChildAt(2), R.id.roomIcon));
    }

    @Test
    public void editRoomSendsNameIconAndDevicesInTheShownOrder() throws Exception {
        // The edit form reads room 100 from the cache, so rooms are loaded first.
        loadRooms();
        Activity form = Robolectric.buildActivity(EditRoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity_.class).putExtra("roomId", 100L)).setup().get();
        RecyclerView devices = form.findViewById(R.id.deviceInRoomList);
        RecyclerView icons = form.findViewById(R.id.roomIconsGrid);
        assertEquals("Living room", ((EditText) form.findViewById(R.id.editRoomName)).getText().toString());

        // Choosing to change the icon swaps the device list for the icon grid; picking an icon
        // swaps them back.
        form.findViewById(R.id.changeRoomIcon).performClick();
        assertEquals(View.VISIBLE, icons.getVisibility());
        // Idling lets the icon grid lay out its children before index 3 is read.
        ShadowLooper.idleMainLooper();
        icons.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, devices.getVisibility());
        assertEquals(R.drawable.room_icon_bathroom, iconRes(form.getWindow().getDecorView(), R.id.editRoomIcon));

        // Long-press "Ceiling light" and drag it one row down, then remove it with its own icon.
        drag(devices, 0, 1);
        // The drag moved Ceiling light (21) from row 0 to row 1.
        assertEquals(Arrays.asList("Hall switch", "Ceiling light", "Hall motion sensor", "Balcony door"), names(devices, R.id.roomDeviceName));
        // Removing row 1 drops device 21, leaving 24, 26 and 27.
        devices.getChildAt(1).findViewById(R.id.removeIcon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Hall switch", "Hall motion sensor", "Balcony door"), names(devices, R.id.roomDeviceName));

        type(form, R.id.editRoomName, "Lounge");
        form.findViewById(R.id.editRoomSubmit).performClick();
        waitUntil(form::isFinishing);
        JsonNode room = stateRooms().get(0);
        assertEquals("Lounge", room.path("name").asText());
        assertEquals("BATHROOM", room.path("imageCode").asText());
        // Device ids are sent in the shown order with the removed one gone, written as a compact
        // JSON array.
        assertEquals("[24,26,27]", room.path("deviceIds").toString());
        // The cached room is renamed as well as the server's copy.
        assertEquals("Lounge", repository().findRoomById(100L).getName());
    }

    @Test
    public void roomsEditorDeletesARoomAfterConfirmationAndThePageFollows() throws Exception {
        RecyclerView grid = openRoomsPage();
        shadowOf(home.get()).clickMenuItem(R.id.menu_item_edit);
        Activity editor = Robolectric.buildActivity(RoomsEditActivity_.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView list = editor.findViewById(R.id.roomsGrid);
        assertEquals(Arrays.asList("Living room", "Bedroom"), names(list, R.id.roomName));

        // Cancel is pressed first to show that the server keeps both rooms until the delete is
        // confirmed.
        list.getChildAt(1).findViewById(R.id.deleteIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, stateRooms().size());
        list.getChildAt(1).findViewById(R.id.deleteIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes Bedroom, leaving only Living room in the list.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Living room"), names(list, R.id.roomName));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rooms_edit_delete_success), toastText());
        assertEquals(1, stateRooms().size());

        // Pausing and resuming the home page makes the grid reload, dropping the deleted room.
        home.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Living room"), names(grid, R.id.roomName));
    }

    @Test
    public void addDeviceListsEveryDeviceWithItsRoomAndMovesTheTappedOneHere() throws Exception {
        loadRooms();
        Activity screen = Robolectric.buildActivity(RoomAddDeviceActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomAddDeviceActivity_.class).putExtra("roomId", 101L)).setup().get();
        RecyclerView list = screen.findViewById(R.id.roomAddDevicesList);
        // Nine rows cover every demo device; the first two show an empty room name.
        assertEquals(9, list.getChildCount());
        assertEquals(Arrays.asList("", "", "Living room"), names(list, R.id.roomAddDeviceItemRoomName).subList(0, 3));
        assertEquals("Ceiling light", names(list, R.id.roomAddDeviceItemName).get(2));

        // Row 2 is Ceiling light (21) in Living room; tapping it from Bedroom 101 appends it to
        // 101's ids and removes it from 100's.
        list.getChildAt(2).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("[22,23,29,21]", stateRooms().get(1).path("deviceIds").toString());
        assertEquals("[24,26,27]", stateRooms().get(0).path("deviceIds").toString());
        assertTrue(repository().findRoomById(101L).getDevices().contains(repository().findDeviceById(21L)));
    }

    @Test
    public void roomFormsRefuseABlankNameOrNoIcon() throws Exception {
        Activity form = Robolectric.buildActivity(NewRoomActivity_.class).setup().get();
        String missing = form.getString(R.string.new_room_message_name_missing);
        // A blank name is refused; then a real name with no icon picked is refused with the same
        // name-missing message.
        type(form, R.id.roomName, "  ");
        form.findViewById(R.id.new_room_submit).performClick();
        waitUntil(() -> missing.equals(toastText()));
        // Resetting the toasts makes the next wait see a new toast rather than the first one.
        ShadowToast.reset();
        type(form, R.id.roomName, "Attic");
        form.findViewById(R.id.new_room_submit).performClick();
        waitUntil(() -> missing.equals(toastText()));
        assertFalse(form.isFinishing());

        loadRooms();
        Activity edit = Robolectric.buildActivity(EditRoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity_.class).putExtra("roomId", 101L)).setup().get();
        type(edit, R.id.editRoomName, " ");
        edit.findViewById(R.id.editRoomSubmit).performClick();
        // The edit form refuses a blank name with its own literal text, and the server's rooms
        // stay as they were.
        assertEquals("room name is missing", toastText());
        assertFalse(edit.isFinishing());
        assertEquals(2, stateRooms().size());
        assertEquals("Bedroom", stateRooms().get(1).path("name").asText());
    }

    @Test
    public void leavingTheRoomsPageWhileItsLoadIsInFlightThenFailsOnlyOpensTheNetworkScreen() {
        // With ROOMS as the last page, HomeActivity_ opens on the rooms page and starts its load
        // during setup.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setLastPage("ROOMS");
        synchronized (server) { // the stand-in answers nothing while the test holds it
            home = Robolectric.buildActivity(HomeActivity_.class).setup();
            home.pause().stop().destroy();
            // The activity is destroyed and the server stopped while the request is held, so the
            // load fails only after the page is gone.
            server.stop();
        }
        waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addDeviceHidesItsOverlayWhenTheMoveIsRefusedOrTheReloadFails() throws Exception {
        loadRooms();
        demoRooms(); // the stand-in moves to a new address; the rooms cache keeps the old, now unreachable one
        // Deleting 101 on the new server makes the first move, into a room that no longer exists,
        // refused.
        deleteOnServer(101);
        Activity refused = Robolectric.buildActivity(RoomAddDeviceActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomAddDeviceActivity_.class).putExtra("roomId", 101L)).setup().get();
        ((RecyclerView) refused.findViewById(R.id.roomAddDevicesList)).getChildAt(0).performClick();
        // A refused move shows the general error toast and hides the overlay.
        waitUntil(() -> refused.getString(R.string.error_message_general).equals(toastText()));
        assertEquals(View.GONE, refused.findViewById(R.id.progress_overlay).getVisibility());

        Activity moved = Robolectric.buildActivity(RoomAddDeviceActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomAddDeviceActivity_.class).putExtra("roomId", 100L)).setup().get();
        ((RecyclerView) moved.findViewById(R.id.roomAddDevicesList)).getChildAt(0).performClick();
        // Room 100 still exists, so the move is accepted; the reload through the cached old
        // address then fails and opens the network screen.
        waitUntil(() -> shadowOf(moved).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(moved).getNextStartedActivity().getComponent().getClassName());
        // Five ids are Living room's four plus the moved device.
        assertEquals(5, stateRooms().get(0).path("deviceIds").size());
        assertEquals(View.GONE, moved.findViewById(R.id.progress_overlay).getVisibility());
    }

    @Test
    public void editRoomHidesItsProgressWhenTheSaveIsRefusedOrTheReloadFails() throws Exception {
        loadRooms();
        demoRooms(); // the stand-in moves to a new address; the rooms cache keeps the old, now unreachable one
        // Deleting 101 on the new server makes the first save refused.
        deleteOnServer(101);
        Activity refused = Robolectric.buildActivity(EditRoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity_.class).putExtra("roomId", 101L)).setup().get();
        type(refused, R.id.editRoomName, "Guest room");
        refused.findViewById(R.id.editRoomSubmit).performClick();
        waitUntil(() -> refused.getString(R.string.error_message_general).equals(toastText()));
        assertEquals(View.GONE, refused.findViewById(R.id.progress_overlay).getVisibility());

        Activity saved = Robolectric.buildActivity(EditRoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity_.class).putExtra("roomId", 100L)).setup().get();
        type(saved, R.id.editRoomName, "Lounge");
        saved.findViewById(R.id.editRoomSubmit).performClick();
        // Room 100 exists, so the save is accepted; the reload that follows fails and opens the
        // network screen.
        waitUntil(() -> shadowOf(saved).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        // The rename reached the server even though the reload failed.
        assertEquals("Lounge", stateRooms().get(0).path("name").asText());
        assertEquals(View.GONE, saved.findViewById(R.id.progress_overlay).getVisibility());
    }

    @Test
    public void newRoomHidesItsIndicatorWhenTheServerCannotBeReached() {
        Activity form = Robolectric.buildActivity(NewRoomActivity_.class).setup().get();
        type(form, R.id.roomName, "Attic");
        ((RecyclerView) form.findViewById(R.id.roomsGrid)).getChildAt(0).performClick();
        // The server stops after the name and icon are set, so the form passes its own checks and
        // fails only at the request.
        server.stop();
        form.findViewById(R.id.new_room_submit).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, form.findViewById(R.id.progress_overlay).getVisibility());
        // The form stays open so the user's input is not lost.
        assertFalse(form.isFinishing());
    }

    @Test
    public void roomScreenHidesItsOverlayWhenARefreshFailsAndStopsFollowingBroadcastsWhenClosed() {
        loadRooms();
        ActivityController<RoomActivity_> room = Robolectric.buildActivity(RoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomActivity_.class).putExtra("roomId", 100L)).setup();
        // With the server down, the refresh fails and leads to the network screen.
        server.stop();
        shadowOf(room.get()).clickMenuItem(R.id.menu_item_refresh);
        waitUntil(() -> shadowOf(room.get()).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, room.get().findViewById(R.id.progress_overlay).getVisibility());

        room.pause().stop().destroy();
        // sendBroadcast returns false when no receiver matches, showing that the destroyed room
        // screen stopped listening.
        assertFalse(LocalBroadcastManager.getInstance(room.get()).sendBroadcast(new Intent("attributeChanged")));
    }

    @Test
    public void roomsEditorHidesItsRefresherWhenTheDeleteIsRefusedOrTheReloadFails() throws Exception {
        loadRooms();
        demoRooms(); // the stand-in moves to a new address; the rooms cache keeps the old, now unreachable one
        // Deleting 101 on the new server makes the first delete, of Bedroom, refused.
        deleteOnServer(101);
        Activity editor = Robolectric.buildActivity(RoomsEditActivity_.class).setup().get();
        RecyclerView list = editor.findViewById(R.id.roomsGrid);
        list.getChildAt(1).findViewById(R.id.deleteIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> editor.getString(R.string.error_message_general).equals(toastText()));
        assertEquals(View.GONE, editor.findViewById(R.id.progress_overlay).getVisibility());

        list.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting Living room is accepted, leaving no rooms, and the reload that follows fails.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, stateRooms().size());
        assertEquals(View.GONE, editor.findViewById(R.id.progress_overlay).getVisibility());
    }

    // ---- helpers

    private RecyclerView openRoomsPage() {
        // Replaces the home controller; the tests that follow read the grid and menus through it.
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        home.get().findViewById(R.id.left_menu_rooms).performClick();
        // Idling runs the page switch before polling for the two demo rooms.
        ShadowLooper.idleMainLooper();
        waitUntil(() -> home.get().findViewById(R.id.roomsGrid) != null
                && ((RecyclerView) home.get().findViewById(R.id.roomsGrid)).getChildCount() == 2);
        return home.get().findViewById(R.id.roomsGrid);
    }

    private AppCompatActivity openRoom(long id) {
        // The room screen reads the room from the cache, so it is filled first.
        loadRooms();
        return Robolectric.buildActivity(RoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomActivity_.class).putExtra("roomId", id)).setup().get();
    }

    private static RoomsRepositoryImpl repository() {
        return RoomsRepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void loadRooms() {
        // Set only in onSuccess, so the wait ends only after a successful load.
        AtomicBoolean loaded = new AtomicBoolean();
        repository().loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            @Override public void onSuccess(GetDevicesByRoomsResponseVO response) { loaded.set(true); }
            @Override public void onError(ServiceException e) { }
            @Override public void rollback() { }
        });
        waitUntil(loaded::get);
    }

    /** The user focuses the field and types (Robolectric's getCurrentFocus reports only what the test sets). */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        // Also records the focus in the shadow, so code that reads the current focus sees this
        // field.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** Long-presses row `from` and drags it over row `to`, then lifts. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        // Touch points are the row's horizontal centre and vertical centre; dy is the gap between
        // the two rows' tops, for example rows 100 px tall at tops 0 and 100 give dy 100.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        float dy = list.getChildAt(to).getTop() - row.getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout plus 200 ms lets the long press fire and start the
        // drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        for (int step = 1; step <= 2; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, now + step, MotionEvent.ACTION_MOVE, x, y + dy * step / 2, 0));
        // Lifting at the target row drops the dragged row there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, now + 10, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling lets the list settle so the rows read afterwards are in their new order.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Reads the given TextView from each laid-out row, in child order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return names;
    }

    private static String status(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int iconRes(View parent, int id) {
        // Returns the resource id the drawable was created from, so icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void renameOnServer(long id, String name) {
        EditRoomRequestVO request = new EditRoomRequestVO();
        request.setId(id);
        request.setName(name);
        // Session headers let the server accept a request made outside the app's screens; the
        // cache is left untouched.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        new RoomRestService_(RuntimeEnvironment.getApplication()).editRoom(request);
    }

    private static void deleteOnServer(long id) {
        DeleteRoomRequestVO request = new DeleteRoomRequestVO();
        request.setId(id);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        // Deletes on the server only, so the cache still lists the room.
        new RoomRestService_(RuntimeEnvironment.getApplication()).deleteRoom(request);
    }

    /** The demo account's rooms as the server stand-in holds them. */
    private static JsonNode stateRooms() throws Exception {
        // Fails the test with AssertionError if the demo account is absent; a missing rooms field
        // yields an empty node.
        for (JsonNode account : serverState().path("accounts"))
            if ("demo@example.com".equals(account.path("email").asText())) return account.path("rooms");
        throw new AssertionError("no demo account");
    }
}
