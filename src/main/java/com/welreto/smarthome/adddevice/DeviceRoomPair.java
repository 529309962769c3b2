/*
 * Holds a device together with the room it belongs to, with no setters. RoomAddDeviceItemView.bind
 * reads it, and the room may be null.
 */
package com.welreto.smarthome.adddevice;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.shared.RoomVO;

/**
 * Pairs a device with the room it belongs to
 */
public class DeviceRoomPair {

    private DeviceVO device;

    private RoomVO room;

    public DeviceRoomPair(DeviceVO device, RoomVO room) {
        this.device = device;
        this.room = room;
    }

    public RoomVO getRoom() {
        return room;
    }

    public DeviceVO getDevice() {
        return device;
    }
}
