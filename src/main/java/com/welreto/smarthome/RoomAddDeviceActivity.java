/*
 * Lists devices, each paired with the room it is in or with no room, and moves the tapped device
 * into the room whose id arrived as the "roomId" intent extra. A tap shows the refresher and calls
 * addDeviceToRoom, which sends an edit request to the room service. When that succeeds, the
 * repository reloads the devices of all rooms, and once that reload succeeds the screen closes
 * with the right-slide transition. Either failure hides the refresher and shows a general error,
 * and the screen stays open.
 */
package com.welreto.smarthome;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomResponseVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.DividerDecoration;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.adddevice.DeviceRoomPair;
import com.welreto.smarthome.adddevice.RoomAddDeviceItemView;
import com.welreto.smarthome.adddevice.RoomAddDeviceItemViewImpl;
import com.welreto.smarthome.rooms.RoomsAdapter;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.zigberg.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class RoomAddDeviceActivity extends AppCompatActivity {

    RecyclerView deviceList;
    VisibilityToggle refresher;

    RoomsRepository roomStore;

    RoomsAdapter roomsAdapter;

    RoomRestServiceWrapper roomService;

    ToastHelper notifier;

    /**
     * Backs both the adapter and the click handler, so a tapped position indexes the same entry
     * that was drawn.
     */
    private List<DeviceRoomPair> availableItems = new ArrayList<>();

    /**
     * The request carries the device's current name together with the new room id, so the device
     * keeps its name and only its room changes.
     */
    public void addDeviceToRoom(final DeviceVO device, final RoomVO room) {
        roomService.editDeviceInRoom(new EditDeviceInRoomRequestVO() {{
            setDeviceId(device.getId());
            setName(device.getName());
            setRoomId(room.getId());
        }}, new RoomRestServiceWrapper.EditDeviceInRoomCallback() {
            @Override
            public void onError(ServiceException exception) {
                // Hides the refresher before the error message is posted to the UI thread.
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showError(R.string.error_message_general);
                    }
                });
            }

            @Override
            public void onSuccess(EditDeviceInRoomResponseVO responseVO) {
                // Reload the room data before closing the screen
                roomStore.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
                    @Override
                    public void onError(ServiceException exception) {
                        rollback();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifier.showError(R.string.error_message_general);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(GetDevicesByRoomsResponseVO responseVO) {
                        // The refresher is not hidden on success because the screen closes here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void rollback() {
                        refresher.hide();
                    }
                });
            }

            @Override
            public void rollback() {
                refresher.hide();
            }
        });
    }

    public void closeScreen() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

    public void setupDeviceList() {
        getSupportActionBar().setTitle(R.string.room_add_device_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A grid with a span count of 1 lays the items out as a single column.
        deviceList.setLayoutManager(new GridLayoutManager(this, 1));
        deviceList.addItemDecoration(new DividerDecoration(this));
        deviceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) { }
        });

        // The instance initializer copies the repository's devices into availableItems once, when
        // the adapter is created. Later repository reloads do not change this list.
        deviceList.setAdapter(new BaseListAdapter<DeviceRoomPair, RoomAddDeviceItemView>() {

            {
                // Unassigned devices first, then the devices of every room
                for(DeviceVO device : roomStore.getNonAssignedDevices()) {
                    // A null room marks a device that is not in any room.
                    availableItems.add(new DeviceRoomPair(device, null));
                }

                for(RoomVO room : roomStore.getRooms()) {
                    for(DeviceVO device : room.getDevices()) {
                        availableItems.add(new DeviceRoomPair(device, room));
                    }
                }
            }

            @Override
            protected List<DeviceRoomPair> getItems() {
                return availableItems;
            }

            @Override
            protected RoomAddDeviceItemView createView(ViewGroup parent, int viewType) {
                // Item views are built with the application context.
                return RoomAddDeviceItemViewImpl.build(getApplicationContext());
            }

            @Override
            public void onBindViewHolder(ItemViewHolder<RoomAddDeviceItemView> holder, int position) {
                holder.getView().bind(getItems().get(position));
            }
        });

        ItemClickSupport.attach(deviceList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // Only the device is taken from the entry. The target room always comes from
                // getRoom. For example, tapping a device listed under room 3 on a screen opened
                // with roomId 7 moves it to room 7.
                DeviceRoomPair entry = availableItems.get(position);

                refresher.show();
                addDeviceToRoom(entry.getDevice(), getRoom());
            }
        });
    }

    public RoomVO getRoom() {
        // A missing "roomId" extra falls back to 0 as the lookup id.
        return roomStore.findRoomById(getIntent().getLongExtra("roomId", 0L));
    }
}
