/*
 * Tests the device manager list, the details screen (rename, sharing, unbinding) and the
 * bind-device wizard, from QR scan and status check through Wi-Fi setup to binding. Each test
 * starts a new ApiServer with demo data and logs in, because bindings made here change the
 * server's devices. Robolectric builds each screen from the intent the previous one started, and
 * results go back with receiveResult. Outcomes are read from views and from the server's state
 * JSON, and waitUntil covers requests on background threads.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;
import com.welreto.smarthome.binddevice.CheckResultFragment;
import com.welreto.stub.server.ApiServer;
import com.wifiMode.wifiJni.NativeWifiJni;
import com.zigberg.smarthome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

/** Device manager, managed-device sharing and unbinding, and the bind-device wizard (scan, check, bind, configure). */
public class DeviceManagerAndBindingTest extends AppTestBase {

    /** The binding tests change which devices are bound, so every test gets the demo data afresh. */
    @Before
    public void freshServerAndLogIn() throws Exception {
        // logIn comes after the restart, so the session is obtained from the server that this test
        // talks to.
        server.stop();
        server = ApiServer.start(0, ApiServer.DEMO_DATA);
        System.setProperty("api.url", server.baseUrl());
        logIn();
    }

    @Test
    public void deviceManagerListsOwnDevicesAndOpensDetailsAndWizard() throws Exception {
        DeviceManagerActivity_ manager = openManager();
        RecyclerView list = manager.findViewById(R.id.deviceManagerList);
        int own = 0;
        // Counts the demo account's own devices in the server state; the manager must show exactly
        // that many rows.
        for (JsonNode d : serverState().path("devices")) own += "demo@example.com".equals(d.path("owner").asText()) ? 1 : 0;
        assertEquals(own, list.getChildCount());
        // Channel rows show the sub-item icon; the parent recorder row hides it but still has a
        // device icon.
        assertEquals(View.VISIBLE, row(list, "Recorder channel 1").findViewById(R.id.deviceManagerSubItemIcon).getVisibility());
        assertEquals(View.GONE, row(list, "Recorder").findViewById(R.id.deviceManagerSubItemIcon).getVisibility());
        assertTrue(((ImageView) row(list, "Recorder").findViewById(R.id.deviceManagerDeviceIcon)).getDrawable() != null);

        row(list, "Front door camera").performClick();
        // A row tap starts details for a result with request code 1 and the row's ManagedDeviceVO.
        // The add item starts the wizard with request code 200.
        IntentForResult details = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(DeviceManagerDetailsActivity_.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(1, details.requestCode);
        assertEquals("Front door camera", ((ManagedDeviceVO) details.intent.getSerializableExtra("device")).getDevice().getName());

        shadowOf(manager).clickMenuItem(R.id.menu_item_add);
        IntentForResult wizard = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(BindDeviceActivity_.class.getName(), wizard.intent.getComponent().getClassName());
        assertEquals(200, wizard.requestCode);
    }

    /** Rows listen for pushes while they are shown, and no longer once the manager is closed. */
    @Test
    public void closedDeviceManagerKeepsNoPushReceiver() {
        // The controller is kept so that pause, stop and destroy can run the full teardown.
        ActivityController<DeviceManagerActivity_> manager = Robolectric.buildActivity(DeviceManagerActivity_.class).setup();
        RecyclerView list = manager.get().findViewById(R.id.deviceManagerList);
        waitUntil(() -> list.getChildCount() > 0);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // sendBroadcast tells whether any receiver matched. True means a shown row listens; false
        // after destroy means none is left. The base class clears the LocalBroadcastManager
        // singleton, so earlier tests' receivers cannot match.
        assertTrue(broadcasts.sendBroadcast(new Intent("attributeChanged")));
        manager.pause().stop().destroy();
        assertFalse(broadcasts.sendBroadcast(new Intent("attributeChanged")));
    }

    @Test
    public void detailsRenameSharesWithCheckedUsersAndSaves() throws Exception {
        DeviceManagerActivity_ manager = openManager();
        DeviceSharingActivity details = openDetails(manager, "Front door camera");
        EditText name = details.findViewById(R.id.deviceName);
        assertEquals("Front door camera", name.getText().toString());
        name.setText("Porch camera");

        // An unknown name is refused with a toast and adds nothing. The neighbour is then added,
        // removed through the row's icon and added again, so exactly one share is saved.
        addShare(details, "nobody@example.com");
        waitUntil(() -> toastTexts().contains(details.getString(R.string.device_manager_grants_message_username_not_found)));
        addShare(details, "neighbour@example.com");
        waitUntil(() -> details.sharesList.getChildCount() == 1);
        details.sharesList.getChildAt(0).findViewById(R.id.removeIcon).performClick();
        waitUntil(() -> details.sharesList.getChildCount() == 0);
        addShare(details, "neighbour@example.com");
        waitUntil(() -> details.sharesList.getChildCount() == 1);

        details.findViewById(R.id.save_button).performClick();
        waitUntil(details::isFinishing);
        // Saving finishes with result code 2, and the server holds the new name and only the
        // neighbour as a share.
        assertEquals(2, shadowOf(details).getResultCode());
        JsonNode saved = device(serverState(), "WLR3CAM00001");
        assertEquals("Porch camera", saved.path("device").path("name").asText());
        assertEquals("[\"neighbour@example.com\"]", saved.path("shares").toString());

        // The manager reloads on the result and shows the new name.
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivity(), 2, shadowOf(details).getResultIntent());
        // row returns null until a row carries the new name, so the wait ends once the reload
        // shows it.
        waitUntil(() -> row(manager.findViewById(R.id.deviceManagerList), "Porch camera") != null);
    }

