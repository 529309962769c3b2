/*
 * Reply to a PTZ request; it declares no fields and carries only inherited BaseResponseVO state.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;

public class PtzResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;
}
