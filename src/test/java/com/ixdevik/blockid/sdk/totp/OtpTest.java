/*
 * Checks one-time codes in two ways. An account's OTP must equal the 6-digit, zero-padded
 * HMAC-SHA1 HOTP of its seed for the current 30-second step, as HotpCalculator.computeHotp
 * computes it. computeHotp itself must reproduce the RFC 4226 HOTP and RFC 6238 TOTP test vectors
 * for SHA-1, SHA-256 and SHA-512. An unknown algorithm name must fail with an unchecked exception.
 */
package com.ixdevik.blockid.sdk.totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixdevik.blockid.sdk.datamodel.BIDAccount;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * OTP codes: an account's TOTP as the OTP screens show it, and the HOTP calculation
 * TotpGenerator rests on (HmacSHA1, 6 digits, 30 s steps) against the RFC 4226 / RFC 6238 vectors.
 */
public class OtpTest {

    /**
     * Keys are the ASCII bytes of the secret text, which is how the test vectors below define
     * them.
     */
    private static byte[] key(String ascii) {
        return ascii.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void accountOtpIsTheZeroPaddedTotpOfItsSeed() {
        BIDAccount account = new BIDAccount();
        assertNull("no seed, no OTP", account.getAccountOTP());
        // The expected code and the account's own code both depend on the clock, so the whole
        // attempt repeats if a step boundary falls between them.
        while (true) {
            // a seed whose code in this 30 s step is below 100000, so the padding shows
            long step = System.currentTimeMillis() / 30_000;
            String seed = null;
            int code = 0;
            // Tries seed0, seed1 and so on until a code falls below 100000, which about one code
            // in ten does; a code of 42517, for example, must then show as 042517.
            for (int i = 0; seed == null; i++) {
                code = HotpCalculator.computeHotp(key("seed" + i), step, 6, "HmacSHA1");
                seed = code < 100_000 ? "seed" + i : null;
            }
            account.setOtpSeed(seed);
            TOTP totp = account.getAccountOTP();
            // This check runs after getAccountOTP, so the TOTP compared below is known to come
            // from the same step as code.
            if (System.currentTimeMillis() / 30_000 != step) {
                continue; // the step changed meanwhile
            }
            assertEquals(String.format("%06d", code), totp.getOTP());
            assertTrue(totp.getRemainingSecs() > 0 && totp.getRemainingSecs() <= 30);
            return;
        }
    }

    @Test
    public void hotpMatchesRfc4226Vectors() {
        int[] expected = {755224, 287082, 359152, 969429, 338314, 254676, 287922, 162583, 399871, 520489};
        for (int counter = 0; counter < expected.length; counter++) {
            assertEquals("counter " + counter, expected[counter],
                    HotpCalculator.computeHotp(key("12345678901234567890"), counter, 6, "HmacSHA1"));
        }
    }

    @Test
    public void totpMatchesRfc6238Vectors() {
        // Each HMAC gets a key as long as its output (20, 32 or 64 bytes), all cut from one
        // 70-character repeat of 1234567890.
        String sha512 = "1234567890".repeat(7).substring(0, 64);
        String sha1 = sha512.substring(0, 20);
        String sha256 = sha512.substring(0, 32);
        long[] times = {59L, 1111111109L, 20000000000L};
        // Rows follow the times and columns are SHA-1, SHA-256 and SHA-512, so the steps are 1,
        // 37037036 and 666666666. At 8 digits, 7081804 stands for 07081804.
        int[][] expected = {{94287082, 46119246, 90693936}, {7081804, 68084774, 25091201}, {65353130, 77737706, 47863826}};
        for (int i = 0; i < times.length; i++) {
            long step = times[i] / 30;
            assertEquals(expected[i][0], HotpCalculator.computeHotp(key(sha1), step, 8, "HmacSHA1"));
            assertEquals(expected[i][1], HotpCalculator.computeHotp(key(sha256), step, 8, "HmacSHA256"));
            assertEquals(expected[i][2], HotpCalculator.computeHotp(key(sha512), step, 8, "HmacSHA512"));
        }
    }

    @Test
    public void unknownAlgorithmIsUnchecked() {
        // The unknown Mac name must surface as UndeclaredThrowableException, an unchecked
        // exception, rather than as a checked one.
        assertThrows(UndeclaredThrowableException.class,
                () -> HotpCalculator.computeHotp(key("12345678901234567890"), 0, 6, "HmacNone"));
    }
}
