/*
 * Converts between hex strings and byte arrays, with output in upper or lower case.
 */
package com.ixdevik.fido2authenticator.utils;

/**
 * Hex text to bytes and back.
 */
public final class HexManipulationHelper {

    private static final char[] K_HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] K_HEX_LOWER = "0123456789abcdef".toCharArray();

    private HexManipulationHelper() {
    }

    /**
     * Throws IllegalArgumentException for odd length or a non-hex character.
     */
    public static byte[] decodeHexOrThrow(String hex) {
        // Each byte needs two characters, so an empty string gives an empty array and a string of
        // length 3 is rejected before any parsing.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string has odd length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts either case: "0aFf" gives high 0 and low 10, then high 15
            // and low 15, which makes the bytes 0x0A and 0xFF.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static String encodeHexString(byte[] bytes, boolean toLowerCase) {
        char[] digits = toLowerCase ? K_HEX_LOWER : K_HEX_UPPER;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and & 0x0F
            // turns it into 15, which gives "F" or "f".
            out[2 * i] = digits[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = digits[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
