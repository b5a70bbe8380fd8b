package com.ixdevik.blockid.sdk.totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The OTP job's code calculation (JOBS H1/H4: TotpGenerator hands the seed and the 30 s time step
 * to HotpCalculator, HmacSHA1, 6 digits), against the RFC 4226 and RFC 6238 test vectors.
 */
public class HotpCalculatorTest {

    private static byte[] key(String ascii) {
        return ascii.getBytes(StandardCharsets.US_ASCII);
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
        String sha512 = "1234567890".repeat(7).substring(0, 64);
        String sha1 = sha512.substring(0, 20);
        String sha256 = sha512.substring(0, 32);
        long[] times = {59L, 1111111109L, 20000000000L};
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
        assertThrows(UndeclaredThrowableException.class,
                () -> HotpCalculator.computeHotp(key("12345678901234567890"), 0, 6, "HmacNone"));
    }
}
