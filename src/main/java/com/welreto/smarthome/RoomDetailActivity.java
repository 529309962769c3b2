/*
 * Shows one room, chosen by the "roomId" intent extra, with its name, its icon and a list of its
 * devices, all read from the shared rooms repository. setupDeviceList registers a local broadcast
 * receiver, draws the header, and builds a list whose row layout and tap target are chosen from
 * each device's model string through DeviceType. Header and rows are redrawn after a broadcast,
 * after a reload started by refreshDevices, and after returning from the edit-room or add-device
 * screen. The room is looked up again on every access, so the screen follows the repository's
 * current contents.
 */
package com.welreto.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.device.P2CurtainSwitchDeviceActivity_;
import com.welreto.smarthome.device.P2DoorSensorDeviceActivity_;
import com.welreto.smarthome.device.P2LightRgbwDeviceActivity_;
import com.welreto.smarthome.device.P2LightTempDeviceActivity_;
import com.welreto.smarthome.device.P2MotionSensorDeviceActivity_;
import com.welreto.smarthome.device.P2OutletDeviceActivity_;
import com.welreto.smarthome.device.P2SwitchDeviceActivity_;
import com.welreto.smarthome.device.P2TemperatureHumiditySensorDeviceActivity_;
import com.welreto.smarthome.device.P2WaterSensorDeviceActivity_;
import com.welreto.smarthome.rooms.RoomsAdapter;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.welreto.smarthome.roomdevices.CurtainSwitchItemLayout;
import com.welreto.smarthome.roomdevices.DoorSensorItemLayout;
import com.welreto.smarthome.roomdevices.LightRgbwItemLayout;
import com.welreto.smarthome.roomdevices.LightTempItemLayout;
import com.welreto.smarthome.roomdevices.MotionSensorItemLayout;
import com.welreto.smarthome.roomdevices.OutletItemLayout;
import com.welreto.smarthome.roomdevices.RoomDeviceItemView;
import com.welreto.smarthome.roomdevices.SwitchItemLayout;
import com.welreto.smarthome.roomdevices.TemperatureHumidityItemLayout;
import com.welreto.smarthome.roomdevices.UnknownItemLayout;
import com.welreto.smarthome.roomicon.RoomIconAdapter;
import com.zigberg.smarthome.R;

import java.util.List;

public class RoomDetailActivity extends AppCompatActivity {

    /**
     * Model strings from DeviceVO are matched to these names with valueOf, so a model must equal a
     * constant's name exactly, case included. The order of the constants also matters, because
     * their ordinals serve as list view types.
     */
    public static enum DeviceType {
        P2_TEMPERATURE_HUMIDITY_SENSOR,
        P2_SWITCH,
        P2_LIGHT_RGBW,
        P2_LIGHT_TEMP,
        P2_OUTLET,
        P2_MOTION_SENSOR,
        P2_DOOR_SENSOR,
        P2_WATER_SENSOR,
        P2_CURTAIN_SWITCH
    }

    RecyclerView devicesList;
    ImageView roomImage;
    VisibilityToggle refresher;

    RoomsRepository roomStore;

    RoomsAdapter roomsAdapter;

    RoomRestServiceWrapper roomService;

