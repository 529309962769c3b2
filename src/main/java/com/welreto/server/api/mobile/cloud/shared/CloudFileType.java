/*
 * Lists the two kinds a cloud file can be: a video or an image.
 */
package com.welreto.server.api.mobile.cloud.shared;

/**
 * File type
 */
public enum CloudFileType
{
    VIDEO, IMAGE
}
