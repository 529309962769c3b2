/*
 * Request naming a stream by an Integer stream id and a device by a Long id, plus the inherited
 * token, version and locale.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;

public class GetStreamRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private Integer streamId;
    private Long deviceId;

    public GetStreamRequestVO()
    {
    }

    /**
     * The stream id comes before the device id; the differing types, Integer and Long, keep a
     * swapped call from compiling only when both values are boxed or typed variables.
     */
    public GetStreamRequestVO(Integer streamId, Long deviceId)
    {
        this();
        this.streamId = streamId;
        this.deviceId = deviceId;
    }

    public Long getDeviceId()
    {
        return deviceId;
    }

    public Integer getStreamId()
    {
        return streamId;
    }

    public void setDeviceId(Long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setStreamId(Integer streamId)
    {
        this.streamId = streamId;
    }
}
