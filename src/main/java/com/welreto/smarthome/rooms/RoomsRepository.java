package com.welreto.smarthome.rooms;

import android.util.Log;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsRequestVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last loaded rooms and unassigned devices. A load swaps in new lists, so a reader on
 * another thread keeps a whole list; callers ask getRooms again after a load.
 */
public class RoomsRepository {

    private volatile List<RoomVO> rooms = new ArrayList<>();

    private volatile List<DeviceVO> devices = new ArrayList<>();

    RoomRestServiceWrapper service;

    public RoomVO findRoomById(Long id) {
        for (RoomVO room: rooms) {
            // room.getId() must not be null. A null id matches no room and ends in the error log.
            if (room.getId().equals(id)) {
                return room;
            }
        }

        Log.e("Lumora", "Couldnt find room with id: " + id + ". Total rooms: " + rooms.size());

        return null;
    }

    /**
     * Empties both lists in place; anyone holding getRooms() sees an empty list.
     */
    public void clear() {
        rooms.clear();
        devices.clear();
    }

    public void loadDevicesByRooms(final RoomRestServiceWrapper.GetDevicesByRoomsCallback callback) {

        service.getDevicesByRooms(new GetDevicesByRoomsRequestVO(), new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            @Override
            public void onSuccess(GetDevicesByRoomsResponseVO response) {
                // Replaced rather than refilled, so no reader sees an empty or half-filled list;
                // adapters read getRooms on each call. onError and rollback leave the old lists.
                rooms = new ArrayList<>(response.getRooms());

                devices = new ArrayList<>(response.getNonAssignedDevices());

                // Called only after both lists have been replaced.
                callback.onSuccess(response);
            }

            @Override
            public void onError(ServiceException e) {
                Log.e("Error", "Error", e);
                callback.onError(e);
            }

            @Override
            public void rollback() {
                callback.rollback();
            }
        });
    }

    /**
     * Finds device by id both in assigned and non assigned devices repository
     */
    public DeviceVO findDeviceById(Long id) {
        // Rooms are searched first, so if an id appears in both places, the device in a room is
        // the one returned.
        for (RoomVO room: rooms) {
            for (DeviceVO device : room.getDevices()) {
                if (device.getId().equals(id)) {
                    return device;
                }
            }
        }

        for (DeviceVO device: getNonAssignedDevices()) {
            if (device.getId().equals(id)) {
                return device;
            }
        }

        return null;
    }

    public List<RoomVO> getRooms() {
        return rooms;
    }

    public List<DeviceVO> getNonAssignedDevices() {
        return devices;
    }
}
