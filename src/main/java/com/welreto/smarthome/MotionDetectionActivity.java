/*
 * Screen for editing a device's motion detection settings: an on/off switch, a sensitivity level
 * and an 18 by 22 mask of cells drawn over the device's latest snapshot. bindDevice loads the
 * device from the store and shows only the controls its features allow. It then decodes the stored
 * grid into the cell array and installs an adapter and a touch listener that paint cells. The
 * cells array is the shared state: the adapter draws it, the touch listener and the select and
 * clear actions change it, and encodeGrid turns it into the string that saveMotionConfig sends
 * and, on success, writes into the stored device and the activity result.
 */
package com.welreto.smarthome;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welreto.server.api.mobile.device.message.SetMotionDetectionRequestVO;
import com.welreto.server.api.mobile.device.message.SetMotionDetectionResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceFeature;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.MotionDetectionConfigurationVO;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.d.DeviceStore;
import com.welreto.smarthome.d.SnapshotCache;
import com.zigberg.smarthome.R;

public class MotionDetectionActivity extends AppCompatActivity
{
    GridView gridView;
    View maskToggle;
    ViewGroup overlayPanel;
    SeekBar sensitivityBar;
    View sensitivityContainer;
    CheckBox enabledCheckBox;
    DeviceStore deviceStore;
    VisibilityToggle loadingIndicator;
    DeviceRestServiceWrapper deviceService;
    SnapshotCache deviceImageCache;
    ToastHelper messageNotifier;
    private DeviceVO device;

    private final static int rows = 18;
    private final static int cols = 22;

    /**
     * Cells are stored row by row: the cell at row r, column c is at index r * cols + c, giving
     * 396 entries; loadGrid, encodeGrid and the touch handler all rely on this order.
     */
    private final GridCell[] cells = new GridCell[rows * cols];

    /**
     * Fills every slot so the adapter, touch handler and loadGrid never meet a null cell.
     */
    public MotionDetectionActivity()
    {
        for (int i = 0; i < cells.length; i++)
            cells[i] = new GridCell();
    }

