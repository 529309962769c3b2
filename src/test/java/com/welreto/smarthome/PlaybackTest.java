/*
 * Robolectric tests of recorded-video playback against the stub API server. addDecoder registers a
 * fake H.264 decoder and an audio listener that count frames and sound writes. open starts the
 * playback screen and creates its video surface by hand. The tests then poll those counters and
 * the server's playback state through waitUntil, and compare the fragment's centre time with
 * expected times through near, in minutes. controller holds the open screen and is paused after
 * each test; a test that opens another screen pauses the previous one itself.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welreto.server.api.mobile.device.message.GetDevicesRequestVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestService_;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.device.DevicePlaybackFragment;
import com.welreto.smarthome.device.playback.HourLabelView;
import com.welreto.stub.server.ApiServer;
import com.zigberg.smarthome.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Playback of a camera's recordings: timeline, stream, following the played time, seeking, errors. */
public class PlaybackTest extends AppTestBase {

    /**
     * Milliseconds in a minute, which turns the minute tolerances of near and offsets such as 30 *
     * MIN into epoch milliseconds.
     */
    static final long MIN = 60000L;
    /**
     * Count of buffers the fake decoder processed; tests wait on it to know that video is playing.
     */
    final AtomicInteger frames = new AtomicInteger();
    /**
     * Count of audio data writes, which shows that sound is playing.
     */
    final AtomicInteger sounds = new AtomicInteger();
    /**
     * How many decoder configurations still throw; each configure call takes one off.
     */
    final AtomicInteger failures = new AtomicInteger();
    /**
     * The playback screen last started by open; it is null until one is opened.
     */
    ActivityController<DevicePlaybackWrapperActivity_> controller;

    @After
    public void pauseScreen() {
        // Pauses the screen after each test so its playback stops, and is skipped when no screen
        // was opened.
        if (controller != null) controller.pause();
    }

