/*
 * Reply to a check on whether a device can be bound, carrying the device's serial number, model, a
 * configurable flag and a CheckedDeviceStatus on top of what BaseResponseVO holds. All four fields
 * start as null and are filled by the constructor or by setters.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;
import com.welreto.server.api.mobile.device.shared.CheckedDeviceStatus;

import java.io.Serializable;

public class CheckDeviceForBindingResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A Boolean rather than a boolean, so it has three states, and code reading it must handle
     * null before unboxing.
     */
    private Boolean configurable;

    private String model;

    private String serialNumber;

    private CheckedDeviceStatus status;

    public CheckDeviceForBindingResponseVO()
    {
    }

    /**
     * Arguments are taken as serial number, model, configurable, status; the two leading strings
     * have the same type, so swapping them goes unnoticed by the compiler.
     */
    public CheckDeviceForBindingResponseVO(String serialNumber, String model, Boolean configurable, CheckedDeviceStatus status)
    {
        this();
        this.serialNumber = serialNumber;
        this.model = model;
        this.configurable = configurable;
        this.status = status;
    }

    public Boolean getConfigurable()
    {
        return configurable;
    }

    public String getModel()
    {
        return model;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public CheckedDeviceStatus getStatus()
    {
        return status;
    }

    public void setConfigurable(Boolean configurable)
    {
        this.configurable = configurable;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public void setStatus(CheckedDeviceStatus status)
    {
        this.status = status;
    }
}
