/*
 * Request to save a managed device, naming it by a Long device id and carrying a new name and a
 * list of share strings, plus the inherited token, version and locale.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;
import java.util.List;

public class SaveManagedDeviceRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long deviceId;
    private String name;
    /**
     * Kept as the caller's own list instance, with no copy made in the constructor or setter, so
     * later edits to that list change this request.
     */
    private List<String> shares;

    public SaveManagedDeviceRequestVO()
    {
    }

    /**
     * The parameter order is shares, name, device id, the reverse of the order the fields are
     * declared in.
     */
    public SaveManagedDeviceRequestVO(List<String> shares, String name, Long deviceId)
    {
        this();
        this.shares = shares;
        this.name = name;
        this.deviceId = deviceId;
    }

    public Long getDeviceId()
    {
        return deviceId;
    }

    public String getName()
    {
        return name;
    }

    public List<String> getShares()
    {
        return shares;
    }

    public void setDeviceId(Long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setShares(List<String> shares)
    {
        this.shares = shares;
    }
}
