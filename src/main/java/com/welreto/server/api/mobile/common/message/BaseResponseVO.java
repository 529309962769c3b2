package com.welreto.server.api.mobile.common.message;

import java.io.Serializable;

/**
 * Response types extend this. A null or empty errorCode means the call succeeded.
 */
public class BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String errorCode;

    public BaseResponseVO()
    {
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
}
