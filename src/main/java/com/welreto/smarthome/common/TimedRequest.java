package com.welreto.smarthome.common;

public class TimedRequest extends org.b.c.a.p {
    /**
     * Passes 15 * 1000 = 15000 to b and 10 * 1000 = 10000 to a.
     */
    void applyTimeouts() {
        b(15 * 1000);
        a(10 * 1000);
    }

}
