/*
 * Edits a cached room's name, icon and device list, sends the changes to the room service, and
 * refreshes the room cache before closing. setupViews must run first. It fills the views from the
 * room found by the "roomId" intent extra and builds editedRoom, a working copy of the device list
 * that the list adapter and touch helper work on. The icon grid and device list share one area,
 * and toggleView, showIconGrid and showDeviceList switch between them. validateAndSave gates
 * saveRoom, which reads the name field, the selected icon and editedRoom.
 */
package com.welreto.smarthome;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.EditRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditRoomResponseVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.DividerDecoration;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.roomdevices2.DeviceTouchCallback;
import com.welreto.smarthome.roomdevices2.RoomDevicesAdapter;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.welreto.smarthome.roomicon.RoomIcon;
import com.welreto.smarthome.roomicon.RoomIconAdapter;
import com.welreto.smarthome.common.SessionState;
import com.zigberg.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class RoomEditActivity extends AppCompatActivity {

    ImageView iconPreview;
    EditText nameInput;
    RecyclerView iconGrid;
    RecyclerView deviceList;

    SessionState session;
    ToastHelper messenger;
    /**
     * Source of the room being edited. getRoom looks the room up here on every call, and saveRoom
     * reloads the cache after a successful edit.
     */
    RoomsRepository roomCache;
    RoomRestServiceWrapper roomService;
    DeviceRestServiceWrapper deviceService;
    RoomIconAdapter iconAdapter;
    VisibilityToggle progress;

    /**
     * A fresh RoomVO that carries only the device list under edit; the id and name sent on save
     * come from getRoom and the input field instead.
     */
    private RoomVO editedRoom = null;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public RoomVO getRoom() {
        // A missing "roomId" extra falls back to 0. Every caller uses the result without a null
        // check, so the room must be in the cache whenever they run.
        return roomCache.findRoomById(getIntent().getLongExtra("roomId", 0));
    }

    public void onCancel() {
        finish();
    }

    public void toggleView() {
        // The icon grid's visibility is the only state: if the grid is visible the device list is
        // shown, otherwise the grid is.
        if(iconGrid.getVisibility() == View.VISIBLE)
            showDeviceList();
        else
            showIconGrid();
    }

    public void setupViews() {
        getSupportActionBar().setTitle(R.string.room_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The room's image code is looked up twice, once for the preview drawable and once to
        // preselect the grid entry, so both start on the same icon.
        iconPreview.setImageResource(RoomIconAdapter.findByLabel(getRoom().getImageCode()).getIconRes());
        nameInput.setText(getRoom().getName());
        iconAdapter.setSelectedIcon(RoomIconAdapter.findByLabel(getRoom().getImageCode()));

        // Work on a copy of the device list so the cached room stays untouched until saved
        editedRoom = new RoomVO();
        editedRoom.setDevices(new ArrayList<DeviceVO>(getRoom().getDevices()));

        deviceList.setLayoutManager(new GridLayoutManager(this, 1));
        deviceList.addItemDecoration(new DividerDecoration(this));
        // The adapter and the touch callback both work on editedRoom, so changes made through the
        // list reach saveRoom without further copying.
        RoomDevicesAdapter devicesAdapter = new RoomDevicesAdapter(editedRoom, getApplicationContext());
        deviceList.setAdapter(devicesAdapter);
        DeviceTouchCallback touchCallback = new DeviceTouchCallback(devicesAdapter);
        android.support.v7.widget.helper.ItemTouchHelper touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(deviceList);

        iconGrid.setLayoutManager(new GridLayoutManager(this, 3));
        iconGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Converts 5dp to pixels for the screen density; at a density of 2.0 that is 10px
                // on every side, which leaves 20px between neighbouring icons.
                int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                outRect.left = pixels;
                outRect.right = pixels;
                outRect.bottom = pixels;
                outRect.top = pixels;
            }
        });
        iconGrid.setAdapter(iconAdapter);
        ItemClickSupport.attach(iconGrid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // A tap selects the icon and redraws the whole grid against the new selection. It
                // then updates the preview and returns to the device list.
                RoomIcon icon = (RoomIcon) iconAdapter.getItem(position);
                iconAdapter.setSelectedIcon(icon);
                iconAdapter.notifyDataSetChanged();
                iconPreview.setImageResource(icon.getIconRes());
                showDeviceList();
            }
        });
    }

    public void validateAndSave() {
        // This check trims, but saveRoom sends the untrimmed text, so a name like " Kitchen "
        // passes and is saved with its spaces.
        if(nameInput.getText().toString().trim().isEmpty()) {
            messenger.showError("room name is missing");
        } else {

            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The keyboard is closed through the focused view's window token. The progress toggle
            // stays up until a callback hides it or the screen finishes.
            progress.show();
            saveRoom();
        }
    }

    public void onRoomSaved() {
        finish();
    }

    public void saveRoom() {

        // The request combines four sources: the id of the cached room, the name straight from the
        // input, the label of the icon selected in the grid, and the ids of editedRoom's devices.
        roomService.editRoom(new EditRoomRequestVO(){{
            setId(getRoom().getId());
            setName(nameInput.getText().toString());
            setImageCode(iconAdapter.getSelectedIcon().getLabel());
            List<Long> deviceIds = new ArrayList<Long>();
            // Ids follow the edited list's current order. For example, devices 7 and 3 in that
            // order send [7, 3], and an empty list sends an empty id list.
            for (DeviceVO device : editedRoom.getDevices()) {
                deviceIds.add(device.getId());
            }
            setDeviceIds(deviceIds);
        }}, new RoomRestServiceWrapper.EditRoomCallback(){
            @Override
            public void onSuccess(EditRoomResponseVO vo) {
                // Refresh the cached rooms before closing the screen
                roomCache.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback(){
                    @Override
                    public void onSuccess(GetDevicesByRoomsResponseVO response) {
                        // Success only finishes the screen; the spinner is not hidden on this path
                        // because the screen closes.
                        onRoomSaved();
                    }

                    @Override
                    public void onError(ServiceException error) {
                        // If the edit succeeded but the cache reload fails, the spinner is hidden
                        // and a general error shown, while the screen stays open after the server
                        // has already accepted the change.
                        rollback();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messenger.showError(R.string.error_message_general);
                            }
                        });
                    }

                    @Override
                    public void rollback() {
                        progress.hide();
                    }
                });
            }

            @Override
            public void onError(ServiceException error) {
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messenger.showError(R.string.error_message_general);
                    }
                });
            }

            @Override
            public void rollback() {
                progress.hide();
            }
        });
    }

    public void showDeviceList() {
        iconGrid.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
    }

    public void showIconGrid() {
        iconGrid.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
    }

}
