/*
 * Robolectric tests of the motion detection screen. Each test opens the devices page so the device
 * store is filled, and for device 1 the snapshot cache too, then starts the screen with a device
 * from that store. Cells are driven by real touch events through drag and read back through
 * encodeGrid, which gives one character per cell of a 22-column grid of 396 cells, row by row, and
 * through cellColor. A save is checked in three places: the stub server's device state, the result
 * intent and the store.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.MotionDetectionConfigurationVO;
import com.welreto.smarthome.d.AppDeviceStore;
import com.welreto.smarthome.d.DeviceSettings;
import com.zigberg.smarthome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The motion detection screen, opened for a device the devices page put in the store. */
public class MotionDetectionTest extends AppTestBase {

    /**
     * The screen started by the last open call; open replaces it, so grid is looked up again after
     * each open.
     */
    private MotionDetectionConfigurationActivity_ screen;
    /**
     * The screen's cell grid, whose child index is row * 22 + column.
     */
    private GridView grid;

    @Before
    public void session() {
        // Runs before each test, so every open starts from a logged-in session.
        logIn();
    }

    @Test
    public void showsDeviceMaskOverSnapshotAndSavesThePaintedMask() throws Exception {
        open(1L);
        // The mask the stub server holds for device 1, read before any change so later checks can
        // compare against it.
        String demoGrid = deviceState(1).path("device").path("motionConfig").path("grid").asText();
        assertEquals("Motion detection", screen.getActionBar().getTitle());
        // 160 is the intrinsic width of the snapshot bitmap behind the cells; the next line checks
        // that it is a bitmap and not a plain colour.
        assertEquals(160, grid.getBackground().getIntrinsicWidth());
        assertTrue(grid.getBackground() instanceof BitmapDrawable);
        assertEquals(demoGrid, screen.encodeGrid());
        assertTrue(((CheckBox) screen.findViewById(R.id.enableCheckbox)).isChecked());
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.sensitivity_seekbar)).getProgress());
        // Cell 6 * 22 + 10 = 142 is row 6, column 10, which the test expects to be selected in the
        // server's mask.
        assertEquals(R.color.motionDetectionSelected, cellColor(6 * 22 + 10));

        // Paints row 0, columns 0 to 3, which are cells 0 to 3.
        drag(0, 0, 0, 3);
        ((CheckBox) screen.findViewById(R.id.enableCheckbox)).setChecked(false);
        ((SeekBar) screen.findViewById(R.id.sensitivity_seekbar)).setProgress(35);
        screen.findViewById(R.id.save).performClick();
        // The save completes asynchronously, and waiting for the screen to finish keeps the checks
        // below from reading the server state too early.
        waitUntil(() -> screen.isFinishing());

        // The stroke sets cells 0 to 3, so the expected mask is four 1s followed by the untouched
        // rest of the demo mask.
        String painted = "1111" + demoGrid.substring(4);
        JsonNode sent = deviceState(1).path("device").path("motionConfig");
        assertEquals(painted, sent.path("grid").asText());
        assertEquals(35, sent.path("sensitivity").asInt());
        assertFalse(sent.path("enabled").asBoolean());
        MotionDetectionConfigurationVO result = (MotionDetectionConfigurationVO) shadowOf(screen).getResultIntent()
                .getSerializableExtra("motionDetectionConfig");
        // 1 is the result code the screen sets after a successful save.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(painted, result.getGrid());
        assertEquals(painted, store(1L).getMotionConfig().getGrid());
        assertEquals("Motion detection settings saved", StartTest.visibleTexts(ShadowToast.getLatestToast().getView()).get(0));
    }

    @Test
    public void gridPaintingSelectAndClearAllHelpOverlayBackAndUp() {
        open(1L);
        screen.findViewById(R.id.clear_all_button).performClick();
        // Clear all leaves each of the 396 cells at '0'.
        assertEquals(zeros(396), screen.encodeGrid());
        screen.findViewById(R.id.select_all_button).performClick();
        // Removing the zeros still leaves 396 characters, so select all marks every cell.
        assertEquals(396, screen.encodeGrid().replace("0", "").length());
        assertEquals(R.color.motionDetectionSelected, cellColor(0));
        screen.findViewById(R.id.clear_all_button).performClick();
        assertEquals(R.color.motionDetectionUnselected, cellColor(0));

        // A stroke from a clear cell selects every cell it crosses; one from a selected cell clears.
        drag(2, 5, 2, 8);
        // Row 2, columns 5 to 8 are cells 49 to 52, which gives 49 zeros, four 1s, then 396 - 53 =
        // 343 zeros.
        assertEquals(zeros(49) + "1111" + zeros(343), screen.encodeGrid());
        assertEquals(R.color.motionDetectionSelected, cellColor(2 * 22 + 6));
        // This stroke starts on cell 50, which is already selected, so it clears cells 50 and 51
        // and leaves 49 and 52 set.
        drag(2, 6, 2, 7);
        assertEquals(zeros(49) + "1001" + zeros(343), screen.encodeGrid());
        // A vertical stroke down column 0 from row 3 to row 5 sets cells 66, 88 and 110, each 22
        // apart. The expected string puts 13 zeros after cell 52, 21 zeros between the new cells
        // and 285 after cell 110.
        drag(3, 0, 5, 0);
        assertEquals(zeros(49) + "1001" + zeros(13) + "1" + zeros(21) + "1" + zeros(21) + "1" + zeros(285), screen.encodeGrid());
        assertEquals(R.color.motionDetectionUnselected, cellColor(2 * 22 + 6));

        // The sensitivity block follows the device's sensitivity feature; the on/off box leaves it.
        View block = screen.findViewById(R.id.sensitivity_block);
        assertEquals(View.VISIBLE, block.getVisibility());
        ((CheckBox) screen.findViewById(R.id.enableCheckbox)).performClick();
        assertEquals(View.VISIBLE, block.getVisibility());

        View help = screen.findViewById(R.id.help_overlay);
        screen.findViewById(R.id.help_button).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        screen.findViewById(R.id.help_button).performClick();
        // With the help overlay open, the first back press only closes it; the second one finishes
        // the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // Opens a fresh screen, since the previous one is finishing; the action bar home item
        // finishes it as well.
        open(1L);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceWithoutMaskingOrSensitivityShowsDefaultsAndFailedSavesLeaveTheScreenUsable() throws Exception {
        // Device 2 has neither feature, so the grid, its select buttons and the sensitivity block
        // are hidden, and the controls show defaults: unchecked, with sensitivity 5.
        open(2L);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.grid_view_select_buttons).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sensitivity_block).getVisibility());
        assertFalse(((CheckBox) screen.findViewById(R.id.enableCheckbox)).isChecked());
        assertEquals(5, ((SeekBar) screen.findViewById(R.id.sensitivity_seekbar)).getProgress());

        // This save fails with a network present. The toast, the hidden spinner and the unchanged
        // store and server state show that nothing was stored.
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The motion detection settings could not be saved.",
                StartTest.visibleTexts(ShadowToast.getLatestToast().getView()).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(screen.isFinishing());
        assertNull(store(2L).getMotionConfig());
        assertTrue(deviceState(2).path("device").path("motionConfig").isMissingNode());

        // Without a network the network issue screen opens and the spinner goes.
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so the finally block can put it back even when an assertion
        // fails.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            screen.findViewById(R.id.save).performClick();
            waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            // The screen must start the network issue screen instead of finishing.
            assertEquals(NetworkIssueActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, screen.findViewById(R.id.progress_overlay).getVisibility());
            assertFalse(screen.isFinishing());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** The devices page fills the store and the snapshot cache; the camera screen opens this one with its device. */
    private void open(long id) {
        // Building the home activity loads the device list into the store. For device 1 the wait
        // also covers the snapshot, which becomes the grid's bitmap background.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        waitUntil(() -> store(id) != null && (id != 1L || DeviceSettings.getInstance(home).getSnapshot(id) != null));
        // The intent comes from the generated builder, with the store's device as the "device"
        // extra.
        screen = Robolectric.buildActivity(MotionDetectionConfigurationActivity_.class,
                MotionDetectionConfigurationActivity_.builder(home).extra("device", store(id)).get()).setup().get();
        // Runs posted work so the grid has its cells before it is read.
        ShadowLooper.idleMainLooper();
        grid = screen.findViewById(R.id.grid_view);
    }

    private static DeviceVO store(long id) {
        // Returns null until the devices page has put the device in the store, and open's wait
        // relies on that.
        return AppDeviceStore.getInstance(RuntimeEnvironment.getApplication()).findById(id);
    }

    /** A finger goes down on one cell, moves through the cells up to another and lifts there. */
    private void drag(int row, int col, int toRow, int toCol) {
        // The step count is the longer of the row and column distances, and at least 1 so a stroke
        // on a single cell never divides by zero; drag(2, 5, 2, 8) takes 3 steps.
        int steps = Math.max(1, Math.max(Math.abs(toRow - row), Math.abs(toCol - col)));
        // Sends steps + 2 events: DOWN at i = 0, MOVE from 1 to steps, and UP at steps + 1, where
        // k stays at steps so the finger lifts on the end cell. For drag(2, 5, 2, 8) that is DOWN
        // on 49, MOVE on 50, 51 and 52, and UP on 52.
        for (int i = 0; i <= steps + 1; i++) {
            int k = Math.min(i, steps);
            // Row and column are interpolated with integer division, so each event lands on a
            // whole cell; the event goes to that cell's centre in the grid's coordinates.
            View cell = grid.getChildAt((row + (toRow - row) * k / steps) * 22 + col + (toCol - col) * k / steps);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time i keeps the events in order, and all of them share down time 0.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cell.getLeft() + cell.getRight()) / 2f,
                    (cell.getTop() + cell.getBottom()) / 2f, 0));
        }
        // Lets the grid apply the stroke before callers read encodeGrid.
        ShadowLooper.idleMainLooper();
    }

    private int cellColor(int index) {
        // Runs pending work first so the cell's background reflects the last change.
        ShadowLooper.idleMainLooper();
        int color = ((ColorDrawable) grid.getChildAt(index).getBackground()).getColor();
        // Maps the background colour back to its resource id so assertions compare ids; any other
        // colour gives 0.
        return color == screen.getColor(R.color.motionDetectionSelected) ? R.color.motionDetectionSelected
                : color == screen.getColor(R.color.motionDetectionUnselected) ? R.color.motionDetectionUnselected : 0;
    }

    private static String zeros(int n) {
        // A new char array holds n '\0' characters, and each one is replaced by '0'; zeros(0) is
        // empty.
        return new String(new char[n]).replace('\0', '0');
    }
}
