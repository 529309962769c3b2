/*
 * A serializable response to a file delete that adds no fields to BaseResponseVO.
 */
package com.welreto.server.api.mobile.cloud.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;

public class DeleteFileResponseVO extends BaseResponseVO implements Serializable {
  private static final long serialVersionUID = 1L;  
}
