/*
 * Response message that carries a list of DeviceVO entries alongside the errorCode inherited from
 * BaseResponseVO.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;

import java.io.Serializable;
import java.util.List;

public class GetDevicesResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<DeviceVO> devices;

    public GetDevicesResponseVO()
    {
    }

    public List<DeviceVO> getDevices()
    {
        return devices;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getDevices; it
     * is null until set.
     */
    public void setDevices(List<DeviceVO> devices)
    {
        this.devices = devices;
    }
}
