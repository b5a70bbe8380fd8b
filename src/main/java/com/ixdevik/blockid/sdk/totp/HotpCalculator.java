/*
 * Computes a counter-based one-time code. The counter is signed with HMAC under the secret, and
 * four digest bytes, chosen by the digest's last byte, form a 31-bit number. The remainder of that
 * number by a power of ten is the code.
 */
package com.ixdevik.blockid.sdk.totp;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HotpCalculator {
    private static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10_000, 100_000, 1000_000, 10_000_000,
            100_000_000};

    public static int computeHotp(byte[] secret, long counter, int digits, String algorithm) {
        // The counter becomes 8 big-endian bytes.
        byte[] data = ByteBuffer.allocate(8).putLong(counter).array();

        byte[] hmacDigest = hmacDigest(algorithm, secret, data);
        // The offset is 0 to 15, so the digest needs at least 19 bytes; SHA-1's 20 bytes fit.
        int offset = (hmacDigest[hmacDigest.length - 1]) & 0xf;
        // Masking the top bit keeps the value non-negative, so the remainder is too.
        int selectedBits = ((hmacDigest[offset] & 0x7f) << 24)
                | ((hmacDigest[offset + 1] & 0xff) << 16)
                | ((hmacDigest[offset + 2] & 0xff) << 8)
                | (hmacDigest[offset + 3] & 0xff);
        // digits must be 0 to 8 to index the table; 6 gives the value mod 1,000,000.
        return selectedBits % POWERS_OF_TEN[digits];
    }

    // Compute an HMAC digest (signature)
    private static byte[] hmacDigest(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, "RAW"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new UndeclaredThrowableException(e);
        }
    }
}