    @Test
    public void cameraMenuOpensPlaybackThatPlaysFollowsTheTimeAndSeeksByScrolling() throws Exception {
        // Registers the decoder and audio listener before anything opens the playback screen.
        addDecoder();
        AppSession session = logIn();
        DeviceWrapperActivity_ cameraScreen = Robolectric.buildActivity(DeviceWrapperActivity_.class,
                new Intent().putExtra("device", device(session, 1L))).setup().get();
        Menu menu = shadowOf(cameraScreen).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_item_playback).isVisible());
        cameraScreen.onOptionsItemSelected(menu.findItem(R.id.menu_item_playback));
        // Selecting the item starts the playback activity, and open builds it from that started
        // intent.
        DevicePlaybackFragment fragment = open(shadowOf(cameraScreen).getNextStartedActivity());

        // video and sound of the last recording (30 min ago) play, and the timeline follows its time
        waitUntil(() -> frames.get() > 5 && sounds.get() > 5);
        // Waits until the timeline's centre is within a minute of the time the server reports for
        // the newest playback.
        waitUntil(() -> near(fragment.getCenterTime().getTime(), playback().path("time").asLong(), 1));
        // 30 * MIN is the age of the last recording, allowed 10 minutes either way.
        assertTrue(near(fragment.getCenterTime().getTime(), System.currentTimeMillis() - 30 * MIN, 10));
        TextView label = controller.get().findViewById(R.id.selectedDateLabel);
        assertTrue(label.getText().toString().startsWith(
                android.text.format.DateFormat.getDateFormat(controller.get()).format(fragment.getCenterTime())));

        // the user drags the timeline one hour back; after the pause it seeks there and plays on
        RecyclerView timeline = controller.get().findViewById(R.id.devicePlaybackTimeline);
        // 100 dp to the right, about one hour back.
        long target = drag(timeline, 100);
        // No seek yet, because the seek waits for the drag to settle.
        assertEquals(0, playback().path("seeks").asInt());
        // Moving the main looper clock on by 300 ms lets the delayed seek run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> playback().path("seeks").asInt() == 1);
        // The server's playback time must land within 2 minutes of the centre time shown after the
        // drag.
        assertTrue(near(playback().path("time").asLong(), target, 2));
        int seen = frames.get();
        // Video keeps coming after the seek, and the centre stays at the target.
        waitUntil(() -> frames.get() > seen + 5 && near(fragment.getCenterTime().getTime(), target, 2));
    }

    @Test
    public void timelineRules() throws Exception {
        addDecoder();
        DevicePlaybackFragment fragment = open(new Intent().putExtra("device", device(logIn(), 1L)));
        waitUntil(() -> frames.get() > 5);
        waitUntil(() -> near(fragment.getCenterTime().getTime(), playback().path("time").asLong(), 1));
        // The adapter has 9 * 24 + 1 = 217 items: nine days of hourly cells plus one.
        RecyclerView timeline = controller.get().findViewById(R.id.devicePlaybackTimeline);

        // one cell per hour over seven days, padded by a day at each end
        assertEquals(9 * 24 + 1, timeline.getAdapter().getItemCount());
        // the hour being played has recorded spans over its six tick lines; nine days ago has none
        HourLabelView centre = (HourLabelView) timeline.findChildViewUnder(timeline.getWidth() / 2f, 10);
        // The cell under the middle of the timeline at y 10 holds the hour being played. Its first
        // child's background has one layer per tick line plus one per recorded span.
        LayerDrawable layers = (LayerDrawable) centre.getChildAt(0).getBackground();
        assertTrue(layers.getNumberOfLayers() > 6);
        assertEquals(controller.get().getResources().getColor(R.color.timelineRecordedFileBackground),
                ((GradientDrawable) layers.getDrawable(0)).getColor().getDefaultColor());
        // Position 0 is far off screen, so a holder is created and bound by hand; exactly 6 layers
        // means tick lines only, with no recorded span.
        RecyclerView.ViewHolder first = timeline.getAdapter().onCreateViewHolder(timeline, 0);
        timeline.getAdapter().onBindViewHolder(first, 0);
        assertEquals(6, ((LayerDrawable) ((HourLabelView) first.itemView).getChildAt(0).getBackground()).getNumberOfLayers());

        // while the finger is down, time markers do not move the timeline
        long downAt = SystemClock.uptimeMillis();
        // A down at x 100 and a move to 150 put the finger on the timeline and hold it there, with
        // no UP until the check is done.
        timeline.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt, MotionEvent.ACTION_DOWN, 100, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt, MotionEvent.ACTION_MOVE, 150, 10, 0));
        int seen = frames.get();
        waitUntil(() -> frames.get() > seen + 25);
        // The offset is read after the first 25 frames so any scroll from the move has ended; 25
        // more frames of playback must not change it.
        int offset = timeline.computeHorizontalScrollOffset();
        int later = frames.get();
        waitUntil(() -> frames.get() > later + 25);
        assertEquals(offset, timeline.computeHorizontalScrollOffset());
        // Lifting the finger ends the hold before the button check.
        timeline.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt, MotionEvent.ACTION_UP, 150, 10, 0));

        // the speed-up button scrolls to three hours ago without seeking
        controller.get().findViewById(R.id.playbackSpeedUpButton).performClick();
        // Runs the scroll that the button starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(near(fragment.getCenterTime().getTime(), System.currentTimeMillis() - 180 * MIN, 2));
        // 300 ms later there is still no seek, unlike after a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, playback().path("seeks").asInt());
    }

    @Test
    public void errorViewRetriesAndNoRecordingsShowTheEmptyView() throws Exception {
        // the decoder fails to start once: the error view shows, and tapping it loads and plays
        failures.set(1);
        // failures is 1 before registration, so the first configure throws; the one after the
        // retry succeeds.
        addDecoder();
        open(new Intent().putExtra("device", device(logIn(), 1L)));
        View error = controller.get().findViewById(R.id.errorIndicator);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The loading spinner is hidden while the error view shows.
        assertEquals(View.GONE, controller.get().findViewById(R.id.videoLoadingProgressBar).getVisibility());
        // Tapping the error view reloads, and the new configure passes because failures is now at
        // most 0.
        error.performClick();
        waitUntil(() -> frames.get() > 5 && error.getVisibility() == View.GONE);
        // Paused here because open replaces controller, and the after-test pause only reaches the
        // last screen.
        controller.pause();

        // the server refuses the recordings of a camera without playback: the error view shows
        open(new Intent().putExtra("device", device(logIn(), 2L)));
        View refused = controller.get().findViewById(R.id.errorIndicator);
        waitUntil(() -> refused.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.videoLoadingProgressBar).getVisibility());
        controller.pause();

        // a camera with no recordings shows the empty view and asks for no stream
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(ApiServer.DEMO_DATA.toFile());
        // Device 1 loses its recording intervals, so the changed data has nothing for it to play.
        for (JsonNode d : data.get("devices")) if (d.path("id").asLong() == 1) ((ObjectNode) d).remove("intervalsMinutesAgo");
        File file = File.createTempFile("demo", ".json");
        new ObjectMapper().writeValue(file, data);
        // A second stub server serves the changed data, and api.url points the app at it until the
        // finally block.
        ApiServer empty = ApiServer.start(0, file.toPath());
        System.setProperty("api.url", empty.baseUrl());
        try {
            open(new Intent().putExtra("device", device(logIn(), 1L)));
            View emptyView = controller.get().findViewById(R.id.noFilesToPlayback);
            waitUntil(() -> emptyView.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, controller.get().findViewById(R.id.videoLoadingProgressBar).getVisibility());
            // The empty server's state lists no playback sessions, so no stream was asked for.
            assertEquals(0, new ObjectMapper().readTree(new URL(empty.baseUrl() + "/stub/state")).path("playbacks").size());

            // dragging the empty timeline seeks in no playback: the error view shows and loading ends
            drag(controller.get().findViewById(R.id.devicePlaybackTimeline), -100);
            // After the settle delay, the seek runs against a device with no recordings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View seekError = controller.get().findViewById(R.id.errorIndicator);
            waitUntil(() -> seekError.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, controller.get().findViewById(R.id.videoLoadingProgressBar).getVisibility());
        } finally {
            empty.stop();
            // Points the app back at the shared stub server and removes the temp file, even when a
            // check fails.
            System.setProperty("api.url", server.baseUrl());
            Files.delete(file.toPath());
        }
    }

    /** The host's part: an H.264 decoder and a sound output, counting what they are given. */
    void addDecoder() {
        // Both buffers are 64 * 1024 bytes. process only counts each call as a frame, so nothing
        // is decoded.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        frames.incrementAndGet();
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // getAndDecrement returns the old value: at 1 the first configure throws
                        // and leaves 0, and later calls see 0 or less and pass.
                        if (failures.getAndDecrement() > 0) throw new IllegalStateException("codec failed");
                    }
                }));
        // Counts every audio data write from any audio track.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.incrementAndGet());
    }

    /** Starts the playback screen and creates its surface, as the window system does. */
    DevicePlaybackFragment open(Intent intent) {
        // Points the intent at the playback wrapper activity, whatever it targeted before.
        intent.setClass(RuntimeEnvironment.getApplication(), DevicePlaybackWrapperActivity_.class);
        assertEquals(DevicePlaybackWrapperActivity_.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(DevicePlaybackWrapperActivity_.class, intent).setup();
        SurfaceHolder holder = ((SurfaceView) controller.get().findViewById(R.id.videoSurface)).getHolder();
        // Calls surfaceCreated on each registered callback with the view's holder. The loop walks
        // a copy of the list, so a callback that changes the registrations does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) controller.get()
                .findViewById(R.id.videoSurface)).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The playback fragment sits in the activity's container.
        return (DevicePlaybackFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Drags the timeline by dp to the right (back in time); returns the centre time it shows then. */
    long drag(RecyclerView timeline, int dp) {
        // Converts dp to pixels with the display density, so 100 dp spans more pixels on denser
        // screens.
        float px = dp * timeline.getResources().getDisplayMetrics().density;
        long at = SystemClock.uptimeMillis();
        // The finger goes down at x 50 and moves to 80 before the move of px, so that move happens
        // with the drag already under way; all events share one time stamp.
        timeline.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_MOVE, 80, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_MOVE, 80 + px, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, 80 + px, 10, 0));
        DevicePlaybackFragment fragment = (DevicePlaybackFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Returns the centre time right after lifting, before any delayed seek runs.
        return fragment.getCenterTime().getTime();
    }

    static boolean near(long time, long expected, int minutes) {
        // The check is inclusive: with minutes 2, times up to 120000 ms apart count as near.
        return Math.abs(time - expected) <= minutes * MIN;
    }

    static JsonNode playback() {
        try {
            JsonNode last = null;   // the newest playback session
            for (JsonNode p : serverState().path("playbacks")) {
                // Keeps the entry with the highest identifier; on equal identifiers, the first one
                // seen stays.
                if (last == null || p.path("identifier").asInt() > last.path("identifier").asInt()) last = p;
            }
            // Null when the server lists no playbacks.
            return last;
        } catch (Exception e) {
            // Checked exceptions from reading the server state become an AssertionError, so
            // callers need not handle them.
            throw new AssertionError(e);
        }
    }

    static DeviceVO device(AppSession session, long id) {
        GetDevicesRequestVO request = new GetDevicesRequestVO();
        // The request carries the session's headers, as the app's own calls do.
        session.applyRequestHeaders(request);
        // Asks the REST service for the device list directly and returns the device whose id
        // matches.
        for (DeviceVO d : new DeviceRestService_(RuntimeEnvironment.getApplication()).getDevices(request).getDevices()) {
            if (d.getId() == id) return d;
        }
        throw new AssertionError("no device " + id);
    }
}
