/*
 * Reply carrying a stream URL and an Integer identifier for playback, on top of what
 * BaseResponseVO holds.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;

public class GetPlaybackResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * PlaybackSeekRequestVO declares an Integer field of the same name.
     */
    private Integer identifier;
    private String streamUrl;

    public GetPlaybackResponseVO()
    {
    }

    /**
     * The URL is taken first and the identifier second, the reverse of the field declaration
     * order.
     */
    public GetPlaybackResponseVO(String streamUrl, Integer identifier)
    {
        this();
        this.streamUrl = streamUrl;
        this.identifier = identifier;
    }

    public Integer getIdentifier()
    {
        return identifier;
    }

    public String getStreamUrl()
    {
        return streamUrl;
    }

    public void setIdentifier(Integer identifier)
    {
        this.identifier = identifier;
    }
    
    public void setStreamUrl(String streamUrl)
    {
        this.streamUrl = streamUrl;
    }
}
