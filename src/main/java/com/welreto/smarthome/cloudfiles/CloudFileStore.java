/*
 * Holds the cloud-file list; getFiles returns the live list, which callers change in place.
 */
package com.welreto.smarthome.cloudfiles;

import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;

import java.util.ArrayList;
import java.util.List;

public class CloudFileStore {

    private final List<CloudFileVO> files = new ArrayList<CloudFileVO>();

    public List<CloudFileVO> getFiles() {
        return files;
    }
}
