/*
 * Robolectric tests of the live camera screens: DeviceActivity_, the camera hosted by
 * DeviceWrapperActivity_ when it is opened from the devices list, and DeviceDetailsActivity_.
 * Before each test, a video/avc decoder that counts frames and an AudioTrack listener that
 * collects written buffers are registered; after each test, screens started through launch are
 * paused and stopped and both hooks are removed. Outcomes are checked on the server through
 * deviceState and ptz, and cases are set up through the REST clients (bind, share). createSurface
 * acts as the display system, and playback is awaited only after it has run.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welreto.server.api.mobile.device.message.BindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.GetDevicesRequestVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceRequestVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestService_;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.MotionDetectionConfigurationVO;
import com.welreto.server.api.mobile.device.shared.NetworkConnectionStatus;
import com.welreto.server.api.mobile.user.message.LoginRequestVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestService_;
import com.welreto.smarthome.common.AppSession;
import com.zigberg.smarthome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Live camera: the camera screen with its player, the camera fragment with its stream, device details. */
public class LiveCameraTest extends AppTestBase {

    /**
     * Holds each controller started through launch, so stopMedia can pause and stop them;
     * activities built directly with buildActivity are not held here.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Incremented once per input buffer the registered decoder handles.
     */
    private final AtomicInteger decodedFrames = new AtomicInteger();
    /**
     * Copy-on-write, so the test thread can read the list while a write from another thread
     * appends to it.
     */
    private final List<Object[]> audio = new CopyOnWriteArrayList<>();
    /**
     * Each entry pairs the track with the bytes written to it; the format is dropped.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener =
            (track, data, format) -> audio.add(new Object[]{track, data});

    /** The host's part: a video/avc decoder for Robolectric's MediaCodec, and a listener on AudioTrack output. */
    @Before
    public void hostMedia() {
        // Buffers of 64 KiB in and out; each buffer is copied through unchanged, so decoding
        // always succeeds and only the count changes.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> {
                    decodedFrames.incrementAndGet();
                    out.put(in);
                }));
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void stopMedia() {
        // Pausing and stopping every launched screen runs its teardown while the codec and audio
        // hooks still exist.
        for (ActivityController<?> c : started) c.pause().stop();
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        // Clearing the codecs lets the next test's Before register video/avc again.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void cameraScreenPlaysMovesRecordsAndOpensItsMenu() throws Exception {
        logIn();
        DeviceActivity_ screen = launch(DeviceActivity_.class,
                DeviceActivity_.intent(RuntimeEnvironment.getApplication()).extra("device", device(1L)).get());
        assertEquals("Front door camera", screen.getActionBar().getTitle());
        View progress = screen.findViewById(R.id.videoLoadingProgressBar);
        // The spinner stays until a video surface exists.
        assertEquals(View.VISIBLE, progress.getVisibility());
        createSurface(screen);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // mediaPlayer and device are fields of the screen that the test reads directly.
        assertTrue(screen.mediaPlayer.isPlaying());

        // Earlier tests may have moved this camera, so every expected count is relative to this
        // baseline.
        int sent = deviceState(1).path("ptzCommands").asInt();
        touch(screen.findViewById(R.id.panUp), MotionEvent.ACTION_DOWN);
        // ptz writes the vector as pan, tilt and zoom, so pan-up shows as tilt 1.0, with the count
        // one higher.
        waitUntil(() -> ptz(1).equals("[0.0,1.0,0.0] " + (sent + 1)));
        touch(screen.findViewById(R.id.panUp), MotionEvent.ACTION_UP);
        // Releasing sends the zero vector as a second command.
        waitUntil(() -> ptz(1).equals("[0.0,0.0,0.0] " + (sent + 2)));
        // A touch the system cancels stops the camera as a release does.
        touch(screen.findViewById(R.id.panUp), MotionEvent.ACTION_DOWN);
        waitUntil(() -> ptz(1).equals("[0.0,1.0,0.0] " + (sent + 3)));
        touch(screen.findViewById(R.id.panUp), MotionEvent.ACTION_CANCEL);
        waitUntil(() -> ptz(1).equals("[0.0,0.0,0.0] " + (sent + 4)));

        ViewGroup record = screen.findViewById(R.id.start_recording_button);
        record.performClick();
        // Recording has started when the server has a recordingSince value and the button's first
        // child is animating.
        waitUntil(() -> !deviceState(1).path("recordingSince").isNull() && record.getChildAt(0).getBackground() instanceof AnimationDrawable);
        screen.findViewById(R.id.stop_recording_button).performClick();
        waitUntil(() -> deviceState(1).path("recordingSince").isNull() && !(record.getChildAt(0).getBackground() instanceof AnimationDrawable));

        View help = screen.findViewById(R.id.help_overlay);
        screen.findViewById(R.id.help_button).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        // Back closes the help panel first and leaves the screen open.
        screen.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.help_button).performClick();
        // A tap on the panel itself also hides it.
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        // Only onCreateOptionsMenu runs on this RoboMenu, so visibility reflects what that method
        // sets.
        Menu menu = menu(screen);
        assertTrue(menu.findItem(R.id.menu_item_motion_detection).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_item_details);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceDetailsActivity_.class.getName(), details.getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_item_motion_detection);
        Intent motion = shadowOf(screen).getNextStartedActivity();
        assertEquals(MotionDetectionConfigurationActivity_.class.getName(), motion.getComponent().getClassName());

        MotionDetectionConfigurationVO config = new MotionDetectionConfigurationVO("01", 40, true);
        // Result code 1 from the motion screen hands back a config; assertSame shows the screen
        // keeps that very object.
        shadowOf(screen).receiveResult(motion, 1, new Intent().putExtra("motionDetectionConfig", config));
        assertSame(config, screen.device.getMotionConfig());
        DeviceVO renamed = device(1L);
        renamed.setName("Porch");
        // Result code 2 from the details screen hands back the renamed device, and the title
        // follows it.
        shadowOf(screen).receiveResult(details, 2, new Intent().putExtra("device", renamed));
        assertEquals("Porch", screen.getActionBar().getTitle());
        assertFalse(screen.isFinishing());
        // An unbind in the details leaves the screen, also while the help panel shows.
        screen.findViewById(R.id.help_button).performClick();
        // Result code 1 from the details screen means unbound, and the screen finishes even with
        // help showing.
        shadowOf(screen).receiveResult(details, 1, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraFragmentStreamsVideoAndAudioAndMovesTheCamera() throws Exception {
        logIn();
        // Home is built directly, not through launch, so stopMedia does not stop it.
        Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        Activity wrapper = openFromList(home, "Front door camera");
        View progress = wrapper.findViewById(R.id.videoLoadingProgressBar);
        createSurface(wrapper);
        // Waits for three things: the spinner gone, more than ten frames decoded, and at least one
        // audio buffer written.
        waitUntil(() -> progress.getVisibility() == View.GONE && decodedFrames.get() > 10 && !audio.isEmpty());
        byte[] pcm = (byte[]) audio.get(0)[1];
        // 1600 bytes are 800 samples of 16 bits.
        assertEquals(1600, pcm.length);
        int peak = 0;
        // Samples are little-endian: the low byte is masked to unsigned and the high byte keeps
        // its sign, so 0xD0 then 0x07 gives 0x07D0 = 2000.
        for (int i = 0; i < pcm.length; i += 2) peak = Math.max(peak, Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)));
        // The loudest sample must be 2000, give or take 120.
        assertEquals(2000, peak, 120);
        // A camera's own stream plays at full volume 1.0.
        assertEquals(1f, volume(audio.get(0)[0]), 0f);

        int sent = deviceState(1).path("ptzCommands").asInt();
        touch(wrapper.findViewById(R.id.panLeft), MotionEvent.ACTION_DOWN);
        // Pan left is -1 on the first axis.
        waitUntil(() -> ptz(1).equals("[-1.0,0.0,0.0] " + (sent + 1)));
        touch(wrapper.findViewById(R.id.panLeft), MotionEvent.ACTION_UP);
        waitUntil(() -> ptz(1).equals("[0.0,0.0,0.0] " + (sent + 2)));
        touch(wrapper.findViewById(R.id.zoomIn), MotionEvent.ACTION_DOWN);
        // Zoom in is +1 on the third axis.
        waitUntil(() -> ptz(1).equals("[0.0,0.0,1.0] " + (sent + 3)));
        touch(wrapper.findViewById(R.id.zoomIn), MotionEvent.ACTION_UP);
        waitUntil(() -> ptz(1).equals("[0.0,0.0,0.0] " + (sent + 4)));

        SurfaceView surface = wrapper.findViewById(R.id.videoSurface);
        // The fingers spread from 100 to 300 pixels apart, three times the span, and the surface
        // must scale past 1.5.
        pinch(surface, 100, 300);
        assertTrue(surface.getScaleX() > 1.5f);

        Menu menu = menu(wrapper);
        assertTrue(menu.findItem(R.id.menu_item_motion_detection).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_playback).isVisible());
    }

    @Test
    public void deviceDetailsRenamesAndUnbindsAfterConfirmation() throws Exception {
        logIn();
        // The camera bound here is the one renamed and then unbound, so the demo devices keep
        // their state.
        bind("WLR3CAM00101", "Back yard camera");
        Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        Activity wrapper = openFromList(home, "Back yard camera");
        shadowOf(wrapper).clickMenuItem(R.id.menu_item_details);
        Intent intent = shadowOf(wrapper).getNextStartedActivity();

        DeviceDetailsActivity_ details = Robolectric.buildActivity(DeviceDetailsActivity_.class, intent).setup().get();
        EditText name = details.findViewById(R.id.deviceName);
        // The id is read from the server by name before the rename, for later server lookups.
        long id = device("Back yard camera").getId();
        assertEquals("Back yard camera", name.getText().toString());
        name.setText("Back yard");
        details.findViewById(R.id.save_button).performClick();
        waitUntil(details::isFinishing);
        assertEquals("Back yard", deviceState(id).path("device").path("name").asText());
        // Result code 2 after a save reports the rename to the screen that opened the details.
        assertEquals(2, shadowOf(details).getResultCode());
        // The devices page must show the new name without a manual refresh.
        assertTrue(rowNames(home).contains("Back yard"));

        wrapper = openFromList(home, "Back yard");
        shadowOf(wrapper).clickMenuItem(R.id.menu_item_details);
        details = Robolectric.buildActivity(DeviceDetailsActivity_.class, shadowOf(wrapper).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.unbind_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing unbind only shows the confirmation; nothing happens until it is accepted.
        assertFalse(details.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(details::isFinishing);
        // Result code 1 after an unbind tells the camera screen to close.
        assertEquals(1, shadowOf(details).getResultCode());
        // A missing node means the server no longer lists the device for this account.
        assertTrue(deviceState(id).isMissingNode());
        assertFalse(rowNames(home).contains("Back yard"));
    }

    @Test
    public void rules() throws Exception {
        logIn();
        // Sharing camera 40 puts "Neighbour camera" in the demo account's list.
        shareNeighbourCamera(true);
        // An NVR channel is muted and its menu offers playback but no motion detection.
        Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        Activity channel = openFromList(home, "Recorder channel 1");
        createSurface(channel);
        waitUntil(() -> !audio.isEmpty());
        // The recorder channel's track is set to volume 0.
        assertEquals(0f, volume(audio.get(0)[0]), 0f);
        Menu menu = menu(channel);
        assertFalse(menu.findItem(R.id.menu_item_motion_detection).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_playback).isVisible());

        // A stream that breaks shows the error view; tapping it loads the stream again.
        Activity shared = openFromList(home, "Neighbour camera");
        View error = shared.findViewById(R.id.errorIndicator);
        View progress = shared.findViewById(R.id.videoLoadingProgressBar);
        createSurface(shared);
        waitUntil(() -> progress.getVisibility() == View.GONE && error.getVisibility() == View.GONE);
        // Withdrawing the share while the stream plays breaks it on the server side.
        shareNeighbourCamera(false);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        shareNeighbourCamera(true);
        error.performClick();
        // After the tap, the error view hides and the spinner returns while the stream loads
        // again.
        waitUntil(() -> error.getVisibility() == View.GONE && progress.getVisibility() == View.VISIBLE);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());

        // An offline camera shows the offline text on the camera screen.
        DeviceActivity_ offline = launch(DeviceActivity_.class,
                DeviceActivity_.intent(RuntimeEnvironment.getApplication()).extra("device", device(2L)).get());
        createSurface(offline);
        waitUntil(() -> offline.findViewById(R.id.offlineText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.videoLoadingProgressBar).getVisibility());
        // So does a camera listed online whose stream the server then refuses.
        DeviceVO gone = device(2L);
        // Only the copy in the intent is marked online; the server still refuses its stream.
        gone.setStatus(NetworkConnectionStatus.ONLINE);
        DeviceActivity_ refused = launch(DeviceActivity_.class,
                DeviceActivity_.intent(RuntimeEnvironment.getApplication()).extra("device", gone).get());
        createSurface(refused);
        waitUntil(() -> refused.findViewById(R.id.offlineText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refused.findViewById(R.id.videoLoadingProgressBar).getVisibility());

        // A stream the server reports without a size still plays.
        DeviceVO sizeless = device(1L);
        // Width and height of 0 stand for a stream reported without a size.
        sizeless.getStreams().get(0).setW(0);
        sizeless.getStreams().get(0).setH(0);
        DeviceActivity_ noSize = launch(DeviceActivity_.class,
                DeviceActivity_.intent(RuntimeEnvironment.getApplication()).extra("device", sizeless).get());
        createSurface(noSize);
        waitUntil(() -> noSize.findViewById(R.id.videoLoadingProgressBar).getVisibility() == View.GONE);
        assertTrue(noSize.mediaPlayer.isPlaying());

        // An unbind the server refuses (an NVR channel) keeps the details open and shows the error.
        DeviceDetailsActivity_ details = Robolectric.buildActivity(DeviceDetailsActivity_.class,
                DeviceDetailsActivity_.intent(channel).extra("device", device(11L)).get()).setup().get();
        details.findViewById(R.id.unbind_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null
                && StartTest.visibleTexts(ShadowToast.getLatestToast().getView()).contains("Error"));
        // After the refusal the progress overlay is hidden again, so the screen can be used.
        assertEquals(View.GONE, details.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(details.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The DeviceVO as the server lists it for the logged-in account. */
    private static DeviceVO device(Object idOrName) {
        // Each call fetches the full list fresh from the server.
        GetDevicesRequestVO request = new GetDevicesRequestVO();
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        for (DeviceVO d : new DeviceRestService_(RuntimeEnvironment.getApplication()).getDevices(request).getDevices()) {
            // Ids match only as Long, so callers pass 1L, not 1, because an Integer never equals a
            // Long; a String matches by name; the first match wins.
            if (idOrName.equals(d.getId()) || idOrName.equals(d.getName())) return d;
        }
        throw new AssertionError("no device " + idOrName);
    }

    /** A camera waiting to be bound is bound to the demo account (the binding wizard's call). */
    private static void bind(String serial, String name) {
        BindDeviceRequestVO request = new BindDeviceRequestVO(serial, name);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        // A null error code is the server's sign that the bind succeeded.
        assertEquals(null, new DeviceRestService_(RuntimeEnvironment.getApplication()).bindDevice(request).getErrorCode());
    }

    /** The neighbour shares camera 40 with the demo account, or stops sharing it, through the server's calls. */
    private static void shareNeighbourCamera(boolean shared) {
        LoginRequestVO login = new LoginRequestVO();
        login.setLoginname("neighbour@example.com");
        login.setPassword("neighbour1");
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(login);
        SaveManagedDeviceRequestVO share = new SaveManagedDeviceRequestVO(
                shared ? Collections.singletonList("demo@example.com") : Collections.<String>emptyList(), null, 40L);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(share);
        // The neighbour's token is set last, so it is the one on the request, whatever
        // applyRequestHeaders put there.
        share.setAccessToken(new AuthenticationRestService_(RuntimeEnvironment.getApplication()).login(login).getAccessToken());
        assertEquals(null, new DeviceRestService_(RuntimeEnvironment.getApplication()).saveManagedDevice(share).getErrorCode());
    }

    /** Taps the device's row on the devices page and starts the screen it asks for. */
    private Activity openFromList(Activity home, String name) {
        ListView list = home.findViewById(R.id.devices_list);
        // Rows load after the page opens, so the adapter must have items first.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceVO) list.getAdapter().getItem(i)).getName())) {
                // The click goes by adapter position with no view, so rows that are not on screen
                // can be opened too.
                list.performItemClick(null, i, i);
                // The next started intent is assumed to be the one from this click; any earlier
                // unread intent would be taken instead.
                return launch(DeviceWrapperActivity_.class, shadowOf(home).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity to resumed; keeping the controller lets stopMedia stop it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The names the devices page's rows show. */
    private static List<String> rowNames(Activity home) {
        ListView list = home.findViewById(R.id.devices_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows off screen are counted too.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.devices_list_item_name)).getText().toString());
        }
        return names;
    }

    /** The host's part: the display system creates the screen's video surface. */
    private static void createSurface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.videoSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Calling every registered callback plays the part of the display system creating the
            // surface, which the players wait for.
            callback.surfaceCreated(holder);
        }
        waitUntil(() -> true);
    }

    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    /** Two fingers moving apart from span to toSpan over the view. */
    private static void pinch(View view, float span, float toSpan) {
        // The second pointer gets id 1; the first keeps the default id 0.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The gesture starts with one pointer down; the arguments after the coordinates are meta
        // state, button state, x and y precision, device id, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, props, coords(coords, 200, span), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger's index, 1, is shifted into the action bits of POINTER_DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(coords, 200, span), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves widen the span linearly; from 100 to 300, step 5 gives 200.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 + i * 20, MotionEvent.ACTION_MOVE, 2, props,
                    coords(coords, 200, span + (toSpan - span) * i / 10), 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static MotionEvent.PointerCoords[] coords(MotionEvent.PointerCoords[] c, float center, float span) {
        // The same array is reused and the fingers are placed at center ± span/2 on y 150, so span
        // 100 puts them at x 150 and 250.
        c[0].x = center - span / 2;
        c[0].y = 150;
        c[1].x = center + span / 2;
        c[1].y = 150;
        return c;
    }

    /** The volume the app gave an AudioTrack (kept by the framework's PlayerBase). */
    private static float volume(Object track) throws Exception {
        // The volume is read by reflection from PlayerBase's mLeftVolume, which covers the left
        // channel only.
        Field left = Class.forName("android.media.PlayerBase").getDeclaredField("mLeftVolume");
        left.setAccessible(true);
        return left.getFloat(track);
    }

    /** The last pan/tilt/zoom the server got for a device and how many it got. */
    private static String ptz(long id) {
        JsonNode d = deviceState(id);
        // Spaces are stripped from the JSON array and the count is appended, giving strings such
        // as "[0.0,1.0,0.0] 5".
        return d.path("lastPtz").toString().replace(" ", "") + " " + d.path("ptzCommands").asInt();
    }
}
