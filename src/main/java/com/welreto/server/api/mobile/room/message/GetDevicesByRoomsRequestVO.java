/*
 * Request with no fields of its own; all it sends comes from the inherited base request type.
 */
package com.welreto.server.api.mobile.room.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;

import java.io.Serializable;

public class GetDevicesByRoomsRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    public GetDevicesByRoomsRequestVO()
    {
    }
}
