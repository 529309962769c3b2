/*
 * Holds a byte array and returns the same array reference it was given.
 */
package com.welreto.smarthome.common;

public class ByteHolder {
    private byte[] data;

    public ByteHolder(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