    @Test
    public void detailsUnbindOnlyAfterConfirmation() throws Exception {
        DeviceManagerActivity_ manager = openManager();
        DeviceSharingActivity details = openDetails(manager, "Garage camera");
        details.findViewById(R.id.unbind_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the screen open and leaves the device on the server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(details.isFinishing());
        assertTrue(device(serverState(), "WLR3CAM00002") != null);

        details.findViewById(R.id.unbind_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes with result code 1 and removes the device. The manager drops the row
        // only after its refresh item reloads the list.
        waitUntil(details::isFinishing);
        assertEquals(1, shadowOf(details).getResultCode());
        assertEquals(null, device(serverState(), "WLR3CAM00002"));
        shadowOf(manager).clickMenuItem(R.id.menu_item_refresh);
        waitUntil(() -> row(manager.findViewById(R.id.deviceManagerList), "Garage camera") == null);
    }

    @Test
    public void wizardScansQrChecksAndBindsThenOpenerReloads() throws Exception {
        DeviceManagerActivity_ manager = openManager();
        int rows = ((RecyclerView) manager.findViewById(R.id.deviceManagerList)).getChildCount();
        shadowOf(manager).clickMenuItem(R.id.menu_item_add);
        // Kept so that the wizard's result can go back to the manager for this request.
        Intent wizardIntent = shadowOf(manager).getNextStartedActivity();
        BindDeviceActivity_ wizard = Robolectric.buildActivity(BindDeviceActivity_.class, wizardIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // The scan prompt opens the scanner; its view decodes the QR frame it is handed.
        step(wizard).findViewById(R.id.open_camera_button).performClick();
        Intent scanIntent = shadowOf(wizard).getNextStartedActivity();
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, scanIntent).setup().get();
        // The preview size is set to 320x240 to match the frame handed to the preview callback
        // below.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // The scanner's first content view is its preview callback. Feeding it the frame finishes
        // the scan at once, with result code 1 and the serialNumber extra.
        ViewGroup content = scan.findViewById(android.R.id.content);
        ((Camera.PreviewCallback) content.getChildAt(0)).onPreviewFrame(qrFrame("WLR3CAM00101", 320, 240), camera);
        assertTrue(scan.isFinishing());
        assertEquals(1, shadowOf(scan).getResultCode());
        assertEquals("WLR3CAM00101", shadowOf(scan).getResultIntent().getStringExtra("serialNumber"));

        shadowOf(wizard).receiveResult(scanIntent, 1, shadowOf(scan).getResultIntent());
        View check = awaitCheckResult(wizard);
        assertEquals(wizard.getString(R.string.bind_device_check_result_online), text(check, R.id.found_device_status));
        assertEquals("WLR3CAM00101", text(check, R.id.found_device_text));
        // An online device shows only bind and reconfigure, in shownButtons' fixed order.
        assertEquals(Arrays.asList(R.id.bind_device_button, R.id.bind_device_reconfigure_button), shownButtons(check));

        check.findViewById(R.id.bind_device_button).performClick();
        waitUntil(wizard::isFinishing);
        // Binding finishes with result code 200; the server now lists the serial as the demo
        // account's, named General camera.
        assertEquals(200, shadowOf(wizard).getResultCode());
        assertEquals("demo@example.com", device(serverState(), "WLR3CAM00101").path("owner").asText());
        assertEquals("General camera", device(serverState(), "WLR3CAM00101").path("device").path("name").asText());

        shadowOf(manager).receiveResult(wizardIntent, 200, shadowOf(wizard).getResultIntent());
        // Fed back under the add item's request, the result makes the manager reload with one more
        // row.
        waitUntil(() -> ((RecyclerView) manager.findViewById(R.id.deviceManagerList)).getChildCount() == rows + 1);
    }

    @Test
    public void checkScreenShowsTextImageAndButtonsForEachStatus() throws Exception {
        // Each case is the scanned text, the expected status string, then the buttons expected to
        // be visible in shownButtons' order; the already-added device expects reconfigure and
        // close together.
        Object[][] cases = {
                { "WLR3CAM00103", R.string.bind_device_check_result_online, R.id.bind_device_button },
                { "WLR3CAM00102", R.string.bind_device_check_result_offline_configurable, R.id.bind_device_start_configuration_button },
                { "WLR3CAM00104", R.string.bind_device_check_result_offline_non_configurable, R.id.check_network_connection_button },
                { "WLR3CAM00105", R.string.bind_device_check_result_unknown_configurable, R.id.bind_device_start_configuration_button },
                { "ABCD00001234", R.string.bind_device_check_result_unknown_non_configurable, R.id.check_network_connection_button },
                { "WLR3CAM00001", R.string.bind_device_check_result_already_added, R.id.bind_device_reconfigure_button, R.id.close_button },
                { "WLR3CAM00040", R.string.bind_device_check_result_already_added_to_another_acc, R.id.close_button },
                { "hello world", R.string.bind_device_check_result_invalid_qr_code, R.id.scan_again_button },
                { " ", R.string.bind_device_check_result_failed_to_read },   // the server answers an error code
        };
        for (Object[] c : cases) {
            // A new wizard for each case, so nothing of the previous check carries over.
            BindDeviceActivity_ wizard = Robolectric.buildActivity(BindDeviceActivity_.class).setup().get();
            View check = scanned(wizard, (String) c[0]);
            // The scanned text is the assertion message, naming the failing case.
            assertEquals((String) c[0], wizard.getString((Integer) c[1]), text(check, R.id.found_device_status));
            // Any case that lists buttons expects the success image; only the blank case, with
            // none, expects the failed image.
            assertEquals(c.length > 2 ? R.drawable.qr_read_success : R.drawable.qr_read_failed, shadowOf(((ImageView) check.findViewById(R.id.qrImage)).getDrawable()).getCreatedFromResId());
            assertEquals((String) c[0], Arrays.asList(Arrays.copyOfRange(c, 2, c.length)), shownButtons(check));
        }
    }

    @Test
    public void checkOrBindAnsweredAfterTheWizardIsLeftChangesNoScreen() throws Exception {
        // The server holds its answers until the wizard is gone: a failed check, then a bind.
        ActivityController<BindDeviceActivity_> left = Robolectric.buildActivity(BindDeviceActivity_.class).setup();
        // The request starts while the test holds the server's monitor, and the wizard is
        // destroyed before the block ends. checkScreenRequestRuns first confirms that a thread is
        // inside check-screen code.
        synchronized (server) {
            ShadowLooper.idleMainLooper();
            step(left.get()).findViewById(R.id.open_camera_button).performClick();
            Intent scanIntent = shadowOf(left.get()).getNextStartedActivity();
            // The blank serial is the case that ends in a failed check, as the status table shows.
            shadowOf(left.get()).receiveResult(scanIntent, 1, new Intent().putExtra("serialNumber", " "));
            waitUntil(() -> checkScreenRequestRuns());
            left.pause().stop().destroy();
        }
        // Once the monitor is released, the late answer reaches a destroyed wizard; the wait lets
        // it be handled fully before the second part starts.
        waitUntil(() -> !checkScreenRequestRuns());

        ActivityController<BindDeviceActivity_> wizard = Robolectric.buildActivity(BindDeviceActivity_.class).setup();
        View check = scanned(wizard.get(), "WLR3CAM00101");
        synchronized (server) {
            check.findViewById(R.id.bind_device_button).performClick();
            waitUntil(() -> checkScreenRequestRuns());
            wizard.pause().stop().destroy();
        }
        waitUntil(() -> !checkScreenRequestRuns());
        // The bind still reaches the server even though the wizard closed before the answer came.
        assertEquals("demo@example.com", device(serverState(), "WLR3CAM00101").path("owner").asText());
    }

    @Test
    public void configurePathSendsWifiWhileShownAndDoneBinds() throws Exception {
        // A connected network named Home lets the configuration step fill in its SSID.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        BindDeviceActivity_ wizard = Robolectric.buildActivity(BindDeviceActivity_.class).setup().get();
        scanned(wizard, "WLR3CAM00102").findViewById(R.id.bind_device_start_configuration_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Home", text(step(wizard), R.id.bind_device_wifi_ssid_input));
        ((EditText) step(wizard).findViewById(R.id.bind_device_wifi_password_input)).setText("secret");
        step(wizard).findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        step(wizard).findViewById(R.id.start_sending_button).performClick();
        ShadowLooper.idleMainLooper();
        // Sending runs in the background; once it runs, the native side holds SSID, password,
        // security type and serial, in that order.
        waitUntil(NativeWifiJni::isSending);
        assertArrayEquals(new String[] { "Home", "secret", "WPA2-PSK", "WLR3CAM00102" }, NativeWifiJni.getSsidInfo());

        step(wizard).findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
        // The done button stops the sending before the bind screen is used.
        assertFalse(NativeWifiJni.isSending());
        // An outdated client rolls the done screen back: its overlay is hidden again.
        server.setMinClientVersion("99");
        // Fetched once, so both bind clicks act on the same step's views.
        View done = step(wizard);
        done.findViewById(R.id.bind_device_button).performClick();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> done.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        // The failed bind leaves the wizard open.
        assertFalse(wizard.isFinishing());

        // With the minimum version lowered, the same click binds the device and finishes with
        // result code 200.
        server.setMinClientVersion("0");
        done.findViewById(R.id.bind_device_button).performClick();
        waitUntil(wizard::isFinishing);
        assertEquals(200, shadowOf(wizard).getResultCode());
        assertEquals("demo@example.com", device(serverState(), "WLR3CAM00102").path("owner").asText());
    }

    // ------------------------------------------------------------------ helpers

    private static DeviceManagerActivity_ openManager() {
        DeviceManagerActivity_ manager = Robolectric.buildActivity(DeviceManagerActivity_.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.deviceManagerList);
        // Rows appear only after the list request returns, so callers get a filled list.
        waitUntil(() -> list.getChildCount() > 0);
        return manager;
    }

    private static DeviceSharingActivity openDetails(DeviceManagerActivity_ manager, String name) {
        row(manager.findViewById(R.id.deviceManagerList), name).performClick();
        // peek leaves the intent queued, so the rename test's later getNextStartedActivity still
        // finds it when returning the result.
        Intent intent = shadowOf(manager).peekNextStartedActivity();
        DeviceSharingActivity details = Robolectric.buildActivity(DeviceManagerDetailsActivity_.class, intent).setup().get();
        // Runs the work that setup posted to the main looper before the caller reads the screen.
        ShadowLooper.idleMainLooper();
        return details;
    }

    private static void addShare(DeviceSharingActivity details, String username) {
        ((EditText) details.findViewById(R.id.grantsInput)).setText(username);
        details.findViewById(R.id.grantsAddButton).performClick();
    }

    /** Hands the wizard a scan result as the scanner returns it and waits for the check screen. */
    private static View scanned(BindDeviceActivity_ wizard, String serial) {
        ShadowLooper.idleMainLooper();
        step(wizard).findViewById(R.id.open_camera_button).performClick();
        Intent scanIntent = shadowOf(wizard).getNextStartedActivity();
        // Result code 1 with a serialNumber extra is what the scanner returns on success, as the
        // wizard test checks; this skips the camera.
        shadowOf(wizard).receiveResult(scanIntent, 1, new Intent().putExtra("serialNumber", serial));
        return awaitCheckResult(wizard);
    }

    private static View awaitCheckResult(Activity wizard) {
        // The step is looked up again on each poll because the wizard swaps fragments. The check
        // screen is ready once its status view exists and shows and its overlay is hidden.
        waitUntil(() -> step(wizard).findViewById(R.id.found_device_status) != null
                && step(wizard).findViewById(R.id.found_device_status).getVisibility() == View.VISIBLE
                && step(wizard).findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        return step(wizard);
    }

    /** The view of the wizard step now in the container (an outgoing step may still be animating out). */
    private static View step(Activity wizard) {
        return wizard.getFragmentManager().findFragmentById(R.id.bind_device_fragment).getView();
    }

    /** Whether a thread runs a request of the check screen (or waits for its answer). */
    private static boolean checkScreenRequestRuns() {
        // Scans every live thread; startsWith also matches nested or generated classes such as
        // CheckResultFragment$1 or CheckResultFragment_.
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().startsWith(CheckResultFragment.class.getName())) return true;
            }
        }
        return false;
    }

    private static List<Integer> shownButtons(View check) {
        List<Integer> shown = new java.util.ArrayList<>();
        // This order fixes the order of the returned ids, so expected lists must follow it: bind,
        // start configuration, reconfigure, check network, scan again, close.
        for (int id : new int[] { R.id.bind_device_button, R.id.bind_device_start_configuration_button, R.id.bind_device_reconfigure_button,
                R.id.check_network_connection_button, R.id.scan_again_button, R.id.close_button }) {
            if (check.findViewById(id).getVisibility() == View.VISIBLE) shown.add(id);
        }
        return shown;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Exact name match. Null means no such row is shown, which the waits use to see a row
            // vanish.
            if (name.equals(text(row, R.id.deviceManagerItemName))) return row;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> toastTexts() {
        // No toast gives an empty list, so contains stays false and a wait keeps polling.
        return ShadowToast.getLatestToast() == null ? Arrays.asList() : StartTest.visibleTexts(ShadowToast.getLatestToast().getView());
    }

    /** A camera preview frame (luminance plane) showing a QR code of the text on white. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The 200x200 matrix is placed at x offset 60 and y offset 20, covering columns 60–259 and
        // rows 20–219 of the 320x240 frame; module (0,0) lands at index 20*320+60 = 6460.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height];
        // Every byte starts at 255 for the white background, and dark modules are set to 0.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) frame[(y + 20) * width + x + 60] = 0;
            }
        }
        return frame;
    }

    private static JsonNode device(JsonNode state, String serial) {
        for (JsonNode d : state.path("devices")) {
            if (serial.equals(d.path("device").path("serialNumber").asText())) return d;
        }
        // Returns null rather than a missing node, which the unbind test compares against.
        return null;
    }
}
