package com.welreto.server.api.mobile.common;

import java.net.URI;

/**
 * The one server setting: when the system property api.url is set (e.g. http://127.0.0.1:8080),
 * it replaces the scheme, host and port of a client's root URL and the path stays; without it the
 * URL is returned as given.
 */
public final class RootUrl {

    private RootUrl() {
    }

    public static String apply(String rootUrl) {
        String base = System.getProperty("api.url");
        if (base == null || base.isEmpty()) {
            return rootUrl;
        }
        return base.replaceAll("/+$", "") + URI.create(rootUrl).getRawPath();
    }
}
