/*
 * Robolectric tests that drive the home activity's drawer, its devices page and its routines page
 * against the ApiServer the base class keeps in server, checking views, started intents and
 * toasts. Every test logs in first. Helpers open the activity, switch pages through drawer
 * entries, and find rows by device id. Server data is changed directly through the REST client
 * with rename and unbind, so a later reload shows up in the list. Some tests point the app at a
 * local HttpServer through the api.url property; the After method points it back at server for the
 * next test.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welreto.server.api.mobile.device.message.EditDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceRequestVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestService_;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.cloudfiles.CloudFilesFragment;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.d.DeviceSettings;
import com.welreto.smarthome.d.DevicesFragment;
import com.welreto.smarthome.devicelist.DeviceListFragmentImpl;
import com.welreto.smarthome.notifications.NotificationsFragmentInjected;
import com.welreto.smarthome.rooms.RoomsFragment;
import com.welreto.stub.server.ApiServer;
import com.zigberg.smarthome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/** The home drawer, the devices page and the routines page against the server stand-in. */
public class HomeAndDevicesTest extends AppTestBase {

    /**
     * The activity under test; open assigns it and the restart test replaces it, and every view
     * helper reads from it.
     */
    private HomeActivity_ home;
    /**
     * Requests handled by the server that answering creates, reset each time one is created; it is
     * static because the handler lambda lives in a static method.
     */
    private static final AtomicInteger answered = new AtomicInteger();

    @Before
    public void session() {
        // Every test needs a logged-in session, which this base-class call sets up.
        logIn();
    }

    @After
    public void backToStandIn() {
        // answering overwrites api.url, and the last test replaces server; restoring it here keeps
        // later tests off a stopped server.
        System.setProperty("api.url", server.baseUrl());
    }

