/*
 * Reply listing managed devices as ManagedDeviceVO entries, besides what BaseResponseVO carries.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;
import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;

import java.io.Serializable;
import java.util.List;

public class DeviceManagerResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<ManagedDeviceVO> managedDevices;

    public DeviceManagerResponseVO()
    {
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * this response; the getter likewise hands back that same list.
     */
    public DeviceManagerResponseVO(List<ManagedDeviceVO> managedDevices)
    {
        this();
        this.managedDevices = managedDevices;
    }

    public List<ManagedDeviceVO> getManagedDevices()
    {
        return managedDevices;
    }

    public void setManagedDevices(List<ManagedDeviceVO> managedDevices)
    {
        this.managedDevices = managedDevices;
    }
}
