/*
 * A response to a file search that carries the matching files as CloudFileVO items, on top of
 * BaseResponseVO's fields, set through the constructor or setFiles.
 */
package com.welreto.server.api.mobile.cloud.message;

import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;
import java.util.List;

public class SearchFileResponseVO extends BaseResponseVO implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private List<CloudFileVO> files;
  
  public SearchFileResponseVO() {}

  public SearchFileResponseVO(List<CloudFileVO> files) {
    this();
    // The list is stored by reference, not copied.
    this.files = files;
  }

  public List<CloudFileVO> getFiles() {
    return files;
  }

  public void setFiles(List<CloudFileVO> files) {
    this.files = files;
  }
}
