/*
 * Request to seek playback to a point in time, naming the playback by an Integer identifier and
 * the device by a Long id, plus the inherited base request fields.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;
import java.util.Date;

public class PlaybackSeekRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private Integer identifier;
    /**
     * java.util.Date is mutable, and both the constructor and setter store the given instance and
     * the getter returns it unchanged, so changing that Date afterwards also changes the time in
     * this request.
     */
    private Date time;
    private Long deviceId;

    public PlaybackSeekRequestVO()
    {
    }

    /**
     * Arguments come as identifier, time, device id, which matches the field declaration order.
     */
    public PlaybackSeekRequestVO(Integer identifier, Date time, Long deviceId)
    {
        this();
        this.identifier = identifier;
        this.time = time;
        this.deviceId = deviceId;
    }

    public Long getDeviceId()
    {
        return deviceId;
    }

    public Integer getIdentifier()
    {
        return identifier;
    }

    public Date getTime()
    {
        return time;
    }

    public void setDeviceId(Long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setIdentifier(Integer identifier)
    {
        this.identifier = identifier;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }
}
