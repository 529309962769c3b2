package com.welreto.smarthome;

public class MuLawCodec {

    // Translation Table
    private static short[] decodeTable = new short[256];
    static {
        // Filled once for all 256 codes. (byte) i keeps the bit pattern, so 128..255 become
        // negative bytes.
        for (short i = 0; i < decodeTable.length; i++)
            decodeTable[i] = MuLawCodec.muLawToPcm((byte) i);
    }

    /**
     * Convert a single 8 bit mu-law value to a 16 bit PCM data
     *
     * @param muLawData 8 bit mu-law data
     * @return 16 bit PCM data
     */
    private static short muLawToPcm(byte muLawData) {
        // complement to restore original value
        muLawData = (byte) ~muLawData;

        // Sign bit is 0x80
        // Data bits are the next 7 bits - mask with 0x7f
        // Exponent is the next three bits - mask with 0x70 (7 << 4)
        // Mantissa is the last 4 bits - mask with 0x0f

        int sign = (muLawData & 0x80);
        int exponent = (muLawData & 0x70) >> 4;
        int data = muLawData & 0x0f;
        data |= 0x10;
        data <<= 1;
        data += 1;
        data <<= exponent + 2;
        // Example: 0xFF inverts to 0, giving ((0x10 << 1) + 1) << 2 = 132, and 132 - 132 = 0. 0x00
        // decodes to -32124.
        data -= 0x84; // = 132 = BIAS
        if (sign != 0)
            data = -data;
        return (short) data;
    }

    public static void decode(boolean isBigEndian, byte[] in, int off, int len,
                              byte[] out) {

        if (isBigEndian)
            decodeBigEndian(in, off, len, out);
        else
            decodeLittleEndian(in, off, len, out);
    }

    /**
     * out needs at least 2 * len bytes and is written from index 0 whatever off is. & 0xFF turns
     * the signed byte into a 0..255 index.
     */
    public static void decodeBigEndian(byte[] in, int off, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            int temp = decodeTable[in[off + i] & 0x00FF];
            out[i * 2 + 1] = (byte) (temp & 0x00FF);
            out[i * 2] = (byte) ((temp >> 8) & 0x00FF);
        }
    }

    public static void decodeLittleEndian(byte[] in, int off, int len,
                                          byte[] out) {
        for (int i = 0; i < len; i++) {
            int temp = decodeTable[in[off + i] & 0x00FF];
            out[i * 2] = (byte) (temp & 0x00FF);
            out[i * 2 + 1] = (byte) ((temp >> 8) & 0x00FF);
        }
    }

}
