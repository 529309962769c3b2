/*
 * Declares the two cloud file operations, each taking a request object and returning its response;
 * CloudRestService_ implements them over HTTP, and CloudRestServiceWrapper calls them.
 */
package com.welreto.server.api.mobile.cloud.service.interfaces;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.DeleteFileResponseVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileResponseVO;

public interface CloudRestService {
  public DeleteFileResponseVO deleteFile(DeleteFileRequestVO request);
  public SearchFileResponseVO searchFile(SearchFileRequestVO request);
}
