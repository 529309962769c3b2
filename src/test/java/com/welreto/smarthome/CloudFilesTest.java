/*
 * Exercises the cloud-files page of HomeActivity_ and the CloudFileActivity_ player against an
 * ApiServer that is restarted with demo data before every test. openCloudPage logs in, builds the
 * home activity and opens the page; openPlayer then taps a row and builds the player from the
 * intent that the tap queued. Requests run on real threads, so results are awaited with waitUntil.
 * Server changes are either made directly with the app's REST client or read back from the state
 * endpoint.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.service.interfaces.CloudRestService_;
import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.stub.server.ApiServer;
import com.zigberg.smarthome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Scanner;

/** Cloud files: the list page, the player, delete and open outside, against the server stand-in. */
public class CloudFilesTest extends AppTestBase {

    /**
     * Built by openCloudPage; list, rowName and thumbnailWidth read its views, so they need that
     * call to have run first.
     */
    private ActivityController<HomeActivity_> home;
    /**
     * Kept by openPlayer so that a test can hand the home activity a result for that same request.
     */
    private Intent playerIntent;

    /** Every test here deletes files, so each starts from the demo data. */
    @Before
    public void freshServer() throws Exception {
        // JUnit runs the base class's @Before first, so the singletons are already cleared here.
        // Port 0 picks a free port, and api.url is set again because the new base URL can differ.
        server.stop();
        server = ApiServer.start(0, ApiServer.DEMO_DATA);
        System.setProperty("api.url", server.baseUrl());
    }

    @Test
    public void pageListsFilesWithThumbnailsAndTapOpensPlayer() {
        openCloudPage();
        assertEquals(3, list().getChildCount());
        assertEquals("Front door camera - motion", rowName(0));
        assertEquals("Garage camera - manual", rowName(2));
        // The thumbnails come from the stand-in as 160x90 images.
        waitUntil(() -> thumbnailWidth(0) == 160 && thumbnailWidth(1) == 160 && thumbnailWidth(2) == 160);

        // Position 1 must start the player with that row's file, id 201, as the cloudFile extra.
        list().performItemClick(list().getChildAt(1), 1, 1);
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CloudFileActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(Long.valueOf(201), ((CloudFileVO) started.getSerializableExtra("cloudFile")).getId());
    }

