/*
 * Robolectric tests for the nine device screens, the room list rows and the room screen, checked
 * against the device state that deviceState reports and the rooms repository's copy of each
 * device. Before each test, loadRooms logs in and blocks until the repository has loaded the
 * devices by room, so open, local and the room screen can find devices 21 to 29. A typical check
 * opens a screen with the repository's DeviceVO, reads the views, clicks or slides, and waits
 * until both deviceState and the repository copy show the new value. It then delivers an
 * ATTRIBUTE_CHANGED push through MyFirebaseMessagingService_, checks that the screen follows it,
 * and closes the screen with up before opening the next one.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.device.P2CurtainSwitchDeviceActivity_;
import com.welreto.smarthome.device.P2DoorSensorDeviceActivity_;
import com.welreto.smarthome.device.P2LightRgbwDeviceActivity_;
import com.welreto.smarthome.device.P2LightTempDeviceActivity_;
import com.welreto.smarthome.device.P2MotionSensorDeviceActivity_;
import com.welreto.smarthome.device.P2OutletDeviceActivity_;
import com.welreto.smarthome.device.P2SwitchDeviceActivity_;
import com.welreto.smarthome.device.P2TemperatureHumiditySensorDeviceActivity_;
import com.welreto.smarthome.device.P2WaterSensorDeviceActivity_;
import com.welreto.smarthome.fcm.MyFirebaseMessagingService_;
import com.welreto.smarthome.roomdevices.OutletItemLayout;
import com.welreto.smarthome.roomdevices.RoomDeviceItemView;
import com.welreto.smarthome.roomdevices.SwitchItemLayout;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** The nine smart-device screens against the server stand-in, opened with the rooms repository's copy of the device. */
public class SmartDevicesTest extends AppTestBase {

    /**
     * The repository instance the screens are opened from; local reads its device objects, so a
     * write made by a screen must land in this copy for the waits to end.
     */
    private RoomsRepositoryImpl rooms;

