package com.belbelor.utils;

/**
 * Hex text helpers for the vehicle's raw sensor records.
 */
public class StringTools {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, with no separators. {0x01, (byte) 0xAB} gives "01AB".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string, two digits per byte; "01ab" gives {0x01, (byte) 0xAB}. dft is
     * returned when the text is null, has an odd length or holds a character that is not hex.
     */
    public static byte[] parseHex(String hex, byte[] dft) {
        if (hex == null || hex.length() % 2 != 0) {
            return dft;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return dft;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
