/*
 * Holds one room with its id, name, image code and assigned devices; GetDevicesByRoomsResponseVO
 * returns a list of these next to the unassigned devices.
 */
package com.welreto.server.api.mobile.room.shared;

import com.welreto.server.api.mobile.device.shared.DeviceVO;

import java.io.Serializable;
import java.util.List;

public class RoomVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String imageCode;

    /**
     * Stored and returned as the same list object. No default list is made, so it stays null until
     * setDevices runs.
     */
    private List<DeviceVO> devices;

    public RoomVO()
    {
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getImageCode()
    {
        return imageCode;
    }

    public List<DeviceVO> getDevices()
    {
        return devices;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setImageCode(String imageCode)
    {
        this.imageCode = imageCode;
    }

    public void setDevices(List<DeviceVO> devices)
    {
        this.devices = devices;
    }
}
