/*
 * Response splitting devices into rooms, each RoomVO with its own device list, and a separate list
 * of devices outside any room.
 */
package com.welreto.server.api.mobile.room.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.shared.RoomVO;

import java.io.Serializable;
import java.util.List;

public class GetDevicesByRoomsResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<RoomVO> rooms;

    /**
     * No default list is set here, so either list is null when the response leaves it unfilled.
     */
    private List<DeviceVO> nonAssignedDevices;

    public GetDevicesByRoomsResponseVO()
    {
    }

    public List<RoomVO> getRooms()
    {
        return rooms;
    }

    public List<DeviceVO> getNonAssignedDevices()
    {
        return nonAssignedDevices;
    }

    public void setRooms(List<RoomVO> rooms)
    {
        this.rooms = rooms;
    }

    public void setNonAssignedDevices(List<DeviceVO> nonAssignedDevices)
    {
        this.nonAssignedDevices = nonAssignedDevices;
    }
}
