/*
 * Builds six-digit time-based codes. The number of whole 30-second steps since the epoch is fed as
 * the counter to HotpCalculator with HmacSHA1. The result is zero-padded and returned together
 * with the seconds left in the current step.
 */
package com.ixdevik.blockid.sdk.totp;

import app.license.LookupUtil;

import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base32;

public class TotpGenerator {
    private final String algorithm = "HmacSHA1";
    private final int digits = 6;
    private final int period = 30;
    private static TotpGenerator instance = null;

    public TOTP generateOtp(String key) {
        final Base32 base32 = new Base32();
        // Encoding to Base32 and decoding again gives back the same bytes, so the HMAC key is
        // simply key.getBytes().
        String keyEncoded = base32.encodeAsString(key.getBytes());
        byte[] keyDecoded = base32.decode(keyEncoded);
        long value = HotpCalculator.computeHotp(keyDecoded, getTimeCounter(), digits, algorithm);

        String otp = String.valueOf(value);
        long numberOfDigits = otp.chars().count();

        // Restores the leading zeros the int dropped: 4217 has 4 digits, so diff is -2, the prefix
        // is "00" and the code becomes 004217.
        if (numberOfDigits < digits) {
            int diff = (int) numberOfDigits - digits;
            String prefix = "";
            for (int i = 0; i < Math.abs(diff); i++) {
                prefix = LookupUtil.concat("0", prefix);
            }
            otp = LookupUtil.concat(prefix, otp);
        }

        TOTP totp = new TOTP();
        totp.setOTP(otp);
        totp.setRemainingSecond(getRemainingSeconds());
        return totp;
    }

    private long getRemainingSeconds() {
        long ms = System.currentTimeMillis();
        long s = TimeUnit.MILLISECONDS.toSeconds(ms);
        // The result ranges from 1 to 30; at 14 seconds into a 30-second step it gives 16.
        return 30 - (s % 30);
    }

    private long getTimeCounter() {
        // Whole seconds since the epoch divided by the 30-second period, so the counter changes
        // once per step.
        return (System.currentTimeMillis() / 1000) / period;
    }

    public static TotpGenerator getInstance() {
        if (instance == null) {
            instance = new TotpGenerator();
        }
        return instance;
    }
}