    @Before
    public void loadRooms() {
        // logIn comes first and the load second, and every test needs both before it opens a
        // screen.
        logIn();
        rooms = RoomsRepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
        // A mutable holder that the anonymous callback can set, since a captured local must be
        // effectively final; it is also safe to read from whichever thread waitUntil polls on.
        final AtomicBoolean loaded = new AtomicBoolean();
        rooms.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            @Override public void onSuccess(GetDevicesByRoomsResponseVO response) { loaded.set(true); }
            // An error or a rollback leaves the flag unset, so the condition waitUntil polls never
            // turns true for a failed load.
            @Override public void onError(ServiceException e) { }
            @Override public void rollback() { }
        });
        waitUntil(loaded::get);
    }

    @Test
    public void lightsShowStateSendPowerAndSlidersAndFollowPushes() {
        // Device 21 is the RGBW light; the title and the starting values below come from the
        // repository's copy of it.
        AppCompatActivity rgbw = open(P2LightRgbwDeviceActivity_.class, 21);
        assertEquals("Ceiling light", rgbw.getSupportActionBar().getTitle());
        assertEquals("31%", text(rgbw, R.id.brightnessValue));
        assertEquals(120, bar(rgbw, R.id.colorSlider).getProgress());
        assertEquals(60, bar(rgbw, R.id.saturationSlider).getProgress());

        // The first check is made right after the click, before any wait, so the power button
        // flips at once and does not wait for the server's reply.
        assertTrue(on(rgbw.findViewById(R.id.onOffButton)));
        rgbw.findViewById(R.id.onOffButton).performClick();
        assertFalse(on(rgbw.findViewById(R.id.onOffButton)));
        // Both sides must agree: the value reported by deviceState and the repository copy, so a
        // screen that only sends, or only updates locally, fails here.
        waitUntil(() -> "false".equals(serverValue(21, "P2_LIGHT_RGBW_POWER")) && "false".equals(local(21, "P2_LIGHT_RGBW_POWER")));
        // slide ends with onStopTrackingTouch, so the value is sent as on a real release of the
        // slider.
        slide(bar(rgbw, R.id.saturationSlider), 200);
        waitUntil(() -> "200".equals(serverValue(21, "P2_LIGHT_RGBW_SATURATION")) && "200".equals(local(21, "P2_LIGHT_RGBW_SATURATION")));

        // push idles the main looper before it returns, so the label can be checked straight away;
        // a raw 255 shows as "100%".
        push(21, "P2_LIGHT_RGBW_BRIGHTNESS", "255");
        assertEquals("100%", text(rgbw, R.id.brightnessValue));
        up(rgbw);

        AppCompatActivity temp = open(P2LightTempDeviceActivity_.class, 22);
        assertEquals("Bedside lamp", temp.getSupportActionBar().getTitle());
        assertEquals("16%", text(temp, R.id.brightnessValue));
        // The slider and the power click are both made before one combined wait, so the two sends
        // must not lose each other; the temperature light starts off, since one click gives
        // "true".
        slide(bar(temp, R.id.colorSlider), 10);
        temp.findViewById(R.id.onOffButton).performClick();
        waitUntil(() -> "10".equals(serverValue(22, "P2_LIGHT_TEMP_COLOR")) && "true".equals(serverValue(22, "P2_LIGHT_TEMP_POWER"))
                && "true".equals(local(22, "P2_LIGHT_TEMP_POWER")));
        push(22, "P2_LIGHT_TEMP_POWER", "false");
        assertFalse(on(temp.findViewById(R.id.onOffButton)));
        up(temp);
    }

    @Test
    public void curtainMarksActiveStatusSendsStatusAndFollowsPushes() {
        AppCompatActivity curtain = open(P2CurtainSwitchDeviceActivity_.class, 23);
        assertEquals("Blinds", curtain.getSupportActionBar().getTitle());
        ViewGroup buttons = curtain.findViewById(R.id.buttonsContainer);
        // One flag per button in the container; the first is active at the start.
        assertEquals(Arrays.asList(true, false, false), active(buttons));

        // The third button sends CLOSE and then becomes the only active one; a STOP push moves the
        // mark to the middle button.
        buttons.getChildAt(2).findViewById(R.id.button).performClick();
        waitUntil(() -> "CLOSE".equals(serverValue(23, "P2_CURTAIN_SWITCH_STATUS")) && "CLOSE".equals(local(23, "P2_CURTAIN_SWITCH_STATUS")));
        assertEquals(Arrays.asList(false, false, true), active(buttons));

        push(23, "P2_CURTAIN_SWITCH_STATUS", "STOP");
        assertEquals(Arrays.asList(false, true, false), active(buttons));
        up(curtain);
    }

    @Test
    public void switchOpensFromRoomRowAndOutletTogglePortsAndFollowPushes() {
        Activity room = Robolectric.buildActivity(RoomActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomActivity_.class).putExtra("roomId", 100L)).setup().get();
        RecyclerView list = room.findViewById(R.id.roomDevicesGrid);
        // Without a measure and a layout pass the RecyclerView creates no child rows, and the
        // search below would find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // row stays null if no row is named "Hall switch", and the next line then fails with a
        // NullPointerException.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Hall switch".equals(((TextView) list.getChildAt(i).findViewById(R.id.roomDeviceName)).getText().toString())) row = list.getChildAt(i);
        assertEquals("On / Off", ((TextView) row.findViewById(R.id.roomDeviceStatus)).getText().toString());
        row.performClick();
        // The click on the row starts the switch screen; its intent is reused below, so the screen
        // gets the extras that the room screen set.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(P2SwitchDeviceActivity_.class.getName(), next.getComponent().getClassName());

        AppCompatActivity sw = Robolectric.buildActivity(P2SwitchDeviceActivity_.class, next).setup().get();
        assertEquals("Hall switch", sw.getSupportActionBar().getTitle());
        ViewGroup ports = sw.findViewById(R.id.buttonsContainer);
        // Port 1 is on and port 2 is off; clicking port 2 sends true, and a push that turns port 1
        // off swaps the two labels.
        assertEquals(Arrays.asList("On", "Off"), labels(ports));
        ports.getChildAt(1).findViewById(R.id.button).performClick();
        waitUntil(() -> "true".equals(serverValue(24, "P2_SWITCH_PORT_2")) && "true".equals(local(24, "P2_SWITCH_PORT_2")));
        push(24, "P2_SWITCH_PORT_1", "false");
        assertEquals(Arrays.asList("Off", "On"), labels(ports));
        up(sw);

        AppCompatActivity outlet = open(P2OutletDeviceActivity_.class, 25);
        ViewGroup sockets = outlet.findViewById(R.id.buttonsContainer);
        // The outlet shows a single socket that is off; after the click sends true, a push of
        // false returns the label to "Off".
        assertEquals(Arrays.asList("Off"), labels(sockets));
        sockets.getChildAt(0).findViewById(R.id.button).performClick();
        waitUntil(() -> "true".equals(serverValue(25, "P2_OUTLET_PORT_1")) && "true".equals(local(25, "P2_OUTLET_PORT_1")));
        push(25, "P2_OUTLET_PORT_1", "false");
        assertEquals(Arrays.asList("Off"), labels(sockets));
        up(outlet);
    }

    @Test
    public void switchAndOutletRowsShowOnlyThePortsOfTheLastBind() {
        // Each row is bound twice, and the status must reflect only the second device, not ports
        // left over from the first.
        RoomDeviceItemView switchRow = SwitchItemLayout.create(RuntimeEnvironment.getApplication());
        switchRow.bind(device(24, "P2_SWITCH", "P2_SWITCH_PORT_1", "true", "P2_SWITCH_PORT_2", "true"));
        // A single port that is off gives "Off", not the "On / On" of the first bind.
        switchRow.bind(device(24, "P2_SWITCH", "P2_SWITCH_PORT_1", "false"));
        assertEquals("Off", ((TextView) switchRow.findViewById(R.id.roomDeviceStatus)).getText().toString());

        RoomDeviceItemView outletRow = OutletItemLayout.create(RuntimeEnvironment.getApplication());
        outletRow.bind(device(25, "P2_OUTLET", "P2_OUTLET_PORT_1", "false", "P2_OUTLET_PORT_2", "true", "P2_OUTLET_PORT_3", "true"));
        // Two ports, on and off, give "On / Off"; the third port of the first bind must not stay.
        outletRow.bind(device(25, "P2_OUTLET", "P2_OUTLET_PORT_1", "true", "P2_OUTLET_PORT_2", "false"));
        assertEquals("On / Off", ((TextView) outletRow.findViewById(R.id.roomDeviceStatus)).getText().toString());
    }

    @Test
    public void sensorsShowStateAndTimeAndFollowPushes() {
        AppCompatActivity motion = open(P2MotionSensorDeviceActivity_.class, 26);
        assertEquals("Hall motion sensor", motion.getSupportActionBar().getTitle());
        assertEquals("No motion", text(motion, R.id.motionStatusText));
        // Only a non-empty time label is required; its format is not checked.
        assertTrue(text(motion, R.id.lastChangeText).length() > 0);
        push(26, "P2_MOTION_SENSOR_MOTION", "true");
        assertEquals("Motion detected", text(motion, R.id.motionStatusText));
        up(motion);

        AppCompatActivity door = open(P2DoorSensorDeviceActivity_.class, 27);
        assertEquals("Closed", text(door, R.id.statusText));
        assertTrue(text(door, R.id.lastChangeText).length() > 0);
        push(27, "P2_DOOR_SENSOR_CONTACT", "false");
        assertEquals("Open", text(door, R.id.statusText));
        up(door);

        AppCompatActivity water = open(P2WaterSensorDeviceActivity_.class, 28);
        assertEquals("No water", text(water, R.id.statusText));
        assertTrue(text(water, R.id.lastChangeText).length() > 0);
        push(28, "P2_WATER_SENSOR_DETECTED", "true");
        assertEquals("Water detected", text(water, R.id.statusText));
        up(water);

        AppCompatActivity climate = open(P2TemperatureHumiditySensorDeviceActivity_.class, 29);
        assertEquals("Bedroom climate", climate.getSupportActionBar().getTitle());
        // Values show with one decimal, so the pushed "19" appears as "19.0".
        assertEquals("21.5", text(climate, R.id.roomDeviceTemperatureText));
        assertEquals("45.0", text(climate, R.id.roomDeviceHumidityText));
        assertTrue(text(climate, R.id.roomDeviceLastUpdateText).length() > 0);
        push(29, "P2_TEMPERATURE_HUMIDITY_SENSOR_TEMPERATURE", "19");
        assertEquals("19.0", text(climate, R.id.roomDeviceTemperatureText));
        up(climate);
    }

    /** Each screen's push receiver goes with the screen: once the nine are opened and closed, a push finds no receiver. */
    @Test
    public void closedScreensKeepNoPushReceiver() {
        Class<?>[] screens = { P2LightRgbwDeviceActivity_.class, P2LightTempDeviceActivity_.class, P2CurtainSwitchDeviceActivity_.class,
                P2SwitchDeviceActivity_.class, P2OutletDeviceActivity_.class, P2MotionSensorDeviceActivity_.class,
                P2DoorSensorDeviceActivity_.class, P2WaterSensorDeviceActivity_.class, P2TemperatureHumiditySensorDeviceActivity_.class };
        // The demo devices 21 to 29 come in this order.
        for (int i = 0; i < screens.length; i++) {
            // Ids 21 + i run from 21 to 29, in step with the order of the array.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i]).putExtra("device", rooms.findDeviceById(21L + i));
            // The cast is unchecked because the array holds Class<?>; each screen runs through its
            // whole lifecycle down to destroy, where its receiver has to go.
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().pause().stop().destroy();
        }
        // LocalBroadcastManager.sendBroadcast returns false when no registered receiver matches
        // the action.
        assertFalse(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("attributeChanged")));
    }

    /** Opens a device screen as the room screen does: the "device" extra holds the repository's device. */
    private <T extends AppCompatActivity> T open(Class<T> screen, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("device", rooms.findDeviceById(id));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Delivers an ATTRIBUTE_CHANGED push the way the host hands it to the app's messaging service. */
    private static void push(long id, String attr, String value) {
        // The extras carry the push data as strings, so the device id is sent as text.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("command", "ATTRIBUTE_CHANGED")
                .putExtra("deviceId", String.valueOf(id)).putExtra("attrName", attr).putExtra("attrValue", value);
        // create then startCommand hands the intent to the service the way the system starts it.
        Robolectric.buildService(MyFirebaseMessagingService_.class, intent).create().startCommand(0, 1);
        // Runs the work the push posted to the main thread, so callers can assert on views at
        // once.
        ShadowLooper.idleMainLooper();
    }

    private static void up(Activity screen) {
        // The home item stands for the action bar's up arrow; each screen must finish on it.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a touch; the listener the screen installed is called by
        // hand, as a finished drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String local(long id, String code) {
        // Returns null when the device has no attribute with that code.
        for (DeviceAttributeVO a : rooms.findDeviceById(id).getAttributes()) if (a.getCode().equals(code)) return a.getValue();
        return null;
    }

    private static String serverValue(long id, String code) {
        // path() yields a missing node for absent keys, and iterating it gives nothing, so a
        // device without the attribute returns null rather than throwing.
        for (JsonNode a : deviceState(id).path("device").path("attributes")) if (code.equals(a.path("code").asText())) return a.path("value").asText();
        return null;
    }

    private static DeviceVO device(long id, String model, String... codesAndValues) {
        DeviceVO device = new DeviceVO();
        device.setId(id);
        device.setModel(model);
        device.setName(model);
        device.setAttributes(new ArrayList<DeviceAttributeVO>());
        // Arguments come in code/value pairs, such as "P2_SWITCH_PORT_1", "true"; an odd count
        // throws ArrayIndexOutOfBoundsException on the last code.
        for (int i = 0; i < codesAndValues.length; i += 2) device.getAttributes().add(new DeviceAttributeVO(codesAndValues[i], codesAndValues[i + 1]));
        return device;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SeekBar bar(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static ArrayList<String> labels(ViewGroup ports) {
        ArrayList<String> out = new ArrayList<>();
        // Reads the status label of each port button in child order, so index 0 is port 1.
        for (int i = 0; i < ports.getChildCount(); i++) out.add(((TextView) ports.getChildAt(i).findViewById(R.id.buttonStatusText)).getText().toString());
        return out;
    }

    /** Which buttons show the active circle. */
    private static ArrayList<Boolean> active(ViewGroup buttons) {
        ArrayList<Boolean> out = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) out.add(on(buttons.getChildAt(i)));
        return out;
    }

    private static boolean on(View button) {
        android.widget.ImageView circle = button.findViewById(R.id.button_outer_icon);
        // Compares the resource id the drawable was inflated from, through Robolectric's shadow,
        // because the image itself cannot tell the active circle from the inactive one.
        return shadowOf(circle.getDrawable()).getCreatedFromResId() == R.drawable.button_onoff_circle_active;
    }
}
