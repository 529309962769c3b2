/*
 * Holds a code and value pair of strings. It is serializable and extends no message base type, so
 * it only travels inside other messages.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;

public class DeviceAttributeVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;

    private String value;

    public DeviceAttributeVO()
    {
    }

    /**
     * Runs the no-argument constructor first, then stores both strings as given, nulls included.
     */
    public DeviceAttributeVO(String code, String value)
    {
        this();
        this.code = code;
        this.value = value;
    }

    public String getCode()
    {
        return code;
    }

    public String getValue()
    {
        return value;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
