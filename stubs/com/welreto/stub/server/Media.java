// Part of the backend stand-in (see ApiServer): the small media it sends. H.264-like NAL units,
// G.711 mu-law audio and PNG images made here, so snapshots and thumbnails show the stand-in's state.
package com.welreto.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    /** Every 10th frame is a key frame (SPS + PPS + IDR), the others P slices; each carries its number. */
    static byte[] videoFrame(long frame) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] start = {0, 0, 0, 1};
        if (frame % 10 == 0) {
            b.write(start, 0, 4);
            b.write(new byte[]{0x67, 0x42, 0x00, 0x1e, (byte) 0x95, (byte) 0xa8, 0x28, 0x0f, 0x64}, 0, 9);
            b.write(start, 0, 4);
            b.write(new byte[]{0x68, (byte) 0xce, 0x3c, (byte) 0x80}, 0, 4);
            b.write(start, 0, 4);
            b.write(new byte[]{0x65, (byte) 0x88, (byte) 0x84, 0x00, (byte) frame}, 0, 5);
        } else {
            b.write(start, 0, 4);
            b.write(new byte[]{0x41, (byte) 0x9a, 0x02, (byte) frame}, 0, 4);
        }
        return b.toByteArray();
    }

    /** 100 ms of a quiet 440 Hz tone at 8 kHz, G.711 mu-law. */
    static byte[] audioFrame(long frame) {
        byte[] b = new byte[8000 * ApiServer.TICK_MS / 1000];
        for (int i = 0; i < b.length; i++) {
            long n = frame * b.length + i;
            b[i] = muLaw((int) (2000 * Math.sin(2 * Math.PI * 440 * n / 8000.0)));
        }
        return b;
    }

    static byte muLaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) sample = -sample;
        sample = Math.min(sample, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; exponent--, mask >>= 1) { }
        int mantissa = (sample >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static byte[] image(int w, int h, long seed, int dx, int dy) {
        int base = (int) (seed * 2654435761L) | 0x404040;
        int line = (int) ((System.currentTimeMillis() / 100) % w);
        return png(w, h, (x, y) -> {
            if (x == line) return 0xffffff;
            if (Math.abs(x - w / 2 - dx) < 10 && Math.abs(y - h / 2 + dy) < 10) return 0x202020;
            return ((x / 16 + y / 16) % 2 == 0) ? base : base & 0xc0c0c0;
        });
    }

    static byte[] png(int w, int h, IntBinaryOperator rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb.applyAsInt(x, y);
                        z.write(c >> 16 & 0xff);
                        z.write(c >> 8 & 0xff);
                        z.write(c & 0xff);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(png);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