    @Test
    public void pullReloadsAndShowsEmptyText() throws Exception {
        openCloudPage();
        // The files are removed on the server only, so the rows stay and the empty text stays
        // hidden until a reload.
        for (long id : new long[] {200, 201, 202}) deleteOnServer(id);
        View empty = home.get().findViewById(R.id.no_cloud_files);
        assertEquals(View.GONE, empty.getVisibility());

        // pull drags from y 10 to y 400. After the reload the empty text shows, no rows remain and
        // the refresh indicator has stopped.
        pull(home.get().findViewById(R.id.cloud_files_swipe_refresh));
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list().getChildCount());
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) home.get().findViewById(R.id.cloud_files_swipe_refresh)).isRefreshing());
    }

    @Test
    public void playerPlaysSeeksAndHidesHeaderInLandscape() {
        ActivityController<CloudFileActivity_> player = openPlayer(0);
        // The surface is reported ready before the test waits on playback, as every playback check
        // here does.
        surfaceCreated(player.get());
        TextView position = player.get().findViewById(R.id.positionText);
        TextView duration = player.get().findViewById(R.id.durationText);
        waitUntil(() -> "00:30".equals(duration.getText().toString()));
        assertTrue(player.get().playbackStarted);
        // the layout keeps the size the player reports (the stand-in's renderer gives 640x360)
        assertArrayEquals(new int[] {640, 360}, player.get().videoSize);

        SeekBar seekBar = player.get().findViewById(R.id.videoProgressBar);
        // Calls the listener as a user drag (fromUser true). The text compare accepts any later
        // time, because zero-padded "mm:ss" strings sort like the times: "00:16" is above "00:15".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        waitUntil(() -> position.getText().toString().compareTo("00:15") >= 0 && seekBar.getProgress() >= 500);

        assertEquals(View.VISIBLE, player.get().findViewById(R.id.device_elements_below_video).getVisibility());
        // The qualifier alone does not reach the activity; configurationChange delivers it.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        assertEquals(View.GONE, player.get().findViewById(R.id.device_elements_below_video).getVisibility());
    }

    @Test
    public void deleteFromMenuRemovesFileAndClosesPlayer() throws Exception {
        ActivityController<CloudFileActivity_> player = openPlayer(0);
        // The menu item opens a confirmation dialog, and only its positive button starts the
        // delete.
        shadowOf(player.get()).clickMenuItem(R.id.menu_item_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> player.get().isFinishing());
        // stateOf reads the remaining file count straight from the raw state JSON.
        assertEquals(2, stateOf("\"cloudFiles\":(\\d+)"));
        assertEquals("Recording deleted", toastText());

        // Even a canceled result for the player's request makes the page reload, leaving two rows.
        shadowOf(home.get()).receiveResult(playerIntent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> list().getChildCount() == 2);
        assertEquals("Front door camera - doorbell", rowName(0));
    }

    @Test
    public void downloadOpensFileUrlOutside() {
        ActivityController<CloudFileActivity_> player = openPlayer(2);
        surfaceCreated(player.get());
        player.get().findViewById(R.id.download_button).performClick();
        Intent view = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Row 2 is file 202; its URL on the current server is the data of the ACTION_VIEW intent.
        assertEquals(server.baseUrl() + "/files/videos/202.mp4", view.getDataString());
    }

    @Test
    public void deleteFailureHidesProgressAgainAndShowsAnError() throws Exception {
        ActivityController<CloudFileActivity_> player = openPlayer(0);
        // Removing file 200 first makes the player's own delete of it fail.
        deleteOnServer(200);
        shadowOf(player.get()).clickMenuItem(R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View overlay = player.get().findViewById(R.id.progress_overlay);
        // Runs the work the click posted to the main looper before the wait begins polling.
        ShadowLooper.idleMainLooper();
        waitUntil(() -> overlay.getVisibility() == View.GONE && toastText() != null);
        assertEquals("Something went wrong. Please try again.", toastText());
        assertFalse(player.get().isFinishing());
    }

    @Test
    public void fileWithoutSizePlays() {
        openCloudPage();
        list().performItemClick(list().getChildAt(2), 2, 2);
        CloudFileVO file = (CloudFileVO) shadowOf(home.get()).getNextStartedActivity().getSerializableExtra("cloudFile");
        // Zeroing the size on the extra, then passing it in a new intent, builds a player for a
        // file with no width or height.
        file.getVideoDetails().setWidth(0);
        file.getVideoDetails().setHeight(0);
        CloudFileActivity_ player = Robolectric.buildActivity(CloudFileActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity_.class).putExtra("cloudFile", file)).setup().get();
        surfaceCreated(player);
        waitUntil(() -> player.playbackStarted);
    }

    private void openCloudPage() {
        logIn();
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.left_menu_cloud).getVisibility());
        home.get().findViewById(R.id.left_menu_cloud).performClick();
        ShadowLooper.idleMainLooper();
        // list() can be null before the page's views exist, so the wait checks for that before
        // counting rows.
        waitUntil(() -> list() != null && list().getChildCount() > 0);
    }

    /** Opens the page, taps a row and starts the player with the intent the tap made. */
    private ActivityController<CloudFileActivity_> openPlayer(int row) {
        openCloudPage();
        // getNextStartedActivity takes the intent off the queue, so a later check sees only newer
        // starts.
        list().performItemClick(list().getChildAt(row), row, row);
        playerIntent = shadowOf(home.get()).getNextStartedActivity();
        return Robolectric.buildActivity(CloudFileActivity_.class, playerIntent).setup();
    }

    /** The surface is the host's part: it reports that it is ready. */
    private static void surfaceCreated(CloudFileActivity_ player) {
        SurfaceView surface = player.findViewById(R.id.videoSurface);
        // Robolectric's SurfaceView has a fake holder, and nothing calls its callbacks, so the
        // test calls surfaceCreated on each one registered.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    private ListView list() {
        return home.get().findViewById(R.id.cloud_files_list);
    }

    private String rowName(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.cloud_files_list_item_name)).getText().toString();
    }

    private int thumbnailWidth(int row) {
        ImageView image = list().getChildAt(row).findViewById(R.id.device_list_item_image);
        // Anything other than a BitmapDrawable, including no drawable, gives -1, which never
        // equals a real width.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static void deleteOnServer(long id) {
        DeleteFileRequestVO request = new DeleteFileRequestVO();
        request.setId(id);
        // Needs a logged-in session for the headers. The app learns of the change only on a
        // reload.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        new CloudRestService_(RuntimeEnvironment.getApplication()).deleteFile(request);
    }

    private static int stateOf(String regex) throws Exception {
        // The "\\A" delimiter matches only the start of input, so next() returns the whole body.
        try (Scanner s = new Scanner(new URL(server.baseUrl() + "/stub/state").openStream())) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(s.useDelimiter("\\A").next());
            // The first match wins: for a body holding "cloudFiles":2, group 1 is "2", and the
            // method returns 2. No match fails the test.
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }
}
