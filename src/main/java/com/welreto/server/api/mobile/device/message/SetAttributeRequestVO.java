/*
 * Request to set attributes on one device, carrying a list of DeviceAttributeVO entries and the
 * device's Long id, plus the inherited base request fields.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;
import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;

import java.io.Serializable;
import java.util.List;

public class SetAttributeRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The list is stored and returned by reference without copying, so it is shared with whoever
     * passed it in, and an empty or null list is held as given.
     */
    private List<DeviceAttributeVO> attributes;
    
    private Long deviceId;

    public SetAttributeRequestVO()
    {
    }

    /**
     * Attributes come first and the device id second, matching the field declaration order.
     */
    public SetAttributeRequestVO(List<DeviceAttributeVO> attributes, Long deviceId)
    {
        this();
        this.attributes = attributes;
        this.deviceId = deviceId;
    }

    public List<DeviceAttributeVO> getAttributes()
    {
        return attributes;
    }

    public Long getDeviceId()
    {
        return deviceId;
    }

    public void setAttributes(List<DeviceAttributeVO> attributes)
    {
        this.attributes = attributes;
    }

    public void setDeviceId(Long deviceId)
    {
        this.deviceId = deviceId;
    }
}
