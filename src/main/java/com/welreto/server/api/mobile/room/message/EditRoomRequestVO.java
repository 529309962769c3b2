/*
 * Request describing a room by id, name, image code and a list of device ids. RoomRestService
 * takes this one type for both editRoom and editRoomList.
 */
package com.welreto.server.api.mobile.room.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;
import java.util.List;

public class EditRoomRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String imageCode;

    /**
     * The list is stored and returned as the same object, not a copy, so changes a caller makes
     * after setDeviceIds reach the request; null or repeated ids pass through unchecked.
     */
    private List<Long> deviceIds;

    public EditRoomRequestVO()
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

    public List<Long> getDeviceIds()
    {
        return deviceIds;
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

    public void setDeviceIds(List<Long> deviceIds)
    {
        this.deviceIds = deviceIds;
    }
}
