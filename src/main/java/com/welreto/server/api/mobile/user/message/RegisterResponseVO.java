/*
 * Returned by register; it adds no fields of its own to BaseResponseVO.
 */
package com.welreto.server.api.mobile.user.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;

public class RegisterResponseVO extends BaseResponseVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

}
