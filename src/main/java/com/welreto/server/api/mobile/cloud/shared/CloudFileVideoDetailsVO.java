/*
 * Holds a video file's duration, width and height as a serializable value object with a
 * no-argument constructor, getters and setters. Every field is a boxed type, so each stays null
 * until it is set.
 */
package com.welreto.server.api.mobile.cloud.shared;

import java.io.Serializable;

public class CloudFileVideoDetailsVO implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private Long duration;

    private Integer height;

    private Integer width;

    public CloudFileVideoDetailsVO()
    {
    }

    /**
     * The arguments come in the order duration, width, height, which differs from the order the
     * fields are declared in, so callers must not swap width and height.
     */
    public CloudFileVideoDetailsVO(Long duration, Integer width, Integer height)
    {
        this();
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public Long getDuration()
    {
        return duration;
    }

    public Integer getHeight()
    {
        return height;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setDuration(Long duration)
    {
        this.duration = duration;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }
}
