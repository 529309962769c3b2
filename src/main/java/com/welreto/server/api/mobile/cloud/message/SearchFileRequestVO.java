/*
 * A serializable file search request that adds no fields to BaseRequestVO.
 */
package com.welreto.server.api.mobile.cloud.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;

public class SearchFileRequestVO extends BaseRequestVO implements Serializable {
  private static final long serialVersionUID = 1L;
}
