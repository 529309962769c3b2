/*
 * Serializable value object for a cloud file: an id, a name, thumbnail and file URLs, and nested
 * video details. Each is set through a plain setter and is null until set. Identity rests on the
 * id alone, through equals and hashCode.
 */
package com.welreto.server.api.mobile.cloud.shared;

import java.io.Serializable;

/**
 * Two files are equal when their ids are equal, so a copy read back from an Intent extra still
 * finds its original in a list.
 */
public class CloudFileVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String thumbnailUrl;

    private String fileUrl;

    /**
     * Serialized along with this object, so when it is non-null its type must itself be
     * Serializable.
     */
    private CloudFileVideoDetailsVO videoDetails;

    public CloudFileVO()
    {
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public CloudFileVideoDetailsVO getVideoDetails()
    {
        return videoDetails;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public void setVideoDetails(CloudFileVideoDetailsVO videoDetails)
    {
        this.videoDetails = videoDetails;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudFileVO)) {
            return false;
        }
        // A null id never equals anything but the same instance, so two files that both lack an id
        // stay distinct; ids 7 and 7 match.
        return id != null && id.equals(((CloudFileVO) o).id);
    }

    @Override
    public int hashCode()
    {
        // Null ids hash to 0, and equal objects always share a non-null id, so equal objects
        // always get equal hashes.
        return id != null ? id.hashCode() : 0;
    }
}