    /**
     * Sets cell i from character i, with '1' meaning selected and any other character cleared,
     * e.g. "0110" selects cells 1 and 2. It expects at most 396 characters, and a shorter string
     * leaves the later cells as they were.
     */
    public void loadGrid(String encoded)
    {
        char[] charArray = encoded.toCharArray();
        int idx = 0;
        for (char ch : charArray)
        {
            cells[idx].selected = ch == '1';
            idx++;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the overlay panel when it is open, and only leaves the screen when the
        // panel is already hidden.
        if (overlayPanel.getVisibility() == View.VISIBLE)
            overlayPanel.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    public void onSaveClick()
    {
        loadingIndicator.show();
        saveMotionConfig();
    }

    public void bindDevice()
    {
        getSupportActionBar().setTitle(R.string.motion_detection_config_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent copy only supplies the id; the device is then looked up in the store, so the
        // screen shows the stored configuration and features.
        device = (DeviceVO) getIntent().getSerializableExtra("device");

        device = deviceStore.findById(device.getId());
        gridView.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.MOTION_DETECTION_MASKING)
                ? View.VISIBLE : View.GONE);
        maskToggle.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.MOTION_DETECTION_MASKING)
                ? View.VISIBLE : View.GONE);
        sensitivityContainer.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.MOTION_DETECTION_SENSITIVITY)
                ? View.VISIBLE : View.GONE);
        // These defaults (disabled, sensitivity 5) stay only when the device has no configuration
        // or no grid.
        enabledCheckBox.setChecked(false);
        sensitivityBar.setProgress(5);

        if (device.getMotionConfig() != null && device.getMotionConfig().getGrid() != null)
        {
            loadGrid(device.getMotionConfig().getGrid());
            enabledCheckBox.setChecked(device.getMotionConfig().getEnabled());
            sensitivityBar.setProgress(device.getMotionConfig().getSensitivity());
            // Redraws the visible cells, since their colours come from the cells just loaded.
            gridView.invalidateViews();
        }

        // A cached snapshot becomes the grid background; without one the grid keeps the background
        // it already has, whose size is read next.
        byte[] snapshot = deviceImageCache.getSnapshot(device.getId());
        if (snapshot != null) {
            gridView.setBackground(new BitmapDrawable(getResources(),
                    BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length)));
        }

        int gridTargetW = gridView.getBackground().getIntrinsicWidth();
        int gridTargetH = gridView.getBackground().getIntrinsicHeight();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int mScreenWidth = size.x;
        int mScreenHeight = size.y;

        // grid height scaled to the screen width, keeping the background's aspect ratio
        float scaledGridH = ((float) mScreenWidth * 1.0f / (float) gridTargetW) * (float) gridTargetH;

        Log.i("WelreTo","gridW: " + gridView.getMeasuredWidth());
        Log.i("WelreTo","gridW: " + gridView.getWidth());
        Log.i("WelreTo", "gridTargetH: " + scaledGridH);

        // Each cell row gets an equal share of the scaled height. Example: a 1080 px wide screen
        // and a 640 by 480 background give 1080 / 640 * 480 = 810, so cells are 810 / 18 = 45 px
        // tall.
        final int cellSize = Math.round(scaledGridH / (float) rows);
        gridView.setAdapter(
                new BaseAdapter()
                {
                    public GridCell getCell(int position)
                    {
                        return cells[position];
                    }

                    @Override
                    public int getCount()
                    {
                        return cells.length;
                    }

                    @Override
                    public Object getItem(int position)
                    {
                        return getCell(position);
                    }

                    @Override
                    public long getItemId(int position)
                    {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View view, ViewGroup viewGroup)
                    {
                        // Reuses the recycled view when one is given; a new cell gets the full
                        // column width and the computed height, and either way its colour is set
                        // from the cell's current state.
                        LinearLayout cellView = (LinearLayout) view;
                        if (view == null)
                        {
                            cellView = new LinearLayout(MotionDetectionActivity.this);
                            cellView.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, cellSize));
                        }
                        if (getCell(position).selected)
                        {
                            cellView.setBackgroundResource(R.color.motionDetectionSelected);
                        } else
                        {
                            cellView.setBackgroundResource(R.color.motionDetectionUnselected);
                        }
                        return cellView;
                    }
                }
        );

        gridView.setOnTouchListener(
                new View.OnTouchListener()
                {
                    // Set on each ACTION_DOWN to the opposite of the touched cell, so one drag
                    // either paints or erases: starting on a selected cell clears every cell the
                    // finger passes over.
                    private boolean paintSelected = true;
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Maps the touch to a cell from the view's measured size. Example: a 440
                        // by 360 px view gives 20 by 20 px cells, so a touch at (65, 41) is column
                        // 3, row 2, index 2 * 22 + 3 = 47.
                        float cellW = v.getMeasuredWidth() / (float) cols;
                        float cellH = v.getMeasuredHeight() / (float) rows;

                        int col = (int) Math.round(Math.floor(event.getX() / cellW));
                        int row = (int) Math.round(Math.floor(event.getY() / cellH));

                        // Clamping keeps touches on or past the edges, including drags that leave
                        // the view, inside the grid.
                        if (col >= cols)
                            col = cols - 1;
                        if (row >= rows)
                            row = rows - 1;
                        if (col < 0)
                            col = 0;
                        if (row < 0)
                            row = 0;

                        GridCell gridCell = ((GridCell) gridView.getAdapter().getItem(row * cols + col));

                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            paintSelected = !gridCell.selected;

                        // Returns true only when a cell changes. A down event always changes its
                        // cell, because paintSelected was just set to the opposite of that cell,
                        // so the view consumes the gesture and receives its later events.
                        if (gridCell.selected != paintSelected)
                        {
                            gridCell.selected = paintSelected;
                            gridView.invalidateViews();
                            return true;
                        } else return false;
                    }
                }
        );
    }

    /**
     * Selecting and clearing change every cell at once and redraw the grid; neither saves
     * anything.
     */
    public void selectAllCells()
    {
        for (GridCell cell : cells)
            cell.selected = true;
        gridView.invalidateViews();
    }

    public void clearAllCells()
    {
        for (GridCell cell : cells)
            cell.selected = false;
        gridView.invalidateViews();
    }

    public void showOverlay()
    {
        overlayPanel.setVisibility(View.VISIBLE);
    }

    public void hideOverlay()
    {
        overlayPanel.setVisibility(View.GONE);
    }

    public void closeActivity()
    {
        finish();
    }

    /**
     * Builds one character per cell in array order, '1' for selected and '0' otherwise, giving a
     * 396-character string that loadGrid reads back the same way.
     */
    public String encodeGrid()
    {
        StringBuilder encoded = new StringBuilder();

        for (GridCell cell : cells)
            encoded.append(cell.selected ? "1" : "0");

        return encoded.toString();
    }

    /**
     * Sends the current switch state, sensitivity and encoded grid for this device; onSaveClick
     * shows the spinner before calling this.
     */
    public void saveMotionConfig()
    {
        final String grid = encodeGrid();
        // The same config object is sent, written into the stored device and returned in the
        // result, so all three hold the values read when the request was built.
        final MotionDetectionConfigurationVO config = new MotionDetectionConfigurationVO();
        deviceService.setMotionDetection(
                new SetMotionDetectionRequestVO()
                {{
                        setId(device.getId());
                        setConfig(config);
                        config.setEnabled(enabledCheckBox.isChecked());
                        config.setSensitivity(sensitivityBar.getProgress());
                        config.setGrid(grid);
                    }},
                new DeviceRestServiceWrapper.SetMotionDetectionCallback()
                {
                    @Override
                    public void onError(final ServiceException exception)
                    {
                        // An error hides the spinner and shows a message but keeps the screen open
                        // for another try.
                        runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        loadingIndicator.hide();
                                        messageNotifier.showError(getString(R.string.motion_detection_config_save_error));
                                    }
                                }
                        );
                    }

                    @Override
                    public void onSuccess(final SetMotionDetectionResponseVO response)
                    {
                        runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        messageNotifier.showInfo(getString(R.string.motion_detection_config_save_success));
                                        // On success the store's device gets the new
                                        // configuration, and the caller receives it under the
                                        // extra motionDetectionConfig with result code 1 before
                                        // the screen closes.
                                        deviceStore.findById(device.getId()).setMotionConfig(config);
                                        setResult(1, new Intent().putExtra("motionDetectionConfig", config));
                                        finish();
                                    }
                                }
                        );
                    }

                    @Override
                    public void rollback()
                    {
                        // No network: the spinner goes, so the screen is usable again.
                        loadingIndicator.hide();
                    }
                }
        );
    }

    /**
     * Holds one mutable flag per mask cell; the adapter hands out these same objects as its items.
     */
    public class GridCell
    {
        public boolean selected = false;
    }
}