    /**
     * Kept so that onDestroy unregisters the same instance that setupDeviceList registered.
     */
    private BroadcastReceiver attributeReceiver;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void closeScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops broadcasts from reaching this activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(attributeReceiver);
        super.onDestroy();
    }

    public void setupDeviceList() {
        // Any "attributeChanged" local broadcast refreshes the title, image and device rows until
        // onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateHeader();
            }
        }, new IntentFilter("attributeChanged"));

        // Draws the header once at setup. The adapter is not attached yet, so updateHeader skips
        // the list refresh on this call.
        updateHeader();

        devicesList.setLayoutManager(new GridLayoutManager(this, 1));
        devicesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 5 dp above and below each row, converted to pixels for the screen density
                // and rounded. At density 2.0 that is 10 px on each side, so neighbouring rows sit
                // 20 px apart.
                outRect.top = outRect.bottom = Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()
                        )
                );
            }
        });

        devicesList.setAdapter(new BaseListAdapter<DeviceVO, RoomDeviceItemView>() {
            @Override
            protected List<DeviceVO> getItems() {
                // Looks the room up again on each call, so after the repository reloads,
                // notifyDataSetChanged shows the new device list.
                return getRoom().getDevices();
            }

            // Unknown device models get view type -1
            @Override
            public int getItemViewType(int position) {
                DeviceVO item = getItems().get(position);
                // Stays -1 when valueOf throws IllegalArgumentException for a model that is not in
                // DeviceType.
                int type = -1;
                try {
                    // The ordinal is the view type. createView reverses it with
                    // values()[viewType], so both sides rely on the same enum order.
                    type = DeviceType.valueOf(item.getModel()).ordinal();
                } catch(IllegalArgumentException e) { }
                return type;
            }

            @Override
            protected RoomDeviceItemView createView(ViewGroup parent, int viewType) {
                RoomDeviceItemView view;

                if(viewType == -1) {
                    view = UnknownItemLayout.create(getApplicationContext());
                } else {
                    // For example, P2_LIGHT_RGBW has ordinal 2, so getItemViewType returns 2, and
                    // values()[2] maps it back to P2_LIGHT_RGBW here.
                    DeviceType type = DeviceType.values()[viewType];
                    switch (type) {
                        case P2_TEMPERATURE_HUMIDITY_SENSOR:
                            view = TemperatureHumidityItemLayout.create(getApplicationContext());
                            break;
                        case P2_SWITCH:
                            view = SwitchItemLayout.create(getApplicationContext());
                            break;
                        case P2_LIGHT_RGBW:
                            view = LightRgbwItemLayout.create(getApplicationContext());
                            break;
                        case P2_LIGHT_TEMP:
                            view = LightTempItemLayout.create(getApplicationContext());
                            break;
                        case P2_OUTLET:
                            view = OutletItemLayout.create(getApplicationContext());
                            break;
                        case P2_MOTION_SENSOR:
                            view = MotionSensorItemLayout.create(getApplicationContext());
                            break;
                        case P2_DOOR_SENSOR:
                            view = DoorSensorItemLayout.create(getApplicationContext());
                            break;
                        case P2_WATER_SENSOR:
                            view = DoorSensorItemLayout.create(getApplicationContext());
                            break;
                        case P2_CURTAIN_SWITCH:
                            view = CurtainSwitchItemLayout.create(getApplicationContext());
                            break;
                        default:
                            view = UnknownItemLayout.create(getApplicationContext());
                            break;
                    }
                }
                return view;
            }

            @Override
            public void onBindViewHolder(ItemViewHolder<RoomDeviceItemView> holder, int position) {
                holder.getView().bind(getItems().get(position));
            }
        });

        ItemClickSupport.attach(devicesList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // The same position gives the device that was drawn, because this line and
                // getItems both read getRoom().getDevices().
                DeviceVO item = getRoom().getDevices().get(position);
                DeviceType type;

                try {
                    // A model outside DeviceType opens nothing. The catch returns early and skips
                    // both the launch and the transition below.
                    type = DeviceType.valueOf(item.getModel());
                } catch(Exception e) {
                    return;
                }

                switch(type) {
                    case P2_TEMPERATURE_HUMIDITY_SENSOR:
                        // Each device screen receives the whole DeviceVO as the "device" extra.
                        P2TemperatureHumiditySensorDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_SWITCH:
                        P2SwitchDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_LIGHT_RGBW:
                        P2LightRgbwDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_LIGHT_TEMP:
                        P2LightTempDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_OUTLET:
                        P2OutletDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_MOTION_SENSOR:
                        P2MotionSensorDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_DOOR_SENSOR:
                        P2DoorSensorDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_WATER_SENSOR:
                        P2WaterSensorDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                    case P2_CURTAIN_SWITCH:
                        P2CurtainSwitchDeviceActivity_.intent(RoomDetailActivity.this).extra("device", item).start();
                        break;
                }

                // Slides left when entering a device screen, the mirror of the right slide in
                // finish.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Called at setup, on each broadcast, after a successful reload and on return from a started
     * screen. It sets the title and icon from the room's current data and redraws every row.
     */
    public void updateHeader() {
        getSupportActionBar().setTitle(getRoom().getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The icon is found by matching the room's image code against the labels in
        // RoomIconAdapter.
        roomImage.setImageResource(RoomIconAdapter.findByLabel(getRoom().getImageCode()).getIconRes());

        // Guards the call from setupDeviceList, which runs before the adapter is set.
        if(devicesList != null && devicesList.getAdapter() != null) {
            devicesList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reloads all rooms in the repository. On success the header and list are redrawn. On error
     * or rollback the refresher is hidden.
     */
    public void loadDevices() {
        // Does not show the refresher itself; refreshDevices shows it before calling this method.
        roomStore.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            @Override
            public void onError(ServiceException exception) {
                handleError(exception);
            }

            @Override
            public void onSuccess(GetDevicesByRoomsResponseVO responseVO) {
                onDevicesLoaded();
            }

            @Override
            public void rollback() {
                refresher.hide();
            }
        });
    }

    public void onDevicesLoaded() {
        updateHeader();
        refresher.hide();
    }

    public void editRoomClicked() {
        // Request code 0 is used here and for the add-device screen, and onActivityResult does not
        // tell the two apart.
        EditRoomActivity_.intent(RoomDetailActivity.this).extra("roomId", getRoom().getId()).startForResult(0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the header and rows for any request or result code, reading the repository as it
        // stands now.
        updateHeader();
    }

    public void addDeviceClicked() {
        // Passes this room's id, so the add-device screen moves the tapped device into this room.
        RoomAddDeviceActivity_.intent(RoomDetailActivity.this).extra("roomId", getRoom().getId()).startForResult(0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void refreshDevices() {
        refresher.show();
        loadDevices();
    }

    /**
     * Only hides the refresher. No message is shown for the exception.
     */
    public void handleError(ServiceException exception) {
        refresher.hide();
    }

    public RoomVO getRoom() {
        // A missing "roomId" extra falls back to 0 as the lookup id.
        return roomStore.findRoomById(getIntent().getLongExtra("roomId", 0L));
    }

}
