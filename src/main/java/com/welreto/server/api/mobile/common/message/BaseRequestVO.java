/*
 * Holds the access token, client version and locale that every request message in this document
 * inherits by extending it. Each field is a plain string that stays null until a constructor or
 * setter assigns it.
 */
package com.welreto.server.api.mobile.common.message;

import java.io.Serializable;

public class BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String accessToken;

    private String clientVersion;

    private String locale;

    public BaseRequestVO()
    {
    }

    /**
     * The arguments come in the order token, locale, client version, not the field declaration
     * order, so two strings passed the wrong way round compile without error.
     */
    public BaseRequestVO(String accessToken, String locale, String clientVersion)
    {
        this();
        this.accessToken = accessToken;
        this.locale = locale;
        this.clientVersion = clientVersion;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getClientVersion()
    {
        return clientVersion;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setClientVersion(String clientVersion)
    {
        this.clientVersion = clientVersion;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }
}
