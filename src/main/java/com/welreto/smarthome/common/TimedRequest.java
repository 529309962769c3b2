package com.welreto.smarthome.common;

public class TimedRequest extends org.springframework.http.client.SimpleClientHttpRequestFactory {
    /**
     * Sets a read timeout of 15 * 1000 = 15000 ms and a connect timeout of 10 * 1000 = 10000 ms.
     */
    void applyTimeouts() {
        setReadTimeout(15 * 1000);
        setConnectTimeout(10 * 1000);
    }

}
