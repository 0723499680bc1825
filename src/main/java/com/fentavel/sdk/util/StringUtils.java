/*
 * Converts between hex strings and bytes without separators; input digits may be either case.
 */
package com.fentavel.sdk.util;

public class StringUtils {
    /**
     * Two hex digits a byte; null gives null.
     */
    public static byte[] convertHexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // The length is halved and floored, so an odd-length string drops its last digit; "1aF"
        // gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high digit is shifted four bits and ORed with the low one: '1' and 'a' give 1 <<
            // 4 | 10 = 26.
            bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Two lower-case hex digits a byte.
     */
    public static String convertBytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift undoes sign extension: (byte) 0xf0 >> 4 is -1, and & 0xf
            // gives 15, so that byte becomes "f0"; a null array throws NullPointerException.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