    @Test
    public void drawerShowsUserAndEachEntryOpensItsPageOrScreen() {
        open();
        assertEquals("demo@example.com", ((TextView) home.findViewById(R.id.left_menu_username)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_menu_cloud).getVisibility());
        assertTrue(page(R.id.left_menu_rooms) instanceof RoomsFragment);
        assertTrue(page(R.id.left_menu_notifications) instanceof NotificationsFragmentInjected);
        assertTrue(page(R.id.left_menu_cloud) instanceof CloudFilesFragment);
        // The cloud page's list has to fill before the test moves on, which shows that its load
        // came back with rows.
        waitUntil(() -> ((ListView) home.findViewById(R.id.cloud_files_list)).getChildCount() > 0);
        assertTrue(page(R.id.left_menu_routines) instanceof DeviceListFragmentImpl);
        assertTrue(page(R.id.left_menu_devices) instanceof DevicesFragment);
        home.findViewById(R.id.left_menu_device_manager).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by the click just before it.
        assertEquals(DeviceManagerActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.left_menu_profile).performClick();
        assertEquals(ProfileActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRulesCloudFeatureAndLastPageKeptAtNextStart() throws Exception {
        // An empty feature set is stored before the activity is built, so the drawer is created
        // without the cloud entry.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setFeatures(new HashSet<String>());
        open();
        assertEquals(View.GONE, home.findViewById(R.id.left_menu_cloud).getVisibility());

        page(R.id.left_menu_rooms);
        // With the singletons cleared before relaunching, the page shown at the next start has to
        // come from what the app kept, not from objects still in memory.
        freshSingletons();
        home = (HomeActivity_) StartTest.launchAndFollow();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.activity_main) instanceof RoomsFragment);
        page(R.id.left_menu_notifications);
        // Two pages are opened before the second restart; the restart must restore the devices
        // page, the last one opened.
        page(R.id.left_menu_devices);
        freshSingletons();
        home = (HomeActivity_) StartTest.launchAndFollow();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.activity_main) instanceof DevicesFragment);
    }

    @Test
    public void backOnceShowsHintAndBackAgainLeaves() {
        open();
        home.onBackPressed();
        // The first back press only shows the hint and leaves the activity open.
        assertEquals(home.getString(R.string.main_activity_press_again_to_close), toastText());
        assertFalse(home.isFinishing());
        // Putting the toast on screen is the system's part.
        home.getWindowManager().addView(ShadowToast.getLatestToast().getView(), new WindowManager.LayoutParams());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void devicesPageListsDevicesWithStateAndSnapshot() {
        openDevices();
        assertEquals("Front door camera", name(row(1)));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.onlineIcon).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.offlineIcon).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.offlineIcon).getVisibility());
        DeviceSettings cache = DeviceSettings.getInstance(RuntimeEnvironment.getApplication());
        // Snapshots arrive after the list is shown, so the test waits for the cache before it
        // reads the row's image.
        waitUntil(() -> cache.getSnapshot(1L) != null);
        assertTrue(((ImageView) row(1).findViewById(R.id.device_list_item_image)).getDrawable() instanceof BitmapDrawable);
        // Device 2 is the offline camera, and no snapshot is cached for it.
        assertNull(cache.getSnapshot(2L));
        assertEquals(View.GONE, home.findViewById(R.id.no_devices).getVisibility());
    }

    @Test
    public void tappingOnlineDeviceOpensCameraScreenOfflineDoesNothing() {
        openDevices();
        // Device 2 is offline, so tapping it starts nothing.
        tap(2);
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(1);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceWrapperActivity_.class.getName(), camera.getComponent().getClassName());
        // The started intent carries the tapped DeviceVO as the serializable extra "device".
        assertEquals(Long.valueOf(1), ((DeviceVO) camera.getSerializableExtra("device")).getId());
    }

    @Test
    public void refreshMenuReloadsAndBindWizardResult200Reloads() {
        openDevices();
        // The rename goes straight to the server, so the list shows it only after a reload.
        rename(2, "Garage cam");
        shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
        waitUntil(() -> "Garage cam".equals(name(row(2))));

        home.findViewById(R.id.devices_floating_add_button).performClick();
        Intent wizard = shadowOf(home).getNextStartedActivity();
        assertEquals(BindDeviceActivity_.class.getName(), wizard.getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_item_add);
        // The toolbar's add item opens the same wizard as the floating button.
        assertEquals(BindDeviceActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A second, different name proves that the wizard result triggers a new load and not the
        // one before it.
        rename(2, "Garage camera");
        // Result code 200 from the wizard intent is the case this test expects to reload the list.
        shadowOf(home).receiveResult(wizard, 200, null);
        waitUntil(() -> "Garage camera".equals(name(row(2))));
    }

    @Test
    public void serverErrorStopsRefreshingAndNoDevicesShowEmptyTextOnBothPages() throws Exception {
        // Every call now gets the error body, from the first load onward.
        HttpServer failing = answering("{\"errorCode\":\"SERVER_ERROR\"}");
        try {
            open();
            // The spinner has to stop after the failed load before the menu is tried.
            waitUntil(() -> !refresh(R.id.devices_swipe_refresh).isRefreshing());
            // The refresh menu still sends a new request once an error has stopped the spinner.
            shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
            // The count of two covers the load at opening and the one the menu sent.
            waitUntil(() -> answered.get() == 2 && !refresh(R.id.devices_swipe_refresh).isRefreshing());
        } finally {
            // stop(0) closes at once; the finally block frees the port even when an assertion
            // fails.
            failing.stop(0);
        }
        // A second server answers with an empty device list; answering resets the count and moves
        // api.url to it.
        HttpServer empty = answering("{\"devices\":[]}");
        try {
            page(R.id.left_menu_devices);
            waitUntil(() -> home.findViewById(R.id.no_devices).getVisibility() == View.VISIBLE);
            assertFalse(refresh(R.id.devices_swipe_refresh).isRefreshing());

            page(R.id.left_menu_routines);
            // The routines page shows its empty state through the no_cloud_files view.
            waitUntil(() -> home.findViewById(R.id.no_cloud_files).getVisibility() == View.VISIBLE);
            pull(refresh(R.id.routines_swipe_refresh));
            // The spinner is on right after the pull, before the empty answer is handled.
            assertTrue(refresh(R.id.routines_swipe_refresh).isRefreshing());
            // Even with nothing to show, the pulled refresh must finish and stop spinning.
            waitUntil(() -> !refresh(R.id.routines_swipe_refresh).isRefreshing());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void routinesPageShowsLoadedDevicesAsRows() {
        open();
        page(R.id.left_menu_routines);
        ListView list = home.findViewById(R.id.routines_list);
        // More than one row means the demo devices have loaded, not just a placeholder.
        waitUntil(() -> list.getChildCount() > 1);
        assertEquals("Front door camera", name(list.getChildAt(0)));
        assertEquals(home.getString(R.string.routines_activity_title), home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, home.findViewById(R.id.no_cloud_files).getVisibility());
    }

    /** A reload with a device less tells the list, so a drag that comes before the next layout pass finds it in step. */
    @Test
    public void listsTakeADeviceLessAndADragRightAfterwards() throws Exception {
        openDevices();
        page(R.id.left_menu_routines);
        ListView routines = home.findViewById(R.id.routines_list);
        // The demo data gives three devices, so three rows mark the first load as complete.
        waitUntil(() -> routines.getChildCount() == 3);
        try {
            // The unbind goes to the server directly; the lists learn of it only when they reload.
            unbind(2);
            pull(refresh(R.id.routines_swipe_refresh));
            // The drag comes in the gap between the reload's data and the next layout pass.
            dragOnceLoaded(R.id.routines_swipe_refresh, routines);
            assertEquals(2, routines.getChildCount());
            // The devices page starts from the three devices kept from its last load.
            page(R.id.left_menu_devices);
            // The devices page reloads on entry, and this drag again lands before layout.
            dragOnceLoaded(R.id.devices_swipe_refresh, list());
            assertEquals(2, list().getChildCount());

            // Unbound in the details screen opened from the camera screen, then back on the list.
            tap(1);
            Intent camera = shadowOf(home).getNextStartedActivity();
            // Robolectric does not start activities from intents, so the details screen is built
            // by hand with the device the camera screen received.
            DeviceDetailsActivity_ details = Robolectric.buildActivity(DeviceDetailsActivity_.class,
                    new Intent(home, DeviceDetailsActivity_.class).putExtra("device", camera.getSerializableExtra("device"))).setup().get();
            details.findViewById(R.id.unbind_button).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(details::isFinishing);
            // The camera screen returns cancelled, and the list must still drop the unbound device
            // on the next drag.
            shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
            drag(list());
            ShadowLooper.idleMainLooper();
            assertEquals(1, list().getChildCount());
        } finally {
            // The other tests get the demo data back.
            server.stop();
            // Port 0 takes any free port; the After method then points api.url at the new server's
            // baseUrl.
            server = ApiServer.start(0, ApiServer.DEMO_DATA);
        }
    }

    private void open() {
        // setup takes the activity through create, start and resume; idling runs the work it
        // posted.
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void openDevices() {
        open();
        // More than one row with the spinner stopped marks the first load as finished.
        waitUntil(() -> list().getChildCount() > 1 && !refresh(R.id.devices_swipe_refresh).isRefreshing());
    }

    /** Clicks a drawer entry and returns the page shown in the content frame. */
    private Fragment page(int entry) {
        home.findViewById(entry).performClick();
        // The page switch is posted, so the looper is idled before the content frame is read.
        ShadowLooper.idleMainLooper();
        return home.getFragmentManager().findFragmentById(R.id.activity_main);
    }

    private ListView list() {
        return home.findViewById(R.id.devices_list);
    }

    private SwipeRefreshLayout refresh(int id) {
        return home.findViewById(id);
    }

    /** The row showing the device with this id. */
    private View row(long deviceId) {
        // Adapter item i is paired with child i, which holds only while the list's first visible
        // position is 0.
        for (int i = 0; i < list().getChildCount(); i++) {
            if (((DeviceVO) list().getAdapter().getItem(i)).getId() == deviceId) return list().getChildAt(i);
        }
        throw new AssertionError("no row for device " + deviceId);
    }

    private void tap(long deviceId) {
        View row = row(deviceId);
        int position = list().indexOfChild(row);
        // The position is passed as both the position and the item id.
        list().performItemClick(row, position, position);
    }

    /** Runs the main looper's tasks one at a time until the spinner stops, then drags the list before any new layout pass. */
    private void dragOnceLoaded(int refreshId, ListView list) throws InterruptedException {
        // The wait is capped at ten seconds so a spinner that never stops cannot hang the test.
        long end = System.currentTimeMillis() + 10000;
        while (refresh(refreshId).isRefreshing() && System.currentTimeMillis() < end) {
            // The sleep gives background requests time to answer between tasks.
            Thread.sleep(20);
            // Running one task at a time stops the loop right after the task that ends the
            // refresh, before a layout pass has run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        drag(list);
        // Idling after the drag lets the layout and touch handling finish before assertions.
        ShadowLooper.idleMainLooper();
    }

    /** A finger drags the list up by a little and lifts. */
    private static void drag(View list) {
        // All three events share the down time t; the finger moves from y 300 to 200, a 100-pixel
        // drag, over 100 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.devices_list_item_name)).getText().toString();
    }

    private static void rename(long deviceId, String name) {
        EditDeviceRequestVO request = new EditDeviceRequestVO();
        request.setDeviceId(deviceId);
        request.setName(name);
        // The session's request fields go onto the request before the direct call, as they do for
        // the app's own calls.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        // The call runs on the test thread and returns once the server has stored the new name.
        new DeviceRestService_(RuntimeEnvironment.getApplication()).editDevice(request);
    }

    private static void unbind(long deviceId) {
        UnbindDeviceRequestVO request = new UnbindDeviceRequestVO();
        request.setDeviceId(deviceId);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        new DeviceRestService_(RuntimeEnvironment.getApplication()).unbindDevice(request);
    }

    /** Points the app at a server that answers every call with this body. */
    private static HttpServer answering(String body) throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 leaves the default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answered.set(0);
        // The context "/" catches every path, so every endpoint gets the same body.
        http.createContext("/", ex -> {
            answered.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The body length is sent up front, so the response is not chunked.
            ex.sendResponseHeaders(200, bytes.length);
            // Closing the body stream finishes the exchange.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        http.start();
        // Changing api.url is what moves the app to this server; backToStandIn undoes it.
        System.setProperty("api.url", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }
}
