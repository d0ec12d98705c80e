package com.belbelor.utils;

import java.util.Arrays;

/**
 * Reads the fields of a raw sensor record one after the other. Numbers are big-endian and
 * unsigned. Each read moves the index past the bytes it used: a read near the end uses only the
 * bytes left, and a read at the end returns the default and leaves the index where it is.
 */
public class Payload {

    private final byte[] payload;
    private int index = 0;

    public Payload(byte[] data) {
        this.payload = data;
    }

    /**
     * Offset of the next byte to be read.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The next length bytes as a number; {0x00, 0x00, 0x72, 0x83} gives 29315.
     */
    public long readLong(int length, long dft) {
        int len = Math.min(length, payload.length - index);
        if (len <= 0) {
            return dft;
        }
        long value = 0L;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (payload[index + i] & 0xFF);
        }
        index += len;
        return value;
    }

    public int readInt(int length, int dft) {
        return (int) readLong(length, dft);
    }

    /**
     * The next length bytes as upper-case hex text, two digits per byte.
     */
    public String readStringHex(int length) {
        int len = Math.min(length, payload.length - index);
        if (len <= 0) {
            return "";
        }
        String hex = StringTools.toHexString(Arrays.copyOfRange(payload, index, index + len));
        index += len;
        return hex;
    }
}
